/*
 * Listener that takes an integer event code and an untyped payload.
 */
package com.quavolio.evsato.service.device;

public interface EventCallback {
    void onEvent(int event, Object data);
}
