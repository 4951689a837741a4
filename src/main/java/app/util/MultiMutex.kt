package app.util

import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.coroutineContext

/**
 * The provided Mutex, unfortunately, is not reentrant.  This wrapper is.
 */
class MultiMutex constructor(private val mutex: Mutex) {
  private var holders = 0

  suspend fun <T> whileLocked(block: suspend () -> T): T {
    // The calling coroutine's Job owns the lock: its first entry locks and its last exit unlocks,
    // its nested calls just count, and any other coroutine waits for the lock.
    val owner = coroutineContext[Job] ?: this
    if (!mutex.holdsLock(owner))
      mutex.lock(owner)
    holders++
    try {
      return block()
    } finally {
      holders--
      if (holders == 0)
        mutex.unlock(owner)
    }
  }
}
