package app.home.feed.ui;

import app.home2.HomeFragment;

import com.github.kittinunf.fuel.core.FuelError;

import kotlin.Unit;
import kotlin.b0.c.Function1;
import kotlin.b0.d.Intrinsics;
import kotlin.b0.d.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Failure branch of a summary request. It passes the error on together with the loadType the
 * request was started with.
 */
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
        Intrinsics.f(err, "err");
        SummaryBlogFragment.onSummaryFetchFailed(fragment, err, loadType);
    }

    @Override
    public Object invoke(Object obj)
    {
        handle((FuelError) obj);
        return Unit.INSTANCE;
    }
}
