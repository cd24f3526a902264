/*
 * Handles a successful recommended-blog fetch. It stores the content on the fragment, parses the
 * content's offset into the next page offset, clears the reload flag, and then lets the fragment
 * rebuild or extend its list for the captured load type. The order matters: handleFetchType reads
 * the stored content, and the next fetchBlogDetail reads the offset and flag.
 */
package app.home.ui;

import app.news.ui.screen.home.top.HomeFragment.LoadType;

import com.linecorp.livedoornews.data.RecommendBlogContent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class RecommendBlogSuccessHandler extends Lambda<Unit> implements Function1<RecommendBlogContent, Unit> {
    public final void onSuccess(@NotNull RecommendBlogContent blogContent) {
        RecommendBlogFragment.setBlogContent(fragment, blogContent);
        // Stays null when the offset is absent. Example: an offset of "40" becomes 40, while null
        // leaves null, which stops onPositionChanged from paging further.
        Integer nextOffset = null;
        try {
            RecommendBlogContent content = RecommendBlogFragment.getBlogContent(fragment);
            if (content != null) {
                String offset = content.getOffset();
                if (offset != null) {
                    nextOffset = Integer.parseInt(offset);
                }
            }
        } catch (NumberFormatException e) {
            // an unparsable offset means there is no next page
        }
        RecommendBlogFragment.setNextOffset(fragment, nextOffset);
        RecommendBlogFragment.setNeedsReload(fragment, false);
        RecommendBlogFragment.applyFetchRefresh(fragment, fetch);
    }

    public Unit invoke(RecommendBlogContent obj) {
        onSuccess(obj);

        return Unit.INSTANCE;
    }

    RecommendBlogSuccessHandler(RecommendBlogFragment fragment, LoadType fetch) {
        super(1);
        this.fragment = fragment;
        this.fetch = fetch;
    }
    final RecommendBlogFragment fragment;
    final LoadType fetch;
}
