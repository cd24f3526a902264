/*
 * Routes a notification's article detail to the right screen. A vender code equal to the feature
 * key triggers a feature fetch whose result goes to FeatureResultHandler. Code "special" opens
 * FeatureActivity with the bundled feature. Any other code builds an ArticleActivity or
 * FeatureActivity intent from the payload and starts it single-top, with the vender attached.
 */
package com.linecorp.livedoornews.app.notify

import android.content.Intent
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.httpGetFeature
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils

class ArticleDetailHandler(private val frg: NotifyFragment):
        Function1<ArticleDetailContent, Unit> {

    override fun invoke(it: ArticleDetailContent) {
        ArticleUtils.syncStatusFlg(it)
        var i: Intent? = null

        if (it.articleUnder.vender?.code == AppResources.getString(R.string.key_feature)) {
            // If there is no feature id, nothing is fetched or opened.
            val id = it.articleUnder.feature?.id ?: return

            frg.httpGetFeature(id, MainActivity.userId, FeatureResultHandler(frg))

        } else {
            // special is opened the same as feature.
            if (it.articleUnder.vender?.code == "special") {
                i = Intent(frg.context, FeatureActivity::class.java)
                i.putExtra(AppResources.getString(R.string.key_feature), it.articleUnder.feature)
            } else {
                if (it.articleUnder.article != null) {
                    i = Intent(frg.context, ArticleActivity::class.java)
                    i.putExtra(AppResources.getString(R.string.key_article),
                            ArticleUtils.toArticle(it.articleUnder.article!!))
                }
                // This is checked after the article branch, so when both an article and a feature
                // are present the feature screen wins.
                if (it.articleUnder.feature != null) {
                    i = Intent(frg.context, FeatureActivity::class.java)
                    i.putExtra(AppResources.getString(R.string.key_feature), it.articleUnder.feature)
                }
            }
            // The intent stays null when neither an article nor a feature exists, so nothing is
            // started.
            i?.let { intent ->
                try {
                    intent.putExtra(AppResources.getString(R.string.key_vender), it.articleUnder.vender)
                    // SINGLE_TOP reuses the target activity when it is already on top, instead of
                    // stacking another copy.
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    frg.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
