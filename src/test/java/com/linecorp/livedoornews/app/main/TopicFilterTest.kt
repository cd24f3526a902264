/*
 * Applies both topic filters as removeAll predicates to one list in turn, so each step starts from
 * the previous step's result.
 */
package com.linecorp.livedoornews.app.main

import org.junit.Assert.assertEquals
import org.junit.Test

/** The topic filters that the topic sync (SubscriptionTopicsHandler) hands to removeAll. */
class TopicFilterTest {
    @Test
    fun removesListedTopicsAndNothingForANullList() {
        val topics = mutableListOf("news", "sports", "weather")
        topics.removeAll(TopicListContainsFilter(listOf("sports")))
        assertEquals(listOf("news", "weather"), topics)
        // A null list must match no topic instead of failing.
        topics.removeAll(TopicListContainsFilter(null))
        assertEquals(listOf("news", "weather"), topics)
        topics.removeAll(TopicListContainsAllFilter(listOf("news")))
        assertEquals(listOf("weather"), topics)
    }
}
