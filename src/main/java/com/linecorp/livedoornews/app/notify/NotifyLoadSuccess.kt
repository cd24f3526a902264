/*
 * Replaces the fragment's list with the first page, stores both paging offsets and redraws in
 * EXECUTE mode.
 */
package com.linecorp.livedoornews.app.notify

import com.linecorp.livedoornews.data.NotificationListContents

class NotifyLoadSuccess (private val frg: NotifyFragment): Function1<NotificationListContents, Unit> {

    override fun invoke(it: NotificationListContents) {
        frg.contents = it
        // The blog offset becomes offsetId and the news offset becomes offsetAnchor; updateOffsets
        // takes the anchor first.
        frg.offsetId = it.blogOffset
        frg.offsetAnchor = it.newsOffset
        frg.updateOffsets(frg.offsetAnchor, frg.offsetId)
        frg.reloadList(NotifyFragment.LoadType.EXECUTE)
    }
}
