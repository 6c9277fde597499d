package com.amazonaws.ivs.chat.messaging;

import http.ClientBuilder;
import http.HttpCallClient;

public final class ChatRoomKt {
    static final HttpCallClient httpClient;

    static {
        // Built once when the class loads; every caller shares this one client.
        ClientBuilder builder = new ClientBuilder();
        httpClient = new HttpCallClient(builder);
    }
}
