/*
 * Saves the selected indexes by replacing ArticleUtils.excludedVenderIds with a new mutable copy
 * of the list.
 */
package com.linecorp.livedoornews.app.main

import com.linecorp.livedoornews.utils.ArticleUtils

/**
 * 選択したベンダーを教える
 */
internal object SelectedIndexesSaver : (List<Int>) -> Unit {
    override fun invoke(selectedIndexes: List<Int>) {
        ArticleUtils.excludedVenderIds = selectedIndexes.toMutableList()
    }
}
