/*
 * Main-looper Handler that, while paused, stores copies of the messages the subclass chooses to
 * keep and resends them in arrival order on resume. Declined messages are dropped, and messages
 * that arrive while not paused go straight to processMessage.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import android.os.Message

abstract class QueuedHandler : Handler(Looper.getMainLooper()) {
    abstract fun shouldQueue(message: Message): Boolean
    abstract fun processMessage(message: Message)

    private var paused = false
    private val pendingMessages = mutableListOf<Message>()

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
        while (pendingMessages.size > 0) {
            val message = pendingMessages.first()
            pendingMessages.remove(message)
            sendMessage(message)
        }
    }

    // While paused, messages are copied and kept until resume() sends them again
    override fun handleMessage(msg: Message) {
        if (paused) {
            if (shouldQueue(msg)) {
                // A copy is kept because the looper recycles the original Message once
                // handleMessage returns.
                val copy = Message()
                copy.copyFrom(msg)
                pendingMessages.add(copy)
            }
        } else {
            processMessage(msg)
        }
    }
}
