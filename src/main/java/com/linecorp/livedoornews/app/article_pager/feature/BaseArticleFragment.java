package com.linecorp.livedoornews.app.article_pager.feature;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.linecorp.livedoornews.app.article_pager.ArticlePagerActivity;
import com.linecorp.livedoornews.app.article_pager.ArticlePagerListener;
import com.linecorp.livedoornews.data.ArticlesNew;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for article pages in the pager. Position and the visibility flag are set from outside, and
 * the view cache is emptied whenever the view is destroyed.
 */
public abstract class BaseArticleFragment extends Fragment implements ArticlePagerListener {
    private int position;
    private boolean pageVisible;
    @NotNull
    public Map<Integer, View> viewCache;
    @NotNull
    private ArticlePagerActivity pagerActivity;

    public BaseArticleFragment(@NotNull ArticlePagerActivity activity) {
        viewCache = new LinkedHashMap<>();
        pagerActivity = activity;
    }

    /**
     * For the fragment manager, which recreates a page on rotation or process restore; the host
     * is taken in onAttach and the page from the host when the view is built.
     */
    public BaseArticleFragment() {
        viewCache = new LinkedHashMap<>();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        pagerActivity = (ArticlePagerActivity) context;
    }

    /**
     * The host's page at this fragment's "arg_position". The host fills its page list in its
     * onCreate, after a recreated fragment is attached, so call this no earlier than the view.
     */
    @NotNull
    protected final ArticlesNew getHostPage() {
        return pagerActivity.getPageList().get(requireArguments().getInt("arg_position"));
    }

    public final boolean isPageVisible() {
        return pageVisible;
    }

    public abstract void onPositionChanged(int pos);

    public final void setPageVisible(boolean pageVisible) {
        this.pageVisible = pageVisible;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public void clearViews() {
        viewCache.clear();
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This runs before the superclass creates a view, so getArticles must not depend on this
        // fragment's views. A recreated view pushes the articles again.
        pagerActivity.setArticles(getArticles());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping cached views here keeps them from outliving the destroyed hierarchy.
        clearViews();
    }

    @NotNull
    public abstract ArticlesNew getArticles();

    @NotNull
    public final ArticlePagerActivity getPagerActivity() {
        return pagerActivity;
    }

    public final int getPosition() {
        return position;
    }
}
