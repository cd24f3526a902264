/*
 * Callbacks for a clicked feature or article; both take non-null values and must be implemented.
 */
package app.actiondialog;

import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Feature;

import org.jetbrains.annotations.NotNull;

public interface ArticleClickListener {
   void onFeatureClicked(@NotNull Feature feature);

   void onArticleClicked(@NotNull Article article);
}
