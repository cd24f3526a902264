/*
 * Keeps the followed keywords and their latest contents in memory. The suspend init loads both
 * from DownloadCache, and updateFollowingKeywords writes the keyword list back as JSON. Callers
 * should run init first; until then both properties keep their empty defaults. The getters return
 * the shared objects themselves, so any holder sees later updates.
 */
package com.linecorp.livedoornews.utils

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Keyword
import com.linecorp.livedoornews.data.KeywordContents
import com.linecorp.livedoornews.data.KeywordContentsItemsDeserializer
import com.linecorp.livedoornews.data.KeywordItems
import com.linecorp.livedoornews.data.KeywordItemsDeserializer
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

@Suppress("UNUSED")
object FollowUtils {

    var followingKeywordContents = KeywordContents(ArrayList(), null)
        private set

    var followingKeywords = KeywordItems(emptyList())
        private set

    /**
     * A new Moshi instance is built on each call, and KotlinJsonAdapterFactory serializes the
     * current followingKeywords by reflection.
     */
    private fun serializeKeywords(): String = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter(KeywordItems::class.java)
            .toJson(followingKeywords)

    /**
     * Scans linearly by keywordId and returns isFollow of the first match. It returns false when
     * the list is empty or no id matches.
     */
    fun isFollowingKeyword(target: Keyword): Boolean {
        followingKeywords.keywords.forEach {
            if (it.keywordId == target.keywordId) {
                return it.isFollow
            }
        }
        return false
    }

    /**
     * Each cache entry is applied only when both the cache read and the deserialization return
     * non-null, so a missing or unparsable entry leaves the earlier value in place.
     */
    suspend fun init() {
        DownloadCache.getEntry(AppResources.getString(R.string.following_keyword_data))?.also {
            KeywordItemsDeserializer().deserialize(it)?.also {
                followingKeywords = it
            }
        }
        DownloadCache.getEntry(AppResources.getString(R.string.following_keyword_contents_data))?.also {
            KeywordContentsItemsDeserializer().deserialize(it)?.also {
                followingKeywordContents = it
            }
        }
    }

    fun updateFollowingKeywords(newItems: List<Keyword>) {
        // Assigns into the existing KeywordItems instance, so holders of a previously returned
        // object see the filtered list. The list is then persisted, and only followed entries are
        // stored.
        followingKeywords.keywords = newItems.filter { it.isFollow }.toList()

        // general data
        DownloadCache.putString(AppResources.getString(R.string.following_keyword_data), this.serializeKeywords())
    }

    /** The names that screens call for the followed keywords and their latest articles. */
    @JvmName("followingKeywordsValue")
    fun getFollowingKeywords(): KeywordItems = followingKeywords

    fun getFollowing(): KeywordItems = followingKeywords

    fun getFollowData(): KeywordItems = followingKeywords

    fun loadFollowData(): KeywordItems = followingKeywords

    fun getLatestContents(): KeywordContents = followingKeywordContents
}
