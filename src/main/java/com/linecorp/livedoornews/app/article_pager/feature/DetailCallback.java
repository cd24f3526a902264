/*
 * Applies the detail response for the page that fetchDetail opened, either confirming the article
 * is gone or building the page's topic and read-more lists. Content with its status flag set is
 * synced and passed, with its title, to confirmDelete. When no dialog is shown, the headline and
 * topics become moreItems and relatedList entries; the current article and duplicates are removed,
 * an ad row is appended, and the list goes to the UI and the topic adapter. A response with
 * neither usable content nor an error removes the article, and any error shows a snackbar.
 */
package com.linecorp.livedoornews.app.article_pager.feature;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui.feedback.SnackbarUtil;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.github.kittinunf.result.Result;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.article.ArticleAdapter;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.ArticleDetailContent;
import com.linecorp.livedoornews.data.ArticleReadMore;
import com.linecorp.livedoornews.data.ArticleUnder;
import com.linecorp.livedoornews.data.Articles;
import com.linecorp.livedoornews.data.ArticlesNew;
import com.linecorp.livedoornews.data.ArticlesUnder;
import com.linecorp.livedoornews.utils.ArticleStore;
import com.linecorp.livedoornews.utils.ArticleUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import timber.log.Timber;

import org.jetbrains.annotations.NotNull;

final class DetailCallback extends Lambda implements Function3 {
   final Article $article;
   final ArticlePagerFragment $fragment;

   @Override
   public Object invoke(Object request, Object response, Object result) {
      this.applyDetail((Request) request, (Response) response, (Result) result);
      return Unit.INSTANCE;
   }

