package com.linecorp.livedoornews.app.main

import timber.log.Timber
import android.content.Intent
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.article.ArticleActivity
import com.linecorp.livedoornews.app.feature.FeatureActivity
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleIntents
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import org.jetbrains.anko.startActivity

internal class PushArticleSuccess(
    private val activity: MainActivity
) : (ArticleDetailContent) -> Unit {

    /**
     * If a feature exists, the feature screen opens. Otherwise the article becomes the activity's
     * content and is routed by vender: an excluded vender shows an error, blogos opens a web view,
     * and anything else opens the feature or article screen.
     */
    override fun invoke(content: ArticleDetailContent) {
        ArticleUtils.syncStatusFlg(content)
        if (content.getArticleUnder().getFeature() != null) {
            Timber.d("MainActivity data push getArticle call feature")
            activity.setFeature(content.getArticleUnder().getFeature())
            val intent = Intent(activity.applicationContext, FeatureActivity::class.java)
            ArticleIntents.putStackExtras(intent, activity.getArticleStack(), content.getArticleUnder().getVender())
            activity.startActivity(intent)
        } else {
            activity.setArticleContent(
                Articles(
                    ArticleUtils.toArticle(content.getArticleUnder().getArticle()),
                    content.getArticleUnder().getFeature(),
                    content.getArticleUnder().getVender(),
                    null,
                    null,
                    null,
                    "",
                    "",
                    0
                )
            )
            Timber.d("MainActivity data push getArticle call article vender: %s(%s)", content.getArticleUnder().getVender()?.name, content.getArticleUnder().getVender()?.id)
            Timber.d("MainActivity data push getArticle blacklist : %s", ArticleUtils.getExcludedVenderIds().toString())
            // Check if the Vender Id is the same as the Excluded Vender Id
            if (ArticleUtils.getExcludedVenderIds().filter { it == activity.getArticleContent()?.vender?.id }.isNotEmpty() && activity.getArticleContent()?.vender?.name != AppResources.getString(R.string.vender_blogos)) {
                MainActivity.showGetArticleError(activity)
                return
            }
            if (activity.getArticleContent()?.vender?.name == AppResources.getString(R.string.vender_blogos)) {
                // Blogos opens its share URL in a web view instead of ArticleActivity. History is
                // added only when an article is present.
                activity.startActivity<CommonWebViewActivity>("url" to activity.getArticleContent()?.article?.shareURL)
                activity.getArticleContent()?.article?.let {
                    ArticleStore.addHistory(it, activity.getArticleContent()?.vender, activity, activity.getArticleContent()?.debugType)
                }
            } else {
                Timber.d("MainActivity data push getArticle normal")
                // 通常記事用
                val intent = if (activity.getArticleContent()?.article?.vender?.code == "special" || activity.getArticleContent()?.feature != null) {
                    Intent(activity.applicationContext, FeatureActivity::class.java).putExtra(AppResources.getString(R.string.key_feature), activity.getArticleContent()?.feature)
                        .putExtra(AppResources.getString(R.string.key_vender), activity.getArticleContent()?.vender)
                } else {
                    Intent(activity.applicationContext, ArticleActivity::class.java).putExtra(AppResources.getString(R.string.key_article), activity.getArticleContent()?.article)
                        .putExtra(AppResources.getString(R.string.key_vender), activity.getArticleContent()?.vender)
                }.apply {
                    // The debug type is added to whichever intent was built.
                    ArticleIntents.putDebugType(this, activity.getArticleContent()?.debugType)
                }
                // A failed launch is only logged, and the log line after it still runs.
                try {
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Timber.d("MainActivity data push getArticle startContentActivity")
            }
        }
    }
}
