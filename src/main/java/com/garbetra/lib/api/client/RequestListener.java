package com.garbetra.lib.api.client;

/**
 * Receives a request's outcome on the main thread.
 */
public interface RequestListener<T> {

    void onSuccess(T result);

    void onFail(Throwable throwable);

    void onCancel();
}
