/*
 * Reconciles the topics reported for this client against NotificationTopicUtils.getAllTopics().
 * Depending only on how the two counts compare, it either subscribes to the missing topics or
 * unsubscribes from the extra ones through FirebaseMessaging.
 */
package com.linecorp.livedoornews.app.main

import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.livedoornews.data.SubscriptionTopics
import com.linecorp.livedoornews.utils.NotificationTopicUtils

internal object SubscriptionTopicsHandler : (SubscriptionTopics) -> Unit {
    override fun invoke(subscription: SubscriptionTopics) {
        // A null topic list leaves every subscription untouched.
        val clientTopics = subscription.topics ?: return

        // 数字を含むトピックだけを対象にする
        val serverTopics = clientTopics.filter { it.any { c -> c.isDigit() } }.toMutableList()
        val allTopics = NotificationTopicUtils.getAllTopics()

        // 件数が足りなければ未購読分を購読し、そうでなければ余分なトピックを購読解除する
        if (serverTopics.size < allTopics.size) {
            val allList = allTopics.toMutableList()
            val removeList = serverTopics
            // Leaves only the topics that the server list lacks. For example, all [a1,b2,c3] with
            // server [a1] subscribes to b2 and c3.
            allList.removeAll(TopicListContainsFilter(removeList))

            allList.forEach {
                FirebaseMessaging.getInstance().subscribeToTopic(it)
            }
        } else {
            val saveList = serverTopics
            // This also mutates serverTopics, leaving only the extras. For example, server
            // [a1,b2,x9] with all [a1,b2] unsubscribes from x9.
            saveList.removeAll(TopicListContainsAllFilter(allTopics))
            saveList.forEach {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(it)
            }
        }
    }
}
