/*
 * A one-method callback interface; implementers receive onPageSelected with no arguments.
 */
package com.linecorp.livedoornews.app.article_pager;

public interface ArticlePagerListener {
    void onPageSelected();
}
