/*
 * Both methods have empty default bodies, so an implementer overrides only the outcome it needs.
 */
package com.amazonaws.ivs.chat.messaging

import com.amazonaws.ivs.chat.messaging.entities.ChatError

interface RequestCallback<Request, Response> {
    fun onConfirmed(request: Request, response: Response) {}
    fun onRejected(request: Request, error: ChatError) {}
}
