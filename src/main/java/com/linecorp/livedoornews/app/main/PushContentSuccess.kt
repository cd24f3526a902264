package com.linecorp.livedoornews.app.main

import timber.log.Timber
import android.content.Intent
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.utils.ArticleIntents
import com.linecorp.livedoornews.utils.ArticleUtils

/** プッシュ記事取得成功時に特集画面または記事画面を開く。 */
internal class PushContentSuccess(
    private val activity: MainActivity,
    private val notificationId: Int,
    private val type: String
) : (ArticleDetailContent) -> Unit {

    override fun invoke(articleDetailContent: ArticleDetailContent) {
        ArticleUtils.syncStatusFlg(articleDetailContent)
        // On the feature branch, notificationId and type are not used.
        if (articleDetailContent.getArticleUnder().getFeature() != null) {
            activity.setFeature(articleDetailContent.getArticleUnder().getFeature())
            val intent = Intent(activity.applicationContext, FeatureActivity::class.java)
            ArticleIntents.putStackExtras(intent, activity.getArticleStack(), articleDetailContent.getArticleUnder().getVender())
            activity.startActivity(intent)
            Timber.d("data push startFeatureActivity(REPORT)")
        } else {
            // The content is stored before startContentActivity runs. Apart from the article,
            // feature and vender, its fields are left null, empty or 0.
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
            // notificationId fills both notificationId and id. For example, 42 with type "info"
            // gives notificationId=42, id=42, type="info".
            MainActivity.startContentActivity(
                activity,
                Notification(
                    notificationId = notificationId,
                    type = type,
                    id = notificationId
                )
            )
            Timber.d("data push startContentActivity(INFO || REPORT)")
        }
    }
}
