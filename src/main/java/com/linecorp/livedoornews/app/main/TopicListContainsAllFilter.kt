/*
 * Predicate that is true when the topic equals an entry of the given list.
 */
package com.linecorp.livedoornews.app.main

internal class TopicListContainsAllFilter(
    private val topicList: List<String>
) : (String) -> Boolean {
    override fun invoke(topic: String): Boolean = topicList.contains(topic)
}
