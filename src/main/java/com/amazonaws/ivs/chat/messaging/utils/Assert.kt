package com.amazonaws.ivs.chat.messaging.utils

/**
 * Enable or disable all assertions in this file
 */
val enableAssertions: Boolean = false

/**
 * Throws an AssertionError if assertions are enabled and the current thread does not hold the lock on this object.
 */
fun Any.assertThreadHoldsLock() {
    // Tested first so that nothing is checked while assertions are off.
    if (enableAssertions) {
        if (!Thread.holdsLock(this)) {
            throw AssertionError("Thread ${Thread.currentThread().name} needs to hold lock on $this")
        }
    }
}
