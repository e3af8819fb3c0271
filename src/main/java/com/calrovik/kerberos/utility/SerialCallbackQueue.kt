package com.calrovik.kerberos.utility

/**
 * Runs one sender call at a time, in enqueue order.
 */
class SerialCallbackQueue(
	private val sender: (String, () -> Unit) -> Unit,
) {
	private val queue = ArrayDeque<String>()
	private var busy = false

	fun enqueue(uuid: String) {
		queue.addLast(uuid)
		tryRunNext()
	}

	private fun tryRunNext() {
		if (!busy && queue.isNotEmpty()) {
			// Set before sending so enqueue calls made meanwhile only queue.
			busy = true
			val next = queue.removeFirst()
			// The sender calls back when finished, which frees the queue for the next entry
			sender(next) {
				busy = false
				tryRunNext()
			}
		}
	}

	fun clear() {
		queue.clear()
		busy = false
	}
}
