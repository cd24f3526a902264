/*
 * Bundles an update kind with optional payloads: text, a single article, a feature, blog articles
 * and a notification, any of which may be null. Only the kind is checked. The payloads are stored
 * as given, so subscribers must null-check each getter before use.
 */
package app.event;

import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.BlogArticles;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.Notification;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ArticleUpdateEvent {
    @Nullable
    private Article article;
    @Nullable
    private BlogArticles articles;
    @Nullable
    private Feature feature;
    @NotNull
    private Kind event;
    @Nullable
    private Notification notification;
    @Nullable
    private String text;

    public enum Kind {
        ADD_TEXT
    }

    /**
     * Callers must keep the parameter order: kind, text, article, feature, blog articles,
     * notification. The blog articles end up in the articles field, which getArticles reads.
     */
    public ArticleUpdateEvent(@NotNull Kind event, @Nullable String text, @Nullable Article article, @Nullable Feature feature, @Nullable BlogArticles blogArticles, @Nullable Notification notification) {
        Intrinsics.checkNotNullParameter(event, "mEventType");
        this.event = event;
        this.text = text;
        this.article = article;
        this.feature = feature;
        this.articles = blogArticles;
        this.notification = notification;
    }

    // Default-argument bridge: bit 32 of the mask makes the notification null.
    public ArticleUpdateEvent(Kind kind, String text, Article article, Feature feature, BlogArticles blogArticles, Notification notification, int mask, DefaultConstructorMarker marker) {
        // Example: a mask of 32 gives 32 & 32 = 32, which is non-zero, so null is passed; a mask
        // of 0 keeps the given notification. Other mask bits leave the remaining arguments
        // untouched, and the marker argument is not used.
        this(kind, text, article, feature, blogArticles, (mask & 32) != 0 ? null : notification);
    }

    @Nullable
    public final Article getArticle() {
        return this.article;
    }

    @Nullable
    public final BlogArticles getArticles() {
        return this.articles;
    }

    @Nullable
    public final Feature getFeature() {
        return this.feature;
    }

    @NotNull
    public final Kind getEvent() {
        return this.event;
    }

    @Nullable
    public final Notification getNotification() {
        return this.notification;
    }

    @Nullable
    public final String getText() {
        return this.text;
    }
}
