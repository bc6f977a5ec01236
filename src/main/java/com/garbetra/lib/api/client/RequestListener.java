package com.garbetra.lib.api.client;

import com.garbetra.lib.api.client.model.BaseResult;

/**
 * Receives a request's outcome on the main thread.
 */
public interface RequestListener<T extends BaseResult> {

    /**
     * Each send ends in at most one of these three calls.
     */
    void onSuccess(T result);

    void onFail(Throwable throwable);

    void onCancel();
}
