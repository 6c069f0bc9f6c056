/*
 * A single app-wide instance through the AndroidAnnotations singleton scope, holding a username
 * and password; only getters are declared.
 */
package com.melrolia.android.lilo.models;

import java.io.Serializable;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class Session implements Serializable {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
