/*
 * Merges a further page into the fragment's list. Entries whose ids appear in frg.matchedIds are
 * removed from the new page and the rest are appended. Then the offsets are updated and the list
 * is redrawn in MORE mode.
 */
package com.linecorp.livedoornews.app.notify

import com.linecorp.livedoornews.data.NotificationListContent
import com.linecorp.livedoornews.data.NotificationListContents

class NotifyMoreSuccess(private val frg: NotifyFragment): Function1<NotificationListContents, Unit> {

    private fun matchesId(id: Int, e: NotificationListContent): Boolean {
        return e.id == id
    }

    override fun invoke(it: NotificationListContents) {
        // This must run before the filter below, which reads frg.matchedIds.
        frg.contents?.let { current -> frg.collectMatchingIds(current, it) }
        it.contents?.let {c ->
            //선택된 데이터 지우기
            for(id in frg.matchedIds) {
                c.removeIf { content -> matchesId(id as Int, content) }
            }
        }
        it.contents?.let { c ->
            c.forEach {
                // If the fragment has no current contents, the new page is dropped.
                frg.contents?.contents?.add(it)
            }
        }
        frg.offsetId = it.blogOffset
        frg.offsetAnchor = it.newsOffset
        frg.updateOffsets(frg.offsetAnchor, frg.offsetId)
        frg.reloadList(NotifyFragment.LoadType.MORE)
    }
}
