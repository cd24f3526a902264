/*
 * Callback for the failure branch of the summary request; it holds the fragment and load type
 * captured when the request is sent, and passes the error on to
 * SummaryBlogFragment.onSummaryFetchFailed.
 */
package app.home.feed.ui;

import app.news.ui.screen.home.top.HomeFragment;

import com.github.kittinunf.fuel.core.FuelError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class SummaryFailureHandler extends Lambda implements Function1
{
    final SummaryBlogFragment fragment;
    final HomeFragment.LoadType loadType;

    SummaryFailureHandler(SummaryBlogFragment fragment, HomeFragment.LoadType loadType)
    {
        super(1);
        this.fragment = fragment;
        this.loadType = loadType;
    }

    public final void handle(@NotNull FuelError err)
    {
        Intrinsics.checkNotNullParameter(err, "err");
        SummaryBlogFragment.onSummaryFetchFailed(fragment, err, loadType);
    }

    @Override
    public Object invoke(Object obj)
    {
        handle((FuelError) obj);
        return Unit.INSTANCE;
    }
}
