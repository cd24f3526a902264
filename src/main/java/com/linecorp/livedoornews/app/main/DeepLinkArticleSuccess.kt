/*
 * Success callback for a deep-link article fetch: syncs status flags, then opens FeatureActivity
 * when the content has a feature. Otherwise it stores the article in MainActivity.articles and
 * lets MainActivity open it.
 */
package com.linecorp.livedoornews.app.main

import timber.log.Timber
import android.content.Intent
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils

internal class DeepLinkArticleSuccess(
    private val activity: MainActivity
) : (ArticleDetailContent) -> Unit {

    override fun invoke(articleDetailContent: ArticleDetailContent) {
        ArticleUtils.syncStatusFlg(articleDetailContent)
        Timber.d("data deepLink httpGetArticle success")
        // A feature wins over any article in the same content, and the vender goes along as an
        // extra.
        if (articleDetailContent.articleUnder.feature != null) {
            val intent = Intent(activity.applicationContext, FeatureActivity::class.java)
                .putExtra(AppResources.getString(R.string.key_feature), articleDetailContent.articleUnder.feature)
            intent.putExtra(AppResources.getString(R.string.key_vender), articleDetailContent.articleUnder.vender)
            activity.startActivity(intent)
        } else {
            // This must be set before openArticle, which is called with no arguments. Feature is
            // always null here, and the fields after vender are left null, empty or 0.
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
    }
}
