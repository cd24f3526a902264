/*
 * Keeps the notification screen's rows in process-wide state and builds them from server
 * notification contents. addNotifications appends a banner row, then walks each content's articles
 * and adds title and article rows chosen by content type. The rows go into the shared
 * notifications list, which notificationList and getNotifications hand out as the same object.
 * restoreNotifyList starts from a new empty list, parses the cached notification_list entry and
 * feeds it through addNotifications. isListDifferent finds the newest id in each of three
 * categories, saves them to DownloadCache and reports whether any differs from the ids passed in.
 */
package com.linecorp.livedoornews.utils

import app.actiondialog.CustomDialog
import com.linecorp.livedoornews.app.notify.NotifyAdapter
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.data.NotificationArticles
import com.linecorp.livedoornews.data.NotificationListContent
import timber.log.Timber

object PopUpUtils {
    /**
     * restoreNotifyList replaces this reference, so callers that earlier took it through
     * notificationList or getNotifications keep the old list and do not see the rebuilt one.
     */
    private var notifications: MutableList<NotifyAdapter.CellItem> = ArrayList()
    /**
     * True only while the first article of an addNotifications call is being handled; it makes
     * that article's title row a NextAdTitleCellItem.
     */
    private var firstLoad: Boolean = false

    fun onEvent(customDialog: CustomDialog?) {
    }

    /**
     * 通知リストを表示用に整形し配列に入れなおす
     */
    fun addNotifications(list: List<NotificationListContent>?) {
        // Appends without clearing, and adds a banner item on every call, even for a null list.
        // countTag runs across all contents, not per content.
        var countTag = 0
        notifications.add(NotifyAdapter.GoogleBannerCellItem())
        // Only the first article of the whole call can get a NextAdTitleCellItem. firstLoad is
        // cleared after that article whatever its type, so if the type is not handled below, every
        // section becomes a TitleCellItem.
        firstLoad = true
        if (list != null) {
            for (content in list) {
                // A content with null articles adds nothing, not even a title row.
                if (content.articles != null) {
                    // Reset for each content. Only the regular and recommend_blog branches read
                    // it, so one title heads all their articles; the other types add a title row
                    // before every article.
                    var timeTag = false
                    for (articles in content.articles!!) {
                        // Built for every article, including recommend_blog ones, where the result
                        // is not used.
                        val notification = buildNotification(
                            content.id ?: 0, articles,
                            content.type ?: "",
                            content.detailType ?: ""
                        )
                        when (content.type) {
                            "regular" -> {
                                // Example with non-keyword articles A, B, C, D: A makes countTag 1
                                // and B makes it 2, both with the flag false. C makes it 3, so its
                                // flag is true and the count resets to 0; D starts again at 1.
                                // Keyword articles leave the count where it is and get the flag
                                // false.
                                if ("keyword" != content.detailType) countTag++
                                if (!timeTag) {
                                    notifications.add(
                                        if (firstLoad) NotifyAdapter.NextAdTitleCellItem(
                                            content.title ?: "",
                                            content.publicDatetime ?: ""
                                        ) else NotifyAdapter.TitleCellItem(
                                            content.title ?: "", content.publicDatetime ?: ""
                                        )
                                    )
                                    timeTag = true
                                }
                                notifications.add(NotifyAdapter.DigestCellItem(notification, countTag == 3))
                                // Because of this reset, countTag never goes past 3.
                                if (countTag >= 3) {
                                    countTag = 0
                                }
                            }
                            "info" -> {
                                notifications.add(
                                    if (firstLoad) NotifyAdapter.NextAdTitleCellItem(
                                        content.title ?: "",
                                        content.publicDatetime ?: ""
                                    ) else NotifyAdapter.TitleCellItem(
                                        content.title ?: "", content.publicDatetime ?: ""
                                    )
                                )
                                // Campaign info uses the same cell as disaster notices; any other
                                // detailType gets the plain cell.
                                if ("campaign" == content.detailType) {
                                    notifications.add(NotifyAdapter.InfoAndDisasterCellItem(notification))
                                } else {
                                    notifications.add(NotifyAdapter.NotifyCellItem(notification))
                                }
                            }
                            "disaster" -> {
                                notifications.add(
                                    if (firstLoad) NotifyAdapter.NextAdTitleCellItem(
                                        content.title ?: "",
                                        content.publicDatetime ?: ""
                                    ) else NotifyAdapter.TitleCellItem(
                                        content.title ?: "", content.publicDatetime ?: ""
                                    )
                                )
                                notifications.add(NotifyAdapter.InfoAndDisasterCellItem(notification))
                            }
                            "recommend_content" -> {
                                notifications.add(
                                    if (firstLoad) NotifyAdapter.NextAdTitleCellItem(
                                        content.title ?: "",
                                        content.publicDatetime ?: ""
                                    ) else NotifyAdapter.TitleCellItem(
                                        content.title ?: "", content.publicDatetime ?: ""
                                    )
                                )
                                notifications.add(NotifyAdapter.NotifyCellItem(notification))
                            }
                            "recommend_blog" -> {
                                // The RecommendBlogCellItem takes the whole articles list, so later
                                // articles of the same content add nothing.
                                if (!timeTag) {
                                    notifications.add(
                                        if (firstLoad) NotifyAdapter.NextAdTitleCellItem(
                                            content.title ?: "",
                                            content.publicDatetime ?: ""
                                        ) else NotifyAdapter.TitleCellItem(
                                            content.title ?: "", content.publicDatetime ?: ""
                                        )
                                    )
                                    // Added once per content, using all its articles; the
                                    // Notification built above is not passed.
                                    notifications.add(
                                        NotifyAdapter.RecommendBlogCellItem(
                                            content.articles, content.id ?: 0,
                                            content.detailType ?: "recommendBlogMorning"
                                        )
                                    )
                                    timeTag = true
                                }
                            }
                            "follow" -> {
                                notifications.add(
                                    if (firstLoad) NotifyAdapter.NextAdTitleCellItem(
                                        content.title ?: "",
                                        content.publicDatetime ?: ""
                                    ) else NotifyAdapter.TitleCellItem(
                                        content.title ?: "", content.publicDatetime ?: ""
                                    )
                                )
                                notifications.add(NotifyAdapter.NotifyCellItem(notification))
                            }
                            "report" -> {
                                notifications.add(
                                    if (firstLoad) NotifyAdapter.NextAdTitleCellItem(
                                        content.title ?: "",
                                        content.publicDatetime ?: ""
                                    ) else NotifyAdapter.TitleCellItem(
                                        content.title ?: "", content.publicDatetime ?: ""
                                    )
                                )
                                notifications.add(NotifyAdapter.NotifyCellItem(notification))
                            }
                        }
                        firstLoad = false
                    }
                }
            }
        }
    }

