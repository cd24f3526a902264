/*
 * Replaces the shared notInterestedIds with the given list of ids on each call.
 */
package app.category

import com.linecorp.livedoornews.utils.ArticleUtils

/**
 * notInterestedIds 更新
 */
internal object ArticleIdListSaver : (List<Int>) -> Unit {
    override fun invoke(it: List<Int>) {
        ArticleUtils.instance.notInterestedIds = it
    }
}
