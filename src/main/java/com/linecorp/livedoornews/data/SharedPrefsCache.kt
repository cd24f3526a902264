/*
 * Adapts a SharedPreferences store to the layercache Cache interface for String keys and values.
 * Each operation runs in a GlobalScope coroutine and returns a Deferred, and every write commits
 * its editor with apply(), which updates memory at once and writes to disk in the background.
 */
package com.linecorp.livedoornews.data

import android.content.SharedPreferences
import com.appmattus.layercache.Cache
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class SharedPrefsCache(private val sharedPreferences: SharedPreferences) : Cache<String, String> {
    override fun evict(key: String) =
            GlobalScope.async {
                sharedPreferences.edit().run {
                    remove(key); apply()
                }
            }

    override fun evictAll() = GlobalScope.async {
        // clear() empties the whole preferences file, not only the entries written through this
        // cache.
        sharedPreferences.edit().run { clear(); apply() }
    }

    override fun get(key: String): Deferred<String?> =
            GlobalScope.async {
                // A null default makes a missing key come back as null.
                sharedPreferences.getString(key, null)
            }

    override fun set(key: String, value: String): Deferred<Unit> =
            GlobalScope.async {
                sharedPreferences.edit().run {
                    putString(key, value)
                    apply()
                }
            }

}
