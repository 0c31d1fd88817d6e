/*
 * Single-threaded scheduler that refuses submissions from threads whose ids are in threadIds. A
 * refused Core request reports the error to its callback instead.
 */
package app.device.payload

import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * A ThreadPoolExecutor that will not allow new tasks to be added on listener threads.
 */
class SafeExecutor : ScheduledThreadPoolExecutor(1),
    Scheduler {
    /**
     * Ids are added and removed under the instance lock, while submit reads the set without it.
     */
    val threadIds = HashSet<Long>()

    @Synchronized
    fun addThreadId(threadId: Long) {
        threadIds.add(threadId)
    }

    @Synchronized
    fun removeThreadId(threadId: Long): Boolean {
        return threadIds.remove(threadId)
    }

    override fun submit(runnable: Runnable): Future<*>? {
        val thread = Thread.currentThread()
        if (!threadIds.contains(thread.id)) {
            return super.submit(runnable)
        } else if (runnable is Core<*>) {
            val callback = runnable.callback
            if (callback != null) {
                callback.onError(-1, Error("Sailthru Mobile Requests cannot be made while executing a listener."))
            }
        }

        // Refused submissions return null. A refused runnable that is not a Core request is
        // dropped with no notice.
        return null
    }
}