    val notificationList: List<NotifyAdapter.CellItem>
        /**
         * 通知リストを取得
         *
         * @return 通知リスト
         */
        get() = notifications

    /** The live list, for the screen that adds its own rows to it. */
    fun getNotifications(): MutableList<NotifyAdapter.CellItem> = notifications

    /**
     * 通知情報の生成
     */
    private fun buildNotification(
        notifyId: Int,
        articles: NotificationArticles,
        type: String,
        detailType: String
    ): Notification {
        // Starts from Notification's defaults. If both article and feature are null, it is
        // returned with none of these fields set. If both are present, the feature block runs
        // second and overwrites the values taken from article.
        val notification = Notification()

        if (articles.article != null) {
            notification.id = notifyId
            notification.message = articles.vender?.name ?: ""
            notification.title = articles.article!!.title ?: ""
            notification.imageUrl = articles.article!!.thumbnailUrl
            notification.contentUrl = articles.article!!.contentUrl
            // campaignId wins over the article id: campaignId 12 with article id 40 gives 12, and
            // both null gives 0.
            notification.articleId = articles.campaignId ?: articles.article!!.id ?: 0
            notification.publicDatetime = articles.article!!.publicDatetime
            notification.type = type
            notification.detailType = detailType
            // A missing blog gives blogId 0 and an empty blogTitle.
            notification.blogId = articles.blog?.id ?: 0
            notification.blogTitle = articles.blog?.title ?: ""
            // True only for a flag of exactly 1; null or any other value gives false.
            notification.browserFlg = articles.browserTransitionFlg == 1
        }

        if (articles.feature != null) {
            notification.id = notifyId
            notification.message = articles.vender?.name ?: ""
            notification.title = articles.feature!!.title ?: ""
            notification.imageUrl = articles.feature!!.thumbnailUrl
            notification.contentUrl = articles.feature!!.contentUrl
            // The feature path reads the feature's articleId field rather than an id.
            notification.articleId = articles.campaignId ?: articles.feature!!.articleId ?: 0
            notification.publicDatetime = articles.feature!!.publicDatetime
            notification.type = type
            notification.detailType = detailType
            notification.blogId = articles.blog?.id ?: 0
            notification.blogTitle = articles.blog?.title ?: ""
            notification.browserFlg = articles.browserTransitionFlg == 1
        }
        return notification
    }

    fun isListDifferent(
        id: Int,
        blogId: Int,
        followId: Int,
        list: List<NotificationListContent>
    ): Boolean {
        // Each maximum starts at 0, so null ids, which count as 0, and negative ids never raise
        // it, and an empty list gives three zeros.
        var latestId = 0
        var latestBlogId = 0
        var latestFollowId = 0
        for (data in list) {
            // Anything that is neither recommend_blog nor follow counts toward the general id,
            // including contents whose type is null.
            if ("recommend_blog" == data.type) {
                if ((data.id ?: 0) > latestBlogId) latestBlogId = data.id ?: 0
            } else if ("follow" == data.type) {
                if ((data.id ?: 0) > latestFollowId) latestFollowId = data.id ?: 0
            } else {
                if ((data.id ?: 0) > latestId) latestId = data.id ?: 0
            }
        }
        // Saved before the comparison, so every call overwrites these three cache keys whatever
        // the result.
        DownloadCache.saveInt("latestNotification", latestId)
        DownloadCache.saveInt("latestNotificationBlog", latestBlogId)
        DownloadCache.saveInt("latestNotificationFollow", latestFollowId)
        // The logged difference covers only the general id; the blog and follow ids are left out.
        Timber.d("#call badge isListDifferent: %s(latestId: %s lastId: %s)", id != latestId, latestId, id)
        // Example: given 10, 5, 0 and list maxima of 10, 5, 0, the result is false; any mismatch
        // gives true, including when the list's maximum is lower than the stored id.
        return id != latestId || blogId != latestBlogId || followId != latestFollowId
    }

    suspend fun restoreNotifyList() {
        try {
            // Replacing the list first keeps rows from earlier addNotifications calls from
            // appearing twice.
            notifications = ArrayList()
            // If reading, parsing or building throws, the error is only logged, and the list keeps
            // whatever was added before the failure, which is an empty list if the cache read or
            // parse failed.
            val cache = DownloadCache.getEntry("notification_list")
            val data = DownloadCache.parseNotificationList(cache)
            addNotifications(data)
            // Logs null when parsing returned no list; in that case addNotifications has still
            // added its banner row.
            Timber.d("#call badge check listLoad : %s", data?.size)
        } catch (e: Exception) {
            Timber.e("PopUpUtils restoreNotifyList e: %s", e.message)
        }
    }
}
