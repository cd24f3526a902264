package com.linecorp.livedoornews.app.main

import android.content.Intent
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.ArticleIntents
import com.linecorp.livedoornews.utils.ArticleUtils
import java.util.Date

/** プッシュ記事詳細の取得成功時に画面を開き、イベントを記録する。 */
internal class PushDetailSuccess(
    private val activity: MainActivity,
    private val type: String,
    private val date: Date,
    private val count: Int?,
    private val categoryId: Int?,
    private val source: String
) : (ArticleDetailContent) -> Unit {

    override fun invoke(articleDetailContent: ArticleDetailContent) {
        ArticleUtils.syncStatusFlg(articleDetailContent)
        // A feature takes priority over the article and opens the feature screen with the current
        // article stack.
        if (articleDetailContent.getArticleUnder().getFeature() != null) {
            activity.setFeature(articleDetailContent.getArticleUnder().getFeature())
            val intent = Intent(activity.applicationContext, FeatureActivity::class.java)
            ArticleIntents.putStackExtras(intent, activity.getArticleStack(), articleDetailContent.getArticleUnder().getVender())
            activity.startActivity(intent)
        } else {
            activity.setArticleContent(
                Articles(
                    ArticleUtils.toArticle(articleDetailContent.getArticleUnder().getArticle()),
                    articleDetailContent.getArticleUnder().getFeature(),
                    articleDetailContent.getArticleUnder().getVender(),
                    null,
                    null,
                    null,
                    "",
                    "",
                    0
                )
            )
            activity.loadArticle()
        }
        // The tap event is logged after either branch, once per success. Arguments are matched by
        // name: date goes to xPath, count to impressionId, categoryId to pos, and source to
        // target. A null count becomes the string "null".
        AnalyticsLogger.EventTracker.logDetailTap(
            type = type,
            xPath = date,
            impressionId = count.toString(),
            pos = categoryId,
            target = source
        )
    }
}
