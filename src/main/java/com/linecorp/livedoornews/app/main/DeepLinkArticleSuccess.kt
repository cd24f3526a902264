package com.linecorp.livedoornews.app.main

import timber.log.Timber
import android.content.Intent
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.utils.ArticleIntents
import com.linecorp.livedoornews.utils.ArticleUtils

internal class DeepLinkArticleSuccess(
    private val activity: MainActivity
) : (ArticleDetailContent) -> Unit {

    /**
     * A feature takes priority and opens the feature screen with the current article stack.
     * Otherwise the article becomes the activity's content.
     */
    override fun invoke(articleDetailContent: ArticleDetailContent) {
        ArticleUtils.syncStatusFlg(articleDetailContent)
        Timber.d("data deepLink httpGetArticle success")
        if (articleDetailContent.getArticleUnder().getFeature() != null) {
            activity.setFeature(articleDetailContent.getArticleUnder().getFeature())
            val intent = Intent(activity.applicationContext, FeatureActivity::class.java)
            ArticleIntents.putStackExtras(intent, activity.getArticleStack(), articleDetailContent.getArticleUnder().getVender())
            activity.startActivity(intent)
        } else {
            // Only the article, feature and vender come from the response. The other fields are
            // left null, empty or 0. The content is set before loadArticle runs.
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
    }
}
