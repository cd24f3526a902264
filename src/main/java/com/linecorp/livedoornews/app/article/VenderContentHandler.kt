/*
 * Wraps ArticleActivity.handleVenderContent as a function value that takes VenderContent, so it
 * can be passed as a success callback.
 */
package com.linecorp.livedoornews.app.article

import com.linecorp.livedoornews.data.VenderContent

class VenderContentHandler(private val activity: ArticleActivity) : (VenderContent) -> Unit{
    override fun invoke(p1: VenderContent) {
        onVenderContent(p1)
    }

    private fun onVenderContent(content: VenderContent) {
        activity.handleVenderContent(content)
    }
}
