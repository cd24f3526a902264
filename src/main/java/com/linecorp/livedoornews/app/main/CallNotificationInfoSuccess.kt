/*
 * Success callback that syncs status flags on the fetched content and starts FeatureActivity or
 * ArticleActivity from MainActivity. The screen depends on the vender code and on which of article
 * and feature are non-null. Any intent that gets built also carries the vender and the single-top
 * flag, and a failed launch only prints its exception.
 */
package com.linecorp.livedoornews.app.main

import timber.log.Timber
import android.content.Intent
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils

/** callNotificationInfo 成功時に記事または特集画面を開く。 */
internal class CallNotificationInfoSuccess(
    private val activity: MainActivity
) : (ArticleDetailContent) -> Unit {

    override fun invoke(content: ArticleDetailContent) {
        Timber.d("callNotificationInfo success")

        ArticleUtils.syncStatusFlg(content)

        val vender = content.articleUnder.vender

        var intent: Intent? = null
        // A vender code of "special" always builds the FeatureActivity intent, even when feature
        // is null.
        if (vender?.code == "special") {
            intent = Intent(activity, FeatureActivity::class.java)
            intent.putExtra(AppResources.getString(R.string.key_feature), content.articleUnder.feature)
        } else {
            if (content.articleUnder.article != null) {
                intent = Intent(activity, ArticleActivity::class.java)
                intent.putExtra(AppResources.getString(R.string.key_article), ArticleUtils.toArticle(content.articleUnder.article))
            }
            // This check runs after the article check, so when both are set the feature intent
            // replaces the article one. When neither is set, intent stays null and nothing opens.
            if (content.articleUnder.feature != null) {
                intent = Intent(activity, FeatureActivity::class.java)
                intent.putExtra(AppResources.getString(R.string.key_feature), content.articleUnder.feature)
            }
        }
        if (intent != null) {
            try {
                intent.putExtra(AppResources.getString(R.string.key_vender), content.articleUnder.vender)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
