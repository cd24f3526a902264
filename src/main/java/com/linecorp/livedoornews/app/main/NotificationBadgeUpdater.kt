/*
 * Decides whether to show or hide the notification badge by comparing cached unread counts for
 * three notification kinds against the current notification list. When PopUpUtils reports a
 * difference, the badge is shown, unless the activity came from the tutorial; in that case the
 * tutorial flag is cleared instead. When the list matches, the cached badgeState decides.
 */
package com.linecorp.livedoornews.app.main

import com.linecorp.livedoornews.data.NotificationListContent
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.PopUpUtils
import timber.log.Timber

internal suspend fun updateNotificationBadge(
    activity: MainActivity,
    notifications: List<NotificationListContent>,
) {
    // Missing cache entries default to "0", so a first run compares against zero counts.
    val latestNotification: String = DownloadCache.getEntry("latestNotification") ?: "0"
    val latestNotificationBlog: String = DownloadCache.getEntry("latestNotificationBlog") ?: "0"
    val latestNotificationFollow: String = DownloadCache.getEntry("latestNotificationFollow") ?: "0"

    var latestOneDayUnreadCount = 0
    var latestBlogUnreadCount = 0
    var latestFollowUnreadCount = 0

    // Parsing stops at the first bad value; for example, a bad blog count leaves the blog and
    // follow counts at 0 while the one-day count keeps its parsed value.
    try {
        latestOneDayUnreadCount = Integer.parseInt(latestNotification)
        latestBlogUnreadCount = Integer.parseInt(latestNotificationBlog)
        latestFollowUnreadCount = Integer.parseInt(latestNotificationFollow)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    if (
        PopUpUtils.isListDifferent(
            latestOneDayUnreadCount,
            latestBlogUnreadCount,
            latestFollowUnreadCount,
            notifications
        )
    ) {
        val isFromTutorial = activity.isFromTutorial()
        // Coming from the tutorial consumes the flag without showing the badge, so a later call
        // with a differing list shows it unless the flag is set again.
        if (isFromTutorial) {
            activity.setFromTutorial(false)
        } else {
            activity.showBadgeIfNeeded()
            Timber.d("#call badge on(differ)")
        }
    } else {
        // With an unchanged list, the badge follows its last cached state instead of being
        // recomputed.
        val badgeState = DownloadCache.getEntry("badgeState")
        if (DownloadCache.parseBoolean(badgeState)) {
            activity.showBadgeIfNeeded()
            Timber.d("#call badge on(before on)")
        } else {
            activity.hideBadgeIfNeeded()
            Timber.d("#call badge off(該当なし)")
        }
    }
}
