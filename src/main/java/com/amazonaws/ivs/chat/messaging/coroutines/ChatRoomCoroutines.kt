/*
 * Adapts the callback-based ChatRoom API to Kotlin coroutines. The factory builds a room whose
 * token requests run a suspend provider in a main-thread scope attached to the room. The await
 * functions suspend until the request callback confirms or rejects. The flow functions set one
 * listener property on the room while the flow is collected and clear it when collection ends.
 * Because of this, a second collector of the same flow kind replaces the first one's listener, and
 * when either collector closes, the listener is cleared for both.
 */
package com.amazonaws.ivs.chat.messaging.coroutines

import com.amazonaws.ivs.chat.messaging.ChatException
import com.amazonaws.ivs.chat.messaging.ChatRoom
import com.amazonaws.ivs.chat.messaging.ChatToken
import com.amazonaws.ivs.chat.messaging.ChatTokenCallback
import com.amazonaws.ivs.chat.messaging.RequestCallback
import com.amazonaws.ivs.chat.messaging.entities.ChatError
import com.amazonaws.ivs.chat.messaging.entities.ChatEvent
import com.amazonaws.ivs.chat.messaging.entities.ChatMessage
import com.amazonaws.ivs.chat.messaging.entities.DeleteMessageEvent
import com.amazonaws.ivs.chat.messaging.entities.DisconnectUserEvent
import com.amazonaws.ivs.chat.messaging.requests.DeleteMessageRequest
import com.amazonaws.ivs.chat.messaging.requests.DisconnectUserRequest
import com.amazonaws.ivs.chat.messaging.requests.SendMessageRequest
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.util.UUID

public fun ChatRoom(
    regionOrUrl: String, tokenProvider: suspend () -> ChatToken,
    logLevel: Int = 3,
    id: String = UUID.randomUUID().toString(),
): ChatRoom {
    val dispatcher = Dispatchers.Main
    // SupervisorJob keeps one failed token launch from cancelling the scope, so later token
    // requests can still start.
    val scope = CoroutineScope(dispatcher + SupervisorJob())
    // Each token request from the room launches a new coroutine, so the provider and both
    // callbacks run on the main dispatcher.
    return ChatRoom(regionOrUrl, { callback: ChatTokenCallback ->
        scope.launch {
            // A failure of the provider or of the success callback is reported through onFailure
            try {
                val token = tokenProvider()
                callback.onSuccess(token)
            } catch (e: Throwable) {
                callback.onFailure(e)
            }
        }
    }, logLevel, id).also {
        // The same scope that runs token requests is stored on the returned room.
        it.scope = scope
    }
}

/**
 * Suspends until the send is confirmed, and returns the confirmed message.
 */
public suspend fun ChatRoom.awaitSendMessage(request: SendMessageRequest): ChatMessage {
    // Cancelling the caller ends the wait with a CancellationException but does not withdraw the
    // request. A callback that arrives after that is ignored by the cancelled continuation.
    return suspendCancellableCoroutine { continuation ->
        sendMessage(request, object : RequestCallback<SendMessageRequest, ChatMessage> {
            override fun onConfirmed(request: SendMessageRequest, response: ChatMessage) {
                continuation.resume(response)
            }

            override fun onRejected(request: SendMessageRequest, error: ChatError) {
                // A rejection reaches the caller as a ChatException wrapping the ChatError, thrown
                // from the await call.
                continuation.resumeWithException(ChatException(error))
            }
        })
    }
}

/**
 * Same suspend-until-callback pattern as awaitSendMessage, and it returns the delete event.
 */
public suspend fun ChatRoom.awaitDeleteMessage(request: DeleteMessageRequest): DeleteMessageEvent {
    return suspendCancellableCoroutine { continuation ->
        deleteMessage(request, object : RequestCallback<DeleteMessageRequest, DeleteMessageEvent> {
            override fun onConfirmed(request: DeleteMessageRequest, response: DeleteMessageEvent) {
                continuation.resume(response)
            }

            override fun onRejected(request: DeleteMessageRequest, error: ChatError) {
                continuation.resumeWithException(ChatException(error))
            }
        })
    }
}

/**
 * Same pattern again, and it returns the disconnect event once the request is confirmed.
 */
public suspend fun ChatRoom.awaitDisconnectUser(request: DisconnectUserRequest): DisconnectUserEvent {
    return suspendCancellableCoroutine { continuation ->
        disconnectUser(request, object : RequestCallback<DisconnectUserRequest, DisconnectUserEvent> {
            override fun onConfirmed(request: DisconnectUserRequest, response: DisconnectUserEvent) {
                continuation.resume(response)
            }

            override fun onRejected(request: DisconnectUserRequest, error: ChatError) {
                continuation.resumeWithException(ChatException(error))
            }
        })
    }
}

/**
 * A cold flow, so the listener is installed only when collection starts, and messages that arrive
 * earlier are not seen.
 */
public fun ChatRoom.receivedMessages(): Flow<ChatMessage> {
    // callbackFlow buffers 64 items by default. trySend never suspends the room's listener call
    // and fails instead when the buffer is full or the channel is closed.
    return callbackFlow {
        receiveMessageListener = { message ->
            logDebug("Sending message to receivedMessages flow $message")
            trySend(message)
                .onFailure {
                    // A failed send drops the message after logging it, so a slow collector loses
                    // messages rather than blocking the room.
                    logError("Did fail to send message to receivedMessages flow: $message", it)
                }
        }

        // awaitClose keeps the producer running until the collector cancels. It then clears the
        // listener so the room stops pushing into a closed channel.
        awaitClose {
            receiveMessageListener = null
        }
    }
}

public fun ChatRoom.deletedMessages(): Flow<DeleteMessageEvent> {
    return callbackFlow {
        deleteMessageListener = { event ->
            logDebug("Sending delete message event to deletedMessages flow $event")
            trySend(event)
                .onFailure {
                    logError("Did fail to send delete message event to deletedMessages flow: $event", it)
                }
        }

        awaitClose {
            deleteMessageListener = null
        }
    }
}

public fun ChatRoom.disconnectedUsers(): Flow<DisconnectUserEvent> {
    return callbackFlow {
        disconnectUserListener = { event ->
            logDebug("Sending disconnect user event to disconnectedUsers flow $event")
            trySend(event)
                .onFailure {
                    logError("Did fail to send disconnect user event to disconnectedUsers flow: $event", it)
                }
        }

        awaitClose {
            disconnectUserListener = null
        }
    }
}

/**
 * Emits every ChatEvent the room reports, with the same single-listener and buffering rules as
 * receivedMessages.
 */
public fun ChatRoom.receivedEvents(): Flow<ChatEvent> {
    return callbackFlow {
        receiveEventListener = { event ->
            logDebug("Sending event to receivedEvents flow $event")
            trySend(event)
                .onFailure {
                    logError("Did fail to send event to receivedEvents flow: $event", it)
                }
        }

        awaitClose {
            receiveEventListener = null
        }
    }
}

public fun ChatRoom.stateChanges(): Flow<ChatRoom.State> {
    return callbackFlow {
        // Unlike the other flows, a state change is sent without a debug log first.
        stateChangeListener = { state ->
            trySend(state)
                .onFailure {
                    logError("Did fail to send state to stateChanges flow: $state", it)
                }
        }

        awaitClose {
            stateChangeListener = null
        }
    }
}
