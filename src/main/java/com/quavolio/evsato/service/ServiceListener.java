/*
 * Callback interface receiving pushed response messages and request notices with a type and
 * request ID.
 */
package com.quavolio.evsato.service;

import com.quavolio.evsato.service.command.MessageType;
import com.quavolio.evsato.service.command.PushMessage;

public interface ServiceListener
{
    void onResponse(PushMessage message);
    void onRequest(MessageType messageType, long requestId);
}
