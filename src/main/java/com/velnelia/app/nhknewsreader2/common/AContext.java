/*
 * Pairs an Android Context with a string-keyed map of arbitrary values, so a caller can pass extra
 * named objects along with the context. Setting a name again replaces its value, and an unknown
 * name reads as null.
 */
package com.velnelia.app.nhknewsreader2.common;

import android.content.Context;

import java.util.HashMap;

/**
 * A context with named attributes that a screen hands to its tasks.
 */
public class AContext {
    public Context context;
    private HashMap<String, Object> attributes = new HashMap<>();

    public AContext(Context context) {
        this.context = context;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
