package app.util

import kotlinx.coroutines.sync.Mutex

/**
 * The provided Mutex, unfortunately, is not reentrant.  This wrapper is.
 */
class MultiMutex constructor(private val mutex: Mutex) {
  private var holders = 0

  suspend fun <T> whileLocked(block: suspend () -> T): T {
    // Only the first entry locks and the last exit unlocks; nested calls just count.
    if (holders == 0)
      mutex.lock()
    holders++
    try {
      return block()
    } finally {
      holders--
      if (holders == 0)
        mutex.unlock()
    }
  }
}
