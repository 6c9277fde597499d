/*
 * Pairs each kind of chat request with an optional callback whose response type matches it: a sent
 * message is confirmed with a ChatMessage, a delete with a DeleteMessageEvent and a disconnect
 * with a DisconnectUserEvent. Because the class is sealed, a when over RequestHolder can cover all
 * three cases without an else branch.
 */
package com.amazonaws.ivs.chat.messaging

import com.amazonaws.ivs.chat.messaging.entities.ChatMessage
import com.amazonaws.ivs.chat.messaging.entities.DeleteMessageEvent
import com.amazonaws.ivs.chat.messaging.entities.DisconnectUserEvent
import com.amazonaws.ivs.chat.messaging.requests.DeleteMessageRequest
import com.amazonaws.ivs.chat.messaging.requests.DisconnectUserRequest
import com.amazonaws.ivs.chat.messaging.requests.SendMessageRequest

internal sealed class RequestHolder {
    class SendMessage(
        val request: SendMessageRequest,
        val callback: RequestCallback<SendMessageRequest, ChatMessage>?
    ) : RequestHolder()

    class DeleteMessage(
        val request: DeleteMessageRequest,
        val callback: RequestCallback<DeleteMessageRequest, DeleteMessageEvent>?
    ) : RequestHolder()

    class DisconnectUser(
        val request: DisconnectUserRequest,
        val callback: RequestCallback<DisconnectUserRequest, DisconnectUserEvent>?
    ) : RequestHolder()
}
