package app.category

import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.utils.ArticleUtils
import timber.log.Timber

/**
 * 最終処理ブロック
 * 履歴にArticlesを追加
 */
internal object ArticleHistoryAdder : (List<Articles>) -> Unit {

    override fun invoke(list: List<Articles>) {
        // An empty list leaves the history untouched.
        if (list.isNotEmpty()) {
            // Only indices 0 to 9 of the reversed list are added, so at most ten items per call.
            list.reversed().forEachIndexed { index, articles ->
                // 10件のみに絞り込み
                if (index < 10) {
                    ArticleUtils.instance.articles.add(articles)
                    Timber.d(
                        "category endProcessing latest history add : %s (%s)",
                        articles.article?.id ?: articles.feature?.id,
                        articles.article?.title ?: articles.feature?.title
                    )
                }
            }
        }
    }
}
