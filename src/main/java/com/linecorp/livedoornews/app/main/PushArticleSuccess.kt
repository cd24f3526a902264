/*
 * Success callback for a push article fetch that routes the content to a screen. It syncs status
 * flags and opens FeatureActivity when there is a feature. Otherwise it stores the article in
 * MainActivity.articles and reads it back for the remaining checks. Excluded venders get the
 * delete-article dialog. The vender named by vender_blogos opens the share URL in
 * CommonWebViewActivity and adds a history entry. Anything else opens FeatureActivity or
 * ArticleActivity with the debug type attached.
 */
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

    override fun invoke(content: ArticleDetailContent) {
        ArticleUtils.syncStatusFlg(content)
        if (content.articleUnder.feature != null) {
            Timber.d("MainActivity data push getArticle call feature")
            val intent = Intent(activity.applicationContext, FeatureActivity::class.java)
                .putExtra(AppResources.getString(R.string.key_feature), content.articleUnder.feature)
            intent.putExtra(AppResources.getString(R.string.key_vender), content.articleUnder.vender)
            activity.startActivity(intent)
        } else {
            // The later checks read activity.articles rather than content, so this assignment must
            // come first; the fields after vender are left null, empty or 0.
            activity.articles = Articles(
                    ArticleUtils.toArticle(content.articleUnder.article),
                    content.articleUnder.feature,
                    content.articleUnder.vender,
                    null,
                    null,
                    null,
                    "",
                    "",
                    0
                )
            Timber.d("MainActivity data push getArticle call article vender: %s(%s)", content.articleUnder.vender?.name, content.articleUnder.vender?.id)
            Timber.d("MainActivity data push getArticle blacklist : %s", ArticleUtils.excludedVenderIds.toString())
            // Check if the Vender Id is the same as the Excluded Vender Id
            if (ArticleUtils.excludedVenderIds.filter { it == activity.articles?.vender?.id }.isNotEmpty() && activity.articles?.vender?.name != AppResources.getString(R.string.vender_blogos)) {
                activity.showDeleteArticleDialog()
                return
            }
            if (activity.articles?.vender?.name == AppResources.getString(R.string.vender_blogos)) {
                activity.startActivity<CommonWebViewActivity>("url" to activity.articles?.article?.shareURL)
                // History is recorded only on this web-view branch, after the activity is started,
                // and only when an article exists.
                activity.articles?.article?.let {
                    ArticleStore.addHistory(it, activity.articles?.vender, activity, activity.articles?.debugType)
                }
            } else {
                Timber.d("MainActivity data push getArticle normal")
                // 通常記事用
                val intent = if (activity.articles?.article?.vender?.code == "special" || activity.articles?.feature != null) {
                    // activity.articles.feature was set from a null feature above, so here the
                    // converted article's vender code "special" is what selects this branch.
                    Intent(activity.applicationContext, FeatureActivity::class.java).putExtra(AppResources.getString(R.string.key_feature), activity.articles?.feature)
                        .putExtra(AppResources.getString(R.string.key_vender), activity.articles?.vender)
                } else {
                    Intent(activity.applicationContext, ArticleActivity::class.java).putExtra(AppResources.getString(R.string.key_article), activity.articles?.article)
                        .putExtra(AppResources.getString(R.string.key_vender), activity.articles?.vender)
                }.apply {
                    // The debug type from articles is copied onto whichever intent was built.
                    ArticleIntents.putDebugType(this, activity.articles?.debugType)
                }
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
