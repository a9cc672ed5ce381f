/*
 * Carries an Android Context and an index whose setter returns this for chaining, with an empty
 * onResult hook that subclasses can override.
 */
package com.veldelin.http;

import android.content.Context;

public class ContextHolder {
    protected Context context;
    protected int index;
    public ContextHolder(Context c)
    {
        context=c;
    }
    public ContextHolder setIndex(int i)
    {
        index = i;
        return this;
    }
    public void onResult(Object result) {
    }
}
