/*
 * Success callback for a push content fetch, built by PushResultHandler with a notification id and
 * type. It syncs status flags, then either opens FeatureActivity with the feature and vender, or
 * stores the article in MainActivity.articles. In the second case it calls openArticle with a
 * Notification made from the id and type. Only the article path passes the notification on; the
 * feature path drops both values.
 */
package com.linecorp.livedoornews.app.main

import timber.log.Timber
import android.content.Intent
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils

/** プッシュ記事取得成功時に特集画面または記事画面を開く。 */
internal class PushContentSuccess(
    private val activity: MainActivity,
    private val notificationId: Int,
    private val type: String
) : (ArticleDetailContent) -> Unit {

    override fun invoke(articleDetailContent: ArticleDetailContent) {
        ArticleUtils.syncStatusFlg(articleDetailContent)
        // A feature takes priority, so content that carries both a feature and an article opens
        // only the feature screen.
        if (articleDetailContent.articleUnder.feature != null) {
            // The application context only names the component here; the activity itself starts
            // the intent.
            val intent = Intent(activity.applicationContext, FeatureActivity::class.java)
                .putExtra(AppResources.getString(R.string.key_feature), articleDetailContent.articleUnder.feature)
            intent.putExtra(AppResources.getString(R.string.key_vender), articleDetailContent.articleUnder.vender)
            activity.startActivity(intent)
            Timber.d("data push startFeatureActivity(REPORT)")
        } else {
            // The content is stored before openArticle runs. Apart from the article,
            // feature and vender, its fields are left null, empty or 0.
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
            // notificationId becomes the notification's id. For example, 42 with type "info"
            // gives id=42, type="info".
            activity.openArticle(
                Notification(
                    type = type,
                    id = notificationId
                )
            )
            Timber.d("data push startContentActivity(INFO || REPORT)")
        }
    }
}
