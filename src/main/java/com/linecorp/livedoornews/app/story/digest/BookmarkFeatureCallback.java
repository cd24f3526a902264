/*
 * Keeps one feature's bookmark flag in step with a list of saved entries. When called as a Kotlin
 * function, it copies the flag from each entry whose feature has the same id onto the wrapped
 * feature's status. An empty list clears the flag.
 */
package com.linecorp.livedoornews.app.story.digest;

import com.linecorp.livedoornews.data.Articles;
import com.linecorp.livedoornews.data.Feature;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class BookmarkFeatureCallback extends Lambda implements Function1 {
    final Feature feature;

    BookmarkFeatureCallback(Feature feature) {
        super(1);
        this.feature = feature;
    }

    public final void syncBookmarks(@NotNull List<Articles> articles) {
        if (!articles.isEmpty()) {
            Feature target = this.feature;
            Iterator<Articles> iterator = articles.iterator();

            while (iterator.hasNext()) {
                Articles item = iterator.next();
                Feature itemFeature = item.getFeature();
                // With duplicate ids the last match wins. Neither status is checked for null here,
                // so both the wrapped feature and the matching one must carry a status.
                if (itemFeature != null && itemFeature.getId() == target.getId()) {
                    target.getStatus().setBookmarked(item.getFeature().getStatus().isBookmarked());
                }
            }
        } else {
            this.feature.getStatus().setBookmarked(false);
        }

    }

    /**
     * The argument is cast to a List without a check, and the result is always Unit.
     */
    @Override
    public Object invoke(Object value) {
        this.syncBookmarks((List) value);
        return Unit.INSTANCE;
    }
}
