/*
 * Async outcome: onSuccess gets the parsed response, onFail an error message.
 */
package com.quavolio.evsato.upgrade.server;

public interface ResultCallback<T> {
    void onSuccess(T response);
    void onFail(String msg);
}
