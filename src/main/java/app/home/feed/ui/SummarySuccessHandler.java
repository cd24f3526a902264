/*
 * Callback for the success branch of the summary request; it keeps the fragment and load type from
 * the request and, when invoked, passes the parsed list on.
 */
package app.home.feed.ui;

import app.news.ui.screen.home.top.HomeFragment;

import com.linecorp.livedoornews.data.SummaryListContent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class SummarySuccessHandler extends Lambda implements Function1
{
    final SummaryBlogFragment fragment;
    final HomeFragment.LoadType loadType;

    SummarySuccessHandler(SummaryBlogFragment fragment, HomeFragment.LoadType loadType)
    {
        super(1);
        this.fragment = fragment;
        this.loadType = loadType;
    }

    public final void handle(@NotNull SummaryListContent summaryListContent)
    {
        Intrinsics.checkNotNullParameter(summaryListContent, "summaryListContent");
        // The list is stored before onSummaryFetched runs, because appendSummaries reads it from
        // the fragment.
        SummaryBlogFragment.setSummaryList(fragment, summaryListContent);
        SummaryBlogFragment.onSummaryFetched(fragment, loadType);
    }

    @Override
    public Object invoke(Object obj)
    {
        handle((SummaryListContent) obj);
        return Unit.INSTANCE;
    }
}
