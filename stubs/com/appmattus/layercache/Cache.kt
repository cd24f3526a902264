// Stand-in for the Cache interface of the layercache library (com.appmattus.layercache), which no
// registry serves. Only the four members the app's SharedPrefsCache implements, with the 0.x
// signatures that return a Deferred.
package com.appmattus.layercache

import kotlinx.coroutines.Deferred

interface Cache<Key : Any, Value : Any> {
    /** The value stored for [key], or null when there is none. */
    fun get(key: Key): Deferred<Value?>

    /** Stores [value] for [key]. */
    fun set(key: Key, value: Value): Deferred<Unit>

    /** Removes the value stored for [key]. */
    fun evict(key: Key): Deferred<Unit>

    /** Removes every value. */
    fun evictAll(): Deferred<Unit>
}
