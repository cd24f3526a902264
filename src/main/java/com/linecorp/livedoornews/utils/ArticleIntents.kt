/*
 * Fills an Intent with the extras that an article or feature screen reads: the item, its vender, a
 * stack value and, optionally, the pager's article list. Keys come from string resources, except
 * the debug type key, which is a literal. Each method writes into the given Intent and returns
 * that same Intent, so calls can be chained. The NoStack variants pass 0 as the stack value.
 */
package com.linecorp.livedoornews.utils

import android.content.Intent
import android.text.TextUtils
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.data.Vender

object ArticleIntents {

    fun putArticleExtras(
            intent: Intent,
            article: Article?,
            vender: Vender?,
            debugType: String?,
            untilStack: Int,
            articles: List<ArticlesNew>? = null
    ): Intent {
        intent.putExtra(AppResources.getString(R.string.key_article), article)
        intent.putExtra(AppResources.getString(R.string.key_vender), vender)
        intent.putExtra(AppResources.getString(R.string.key_until_stack), untilStack)
        // The pager list is added only when given, so a reused Intent keeps any list it already
        // holds.
        if (articles != null) intent.putExtra(
                AppResources.getString(R.string.key_pager_articles),
                articles.toTypedArray()
        )
        putDebugType(intent, debugType)

        return intent
    }

    fun putArticleExtrasNoStack(
            intent: Intent,
            article: Article?,
            vender: Vender?,
            debugType: String?,
            articles: List<ArticlesNew>? = null
    ): Intent {
        return putArticleExtras(intent, article, vender, debugType, 0, articles)
    }

    fun putFeatureExtras(
            intent: Intent,
            feature: Feature?,
            vender: Vender?,
            untilStack: Int,
            articles: List<ArticlesNew>? = null
    ): Intent {
        intent.putExtra(AppResources.getString(R.string.key_feature), feature)
        intent.putExtra(AppResources.getString(R.string.key_vender), vender)
        if (articles != null) intent.putExtra(
                AppResources.getString(R.string.key_pager_articles),
                articles.toTypedArray()
        )
        // Unlike putArticleExtras, this writes no debug type.
        intent.putExtra(AppResources.getString(R.string.key_until_stack), untilStack)

        return intent
    }

    fun putFeatureExtrasNoStack(
            intent: Intent,
            feature: Feature?,
            vender: Vender?,
            articles: List<ArticlesNew>? = null
    ): Intent {
        return putFeatureExtras(intent, feature, vender, 0, articles)
    }

    fun putDebugType(intent: Intent, debugType: String?): Intent {
        intent.putExtra("debugType", debugType)
        return intent
    }

    fun isEmptyReport(notification: Notification?): Boolean {
        if (notification == null) return true

        // A null notification counts as empty. A non-null one counts as empty only when its type
        // is report and its message is null or empty: type report with message "" gives true, and
        // any other type gives false.
        return notification.type == "report" && TextUtils.isEmpty(notification.message)
    }
}
