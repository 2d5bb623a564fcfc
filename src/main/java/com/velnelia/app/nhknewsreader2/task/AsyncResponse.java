/*
 * Callback that receives a background task's result once it finishes.
 */
package com.velnelia.app.nhknewsreader2.task;

public interface AsyncResponse<T> {
    void processFinish(T output);
}
