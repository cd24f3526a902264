/*
 * Success callback for a push detail fetch that holds the push fields it reports later. It syncs
 * status flags, then opens FeatureActivity when the content has a feature. Otherwise it stores the
 * article in MainActivity.articles and calls openArticle. On both paths it then sends a push
 * notification event through AnalyticsLogger with type, date, count, categoryId and source, where
 * a null date is passed on as is.
 */
package com.linecorp.livedoornews.app.main

import android.content.Intent
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
import java.util.Date

/** プッシュ記事詳細の取得成功時に画面を開き、イベントを記録する。 */
internal class PushDetailSuccess(
    private val activity: MainActivity,
    private val type: String,
    private val date: Date?,
    private val count: Int?,
    private val categoryId: Int?,
    private val source: String?
) : (ArticleDetailContent) -> Unit {

    override fun invoke(articleDetailContent: ArticleDetailContent) {
        ArticleUtils.syncStatusFlg(articleDetailContent)
        // A feature takes priority over any article in the same content.
        if (articleDetailContent.articleUnder.feature != null) {
            val intent = Intent(activity.applicationContext, FeatureActivity::class.java)
                .putExtra(AppResources.getString(R.string.key_feature), articleDetailContent.articleUnder.feature)
            intent.putExtra(AppResources.getString(R.string.key_vender), articleDetailContent.articleUnder.vender)
            activity.startActivity(intent)
        } else {
            // Set before the argument-less openArticle call; feature is null here, and the fields
            // after vender are left null, empty or 0.
            activity.articles = Articles(
                    ArticleUtils.toArticle(articleDetailContent.articleUnder.article),
                    articleDetailContent.articleUnder.feature,
                    articleDetailContent.articleUnder.vender,
                    null,
                    null,
                    null,
                    "",
                    "",
                    0
                )
            activity.openArticle()
        }
        // The tap event is logged after either branch, once per success: count (the article id)
        // as the notice id, categoryId (the campaign id) and source (the push title). A null
        // count becomes the string "null".
        AnalyticsLogger.EventTracker.sendPushNotification(type, date, count.toString(), null, null, null, categoryId, null, source, null, null, null, null)
    }
}
