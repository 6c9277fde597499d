/*
 * Checks that the chat JSON parser writes field names in upper camel case and, when reading, takes
 * Token while ignoring a lower-case token key.
 */
package com.jallerio.apollo.core

import com.amazonaws.ivs.chat.messaging.ChatToken
import com.amazonaws.ivs.chat.messaging.parser.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test

class JsonParserTest {
    @Test
    fun namesAreUpperCamelCaseBothWays() {
        assertEquals("{\"Token\":\"abc\"}", JsonParser.toJson(ChatToken("abc", null, null)))
        assertEquals(ChatToken("xyz", null, null), JsonParser.fromJson("{\"Token\":\"xyz\",\"token\":\"no\"}", ChatToken::class.java))
    }
}
