/*
 * Declares an empty class with no fields or methods.
 */
package com.melrolia.android.lilo.services;

public class LiloInstanceIdService {

}
