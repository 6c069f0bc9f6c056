/*
 * Declares the Otto event bus type, scoped as a single shared bean.
 */
package com.melrolia.android.lilo.managers;

import com.squareup.otto.Bus;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class OttoBus extends Bus {
}