   public final void applyDetail(@NotNull Request request, @NotNull Response response,
         @NotNull Result<ArticleDetailContent, FuelError> result) {
      ArticleDetailContent content = result.component1();
      FuelError error = result.component2();
      // Content whose status flag is false takes the removal branch below when there is no error.
      if (content != null && content.getArticleUnder().getStatusFlg()) {
         ArticleUtils.instance.syncStatusFlg(content);
         Timber.d("ArticleActivity fetchDetail content related size: obsolete");
         ArticlePagerFragment pager = this.$fragment;
         ArticleUnder title = content.getArticleUnder().getArticle();
         // confirmDelete returns true after showing the dialog and deleting; only a false result
         // goes on to build the lists.
         if (!ArticlePagerFragment.confirmDelete(pager, title != null ? title.getTitle() : null,
               ArticlePagerFragment.isLoaded(this.$fragment))) {
            // moreItems is cleared here, so a repeated response replaces the rows instead of
            // adding to them.
            ArticlePagerFragment.getMoreItems(this.$fragment).clear();
            if (!content.getHeadlines().isEmpty()) {
               // Only the first headline is used, and only when it is not excluded. It is marked
               // as read before it becomes a topic row.
               ArticlesUnder headline = (ArticlesUnder) content.getHeadlines().get(0);
               ArticleUtils.instance.syncUnderStatus(headline);
               if (!ArticleUtils.instance.isExcludedUnder(headline)) {
                  Articles topic = ArticleAdapter.Companion.fromArticlesUnder(headline);
                  ArticleUtils.instance.markAlreadyRead(topic);
                  ArticlePagerFragment.getMoreItems(this.$fragment).add(new ArticleAdapter.TopicItem(topic));
               }
            }

            Iterable topics = content.getTopics();
            ArticlePagerFragment fragment = this.$fragment;
            // index counts every topic, including excluded ones, so each stored index is the
            // position in the server list. If topic 0 is excluded, the first kept topic gets index
            // 1.
            int index = 0;
            for (Object item : topics) {
               ArticlesUnder topic = (ArticlesUnder) item;
               ArticleUtils.instance.syncUnderStatus(topic);
               if (!ArticleUtils.instance.isExcludedUnder(topic)) {
                  Articles newTopic = ArticleAdapter.Companion.fromArticlesUnder(topic);
                  ArticleUtils.instance.markAlreadyRead(newTopic);
                  ArticlePagerFragment.getMoreItems(fragment).add(new ArticleAdapter.TopicItem(newTopic));
                  List relatedList = ArticlePagerFragment.getRelatedList(fragment);
                  // Each kept topic is also stored as an ArticlesNew carrying its server index.
                  relatedList.add(new ArticlesNew(index, newTopic.getArticle(), newTopic.getFeature(),
                        newTopic.getVender(), Boolean.TRUE, newTopic.getShortTitle(), null, newTopic.getTopicTime(),
                        null, null, null, 0, newTopic.getDebugType()));
               }
               index++;
            }

            ArticlePagerFragment withoutSelf = this.$fragment;
            // Removes the page's own article by id and then the duplicates; each step replaces
            // moreItems with the list ArticleUtils returns.
            ArticlePagerFragment.setMoreItems(withoutSelf, ArticleUtils.instance.removeArticleById(
                  ArticlePagerFragment.getMoreItems(withoutSelf), this.$article.getId()));
            ArticlePagerFragment withoutDuplicates = this.$fragment;
            ArticlePagerFragment.setMoreItems(withoutDuplicates,
                  ArticleUtils.instance.removeDuplicateArticles(ArticlePagerFragment.getMoreItems(withoutDuplicates)));
            // Copies moreItems into a new list and appends an ad row, so the UI and the topic
            // adapter get the ad row while moreItems does not.
            List<ArticleAdapter.ListItem> items = new ArrayList<>();
            Iterator iterator = ArticlePagerFragment.getMoreItems(this.$fragment).iterator();
            while (iterator.hasNext()) {
               items.add((ArticleAdapter.ListItem) iterator.next());
            }

            items.add(new ArticleAdapter.GoogleAdTopicItem(Unit.INSTANCE));
            ArticlePagerFragment.getUi(this.$fragment).setTopicItems(items);
            ArticlePagerFragment.getTopicAdapter(this.$fragment).setItems(items);
            // Resets pendingList, not relatedList, to an empty list.
            ArticlePagerFragment.setRelatedList(this.$fragment, new ArrayList<>());
            // The read-more section is hidden first, and setMoreItems shows it again only when
            // there are rows to show.
            ArticlePagerFragment.getUi(this.$fragment).hideReadMore();
            ArticleReadMore readMore = content.getReadMore();
            if (readMore != null) {
               ArticlePagerFragment readMoreFragment = this.$fragment;
               ArrayList<ArticleAdapter.ListItem> articles = new ArrayList<>();
               // At most three valid articles are shown in the read-more section
               for (ArticlesNew an : readMore.getArticles()) {
                  // Invalid articles are skipped and at most three are taken, so five valid
                  // entries show only the first three.
                  if (ArticleUtils.instance.isValid(an) && articles.size() < 3) {
                     articles.add(new ArticleAdapter.MoreItem(ArticleAdapter.Companion.fromArticlesNew(an)));
                  }
               }

               if (!articles.isEmpty()) {
                  ArticlePageUI ui = ArticlePagerFragment.getUi(readMoreFragment);
                  String keyword = readMore.getKeyword();
                  // The heading keyword falls back to the theme, and then to an empty string.
                  if (keyword == null) {
                     keyword = readMore.getTheme();
                     if (keyword == null) {
                        keyword = "";
                     }
                  }
                  ui.setMoreItems(keyword, articles);
               }

               // The read-more adapter receives the list even when it is empty.
               readMoreFragment.getMoreAdapter().setItems(articles);
            }
         }
      } else if (error == null) {
         // Reached when the content is missing, or its status flag is false, and no error came
         // back.
         ArticleStore.INSTANCE.removeHistory(this.$article, this.$fragment.getPagerActivity());
         ArticlePagerFragment.showContentFor(this.$fragment);
         ArticlePagerFragment.deleteArticle(this.$fragment);
      }

      // Checked separately, so an error shows the snackbar whichever branch ran above.
      if (error != null) {
         ArticlePagerFragment fragment = this.$fragment;
         Timber.d("ArticleActivity fetchDetail error: %s", error.toString());
         error.printStackTrace();
         SnackbarUtil snackbar = SnackbarUtil.INSTANCE;
         CoordinatorLayout layout = ArticlePagerFragment.getUi(fragment).getCoordinatorLayout();
         String message = fragment.getPagerActivity().getString(R.string.error_fail_get_news_detail);
         snackbar.showSnackbar(layout, message);
      }
   }

   DetailCallback(Article article, ArticlePagerFragment fragment) {
      super(3);
      this.$article = article;
      this.$fragment = fragment;
   }
}
