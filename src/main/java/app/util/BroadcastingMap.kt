/*
 * Keeps a synchronized map and broadcasts each changed key, so a watcher gets a flow of one key's
 * current value. watch replays existing keys, then follows the change channel, keeping only its
 * key, reading the map and dropping repeats.
 */
package app.util

import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import java.util.Collections

class BroadcastingMap<T, U> {
  private val map: MutableMap<T, U> = Collections.synchronizedMap(mutableMapOf<T, U>())
  private val changes = BroadcastChannel<T>(Channel.BUFFERED)

  fun watch(key: T): Flow<U?> = flow {
    // Subscribing before the replay means a change made during it is still delivered.
    val subscription = changes.openSubscription()
    try {
      keys().forEach { emit(it) }
    } catch (e: Throwable) {
      subscription.cancel()
      throw e
    }
    emitAll(subscription)
  }.filter { it == key }.map { map[it] }.distinctUntilChanged()

  suspend fun put(itemKey: T, itemValue: U) {
    // An unchanged value sends nothing.
    if (map[itemKey] == itemValue)
      return
    map[itemKey] = itemValue
    changes.send(itemKey)
  }

  suspend fun remove(itemKey: T) {
    map.remove(itemKey)
    changes.send(itemKey)
  }

  suspend fun getOrPut(itemKey: T, defaultValueFn: suspend () -> U): U {
    return map[itemKey] ?: defaultValueFn().also {
      put(itemKey, it)
    }
  }

  /**
   * Iterating a synchronizedMap's view requires holding its lock.
   */
  fun keys() = synchronized(map) { map.keys.toList() }
  fun get(key: T) = map[key]
  fun values() = synchronized(map) { map.values.toList() }
}
