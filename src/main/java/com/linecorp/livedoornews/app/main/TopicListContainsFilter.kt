/*
 * Predicate that is true when the topic equals a list entry; a null list matches nothing.
 */
package com.linecorp.livedoornews.app.main

internal class TopicListContainsFilter(private val topicList: List<String>?) : (String) -> Boolean {
    override fun invoke(topic: String): Boolean = topicList?.contains(topic) ?: false
}
