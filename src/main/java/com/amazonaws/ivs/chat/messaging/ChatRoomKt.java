/*
 * Holds one shared OkHttpClient, built from default builder settings when the class first loads.
 */
package com.amazonaws.ivs.chat.messaging;

import okhttp3.OkHttpClient;

public final class ChatRoomKt {
    static final OkHttpClient httpClient;

    static {
        httpClient = new OkHttpClient(new OkHttpClient.Builder());
    }
}
