/* Replacement for the Parse SDK (com.parse), whose server is not to be had: only what the code calls. */
package com.parse.twitter;

/** Receives the outcome of an asynchronous Twitter operation. */
public interface AsyncCallback {

    void onSuccess(Object value);

    void onFailure(Throwable throwable);

    void onCancel();
}
