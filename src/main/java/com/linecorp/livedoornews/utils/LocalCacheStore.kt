package com.linecorp.livedoornews.utils

/**
 * The followed keywords and their articles, kept by FollowUtils in DownloadCache.
 */
object LocalCacheStore {

    suspend fun load() = FollowUtils.init()
}
