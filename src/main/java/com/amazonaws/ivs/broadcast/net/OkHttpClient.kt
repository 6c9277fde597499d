/*
 * Sends a Request through one shared OkHttp client and reports the result to a ResponseCallback.
 * The public execute copies the request's remaining content into a body, then sets the URL, the
 * uppercased method and each header, and hands the built request to the private execute, which
 * starts the call with OkHttpResponseCallback and registers a cancel hook on the Request.
 * OkHttpResponseCallback handles the result under the request's lock and drops it if the request
 * was cancelled. Otherwise it either follows a 301, 302 or 307 redirect with a new call to the
 * same callback, or wraps the response's status, URL, headers and a body stream that opens only
 * when read. Holder builds the client and its description once.
 */
package com.amazonaws.ivs.broadcast.net

import C1.d_2
import W1.m_2
import android.util.Log
import f1.f_2
import t4.j
import t4.n_2
import t4.r_2
import t4.s_2
import t4.u_2
import t4.v_2
import t4.x
import u4.b_2
import x4.h_2
import z.c_2
import java.io.IOException
import java.io.InputStream
import java.net.CookieHandler
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class OkHttpClient : HttpClient {
    override fun description() : String {
        return Holder.description
    }

    override fun execute(request: Request, callback: ResponseCallback) {
        val okRequest = d_2(8)
        // Only the bytes remaining in the content buffer are copied, so a 100-byte buffer with 40
        // bytes already read gives a 60-byte body.
        val requestBody = request.content?.let { buffer ->
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            val length = bytes.size.toLong()
            b_2.c(length, 0, length)
            f_2(null, bytes.size, bytes, 0)
        } ?: run {
            if (request.method == Method.POST) {
                val bytes = byteArrayOf()
                b_2.c(0, 0, 0)
                f_2(null, 0, bytes, 0)
            } else {
                null
            }
        }
        okRequest.s(request.url)
        // Locale.ROOT keeps the uppercasing of the method name from depending on the device
        // locale.
        okRequest.r(request.method.toString().uppercase(Locale.ROOT), requestBody)
        request.headers.forEach {
            // validate the header, then add it to the request's headers
            val headers = okRequest.W as m_2
            c_2.f(it.key)
            c_2.g(it.value, it.key)
            headers.a(it.key, it.value)
        }
        execute(request, okRequest.g(), callback)
    }

    override fun release() {
        // do nothing
    }

    private fun execute(request: Request, okRequest: v_2, callback: ResponseCallback) {
        val client = client()
        val call = h_2(client, okRequest, false)
        // The cancel hook is registered before the call is started, so a cancel that comes at any
        // point after this still reaches the call.
        request.setCancellable {
            call.d()
        }
        call.e(OkHttpResponseCallback(request, callback))
    }

    /**
     * Returns true only when a follow-up request was started. The caller then stays silent,
     * because the follow-up reports to the same callback, and this response is closed.
     */
    private fun handleRedirect(request: Request, response: x, callback: ResponseCallback): Boolean {
        val redirectResponse: x?
        if (isHttpRedirectCode(response.W)) {
            redirectResponse = response
        } else if (response.W == 403) {
            // for a 403, look for a redirect in the prior response
            redirectResponse = response.c0
        } else {
            redirectResponse = null
        }
        // A 302 response is followed from itself, and a 403 is followed only when its c0 response
        // has a redirect code; every other case returns false.
        if (redirectResponse != null && isHttpRedirectCode(redirectResponse.W)) {
            val location = x.d("Location", redirectResponse)
            if (location == null) {
                // no redirect location
                return false
            }
            val request2 = redirectResponse.T.a()
            val url = try {
                // parse the location as an absolute URL
                val builder = n_2()
                builder.c(null, location)
                builder.a()
            } catch (ex: IllegalArgumentException) {
                null
            }
            // If the Location cannot be parsed, the original response is delivered as it is.
            if (url == null) {
                return false
            }
            request2.V = url
            // The follow-up uses the same Request, so it registers its own cancel hook there, and
            // the same callback gets the final result.
            execute(request, request2.g(), callback)
            // This response is closed here because it will never be handed to the callback.
            response.close()
            return true
        }
        return false
    }

    /**
     * Both methods check isCancelled while holding request.lock(), so the check and the delivery
     * to the callback happen under one hold of that lock.
     */
    inner class OkHttpResponseCallback(private val request: Request, private val callback: ResponseCallback) : t4.d_2 {
        override fun onFailure(call: t4.c_2, e: IOException) {
            e.printStackTrace()
            synchronized(request.lock()) {
                if (request.isCancelled) {
                    // do not call callback if cancelled
                } else {
                    callback.onError(e)
                }
            }
        }

        override fun onResponse(call: t4.c_2, okResponse: x) {
            synchronized(request.lock()) {
                if (request.isCancelled) {
                    // do not call callback if cancelled; the unread response is closed to free
                    // its connection
                    okResponse.close()
                } else {
                    val response = Response(okResponse.W, okResponse.T.a.h)
                    // Each header key maps to a list of values that are joined with commas, so
                    // values a and b become "a,b"; a key with an empty list is skipped.
                    okResponse.Y.k().forEach mapEach@ {
                        val list = it.value as List<*>
                        if (list.isEmpty()) return@mapEach
                        response.setHeader(it.key as String, list.joinToString(","))
                    }
                    val provider = object : InputStreamConsumer.Provider {
                        // The body stream is opened only when the consumer asks for it, and a
                        // response with no body throws IOException at that point.
                        override fun getInputStream(flags: Int): InputStream {
                            if (okResponse.Z == null) {
                                throw IOException("No body")
                            }
                            return okResponse.Z!!.g().v()
                        }
                    }
                    // The redirect check runs before delivery, so when a redirect is followed,
                    // nothing is sent to the callback for this response.
                    if (!handleRedirect(request, okResponse, callback)) {
                        response.setConsumer(
                            client().T.p(),
                            InputStreamConsumer(request, provider)
                        )
                        callback.onResponse(response)
                    }
                }
            }
        }
    }

    /**
     * A Kotlin object is initialized on first access, so the client and its description are built
     * once and shared by every OkHttpClient.
     */
    object Holder {
        val client: s_2 = createClient()

        val description: String = detectOkHttp3Version()

        private fun createClient(): s_2 {
            val builder = r_2()
            // 10-second connect, read and write timeouts
            builder.v = b_2.b(10L, TimeUnit.SECONDS)
            builder.w = b_2.b(10L, TimeUnit.SECONDS)
            builder.x = b_2.b(10L, TimeUnit.SECONDS)
            // HTTP/1.1 is the only protocol offered.
            builder.a(Collections.singletonList(u_2.HTTP_1_1))
            builder.h = false
            // Any failure in the reflection steps, such as the jar class being absent, only logs a
            // warning, and the client is built without cookies.
            try {
                // Use a JavaNetCookieJar when the default CookieHandler is a CookieManager;
                // both the jar and the builder's cookieJar method are reached through reflection.
                val handler = CookieHandler.getDefault()
                if (handler is java.net.CookieManager) {
                    val jarClass = Class.forName("okhttp3.JavaNetCookieJar")
                    val constructor = jarClass.getConstructor(java.net.CookieHandler::class.java)
                    val jar = constructor.newInstance(handler)
                    val method = r_2::class.java.getMethod("cookieJar", j::class.java)
                    method.invoke(builder, jar)
                } else {
                    Log.w("OkHttpClient", "No default CookieManager set; will not send cookies")
                }
            } catch (ex: Exception) {
                Log.w("OkHttpClient", "Cannot set up cookies with okhttp; Cookies will not be automatically sent")
            }
            return s_2(builder)
        }

        private fun detectOkHttp3Version(): String {
            var userAgent: String
            // The Version class is looked up with HttpClientFactory's class loader and without
            // being initialized; any failure other than a missing class gives "okhttp3/unknown".
            try {
                userAgent =
                    Class.forName("okhttp3.internal.Version", false, HttpClientFactory::class.java.classLoader)
                        .getMethod("userAgent")
                        .invoke(null).toString()
            } catch (e: ClassNotFoundException) {
                // no Version class; report a fixed version
                userAgent = "okhttp3/4.12.0"
            } catch (e: Exception) {
                userAgent = "okhttp3/unknown"
            }
            return userAgent
        }
    }

    companion object {
        private fun client(): s_2 {
            return Holder.client
        }

        /**
         * Only these three codes count as redirects; every other 3xx is delivered as a normal
         * response.
         */
        private fun isHttpRedirectCode(code: Int): Boolean {
            return code == 301 || code == 302 || code == 307
        }
    }
}
