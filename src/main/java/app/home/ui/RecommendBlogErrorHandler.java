/*
 * Turns a failed recommended-blog fetch into the fragment's failure path: invoke forwards the
 * error, along with the fragment and load type captured at construction, to
 * RecommendBlogFragment.onFetchError.
 */
package app.home.ui;

import app.news.ui.screen.home.top.HomeFragment.LoadType;

import com.github.kittinunf.fuel.core.FuelError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class RecommendBlogErrorHandler extends Lambda<Unit> implements Function1<FuelError, Unit> {
    public final void onError(@NotNull FuelError err) {
        RecommendBlogFragment.onFetchError(fragment, err, fetch);
    }

    public Unit invoke(FuelError obj) {
        onError(obj);

        return Unit.INSTANCE;
    }

    RecommendBlogErrorHandler(RecommendBlogFragment fragment, LoadType fetch) {
        // The 1 passed up is the lambda's arity, one argument.
        super(1);
        this.fragment = fragment;
        this.fetch = fetch;
    }
    final RecommendBlogFragment fragment;
    final LoadType fetch;
}
