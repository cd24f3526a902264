/*
 * Extends BaseHomeFragment with a final class in which each shown override throws
 * AbstractMethodError, so none of these members does any work here. Because the class is final, no
 * subclass can replace them, and any call to one of them ends in that error.
 */
package app.ui.layout;

import android.view.View;

import app.event.ArticleListEvent;
import app.event.ArticleUpdateEvent;
import app.event.MainViewEvent;
import app.event.ProgressEvent;
import app.home.BaseHomeFragment;
import app.news.ui.screen.home.top.HomeFragment;

import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Vender;

/**
 * Final subclass of BaseHomeFragment whose overrides all throw AbstractMethodError.
 */
public final class HomeLayoutBase extends BaseHomeFragment
{
    @Override
    protected View createContentView()
    {
        // Thrown on every call, with no message, before any view is created.
        throw new AbstractMethodError();
    }

    @Override
    protected void onFetch(HomeFragment.LoadType type)
    {
        throw new AbstractMethodError();
    }

    @Override
    protected void onRecommendEventDispatch(ArticleUpdateEvent articleUpdateEvent)
    {
        throw new AbstractMethodError();
    }

    @Override
    protected void onGeneralEvent(ArticleListEvent articleListEvent)
    {
        throw new AbstractMethodError();
    }

    @Override
    protected void onArticleEventDispatch(ProgressEvent progressEvent)
    {
        throw new AbstractMethodError();
    }

    @Override
    protected void onHomeEventDispatch(MainViewEvent mainViewEvent)
    {
        throw new AbstractMethodError();
    }

    @Override
    public void hideArticle(Article article, int position, int action)
    {
        throw new AbstractMethodError();
    }

    @Override
    public void sendArticleEvent(Article article, Vender vender, String viewName, int position)
    {
        // Like the other overrides, this throws without reading its arguments, so it fails even
        // when every argument is null.
        throw new AbstractMethodError();
    }
}
