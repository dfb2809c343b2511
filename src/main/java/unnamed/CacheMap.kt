/*
 * A Map and a KeyedSource, adding a map view and nullable key lookup.
 */
package unnamed

interface CacheMap<K, V> : Map<K, V>, KeyedSource {
  fun asMap(): Map<K, V>
  fun findValue(key: K): V?
}
