package com.linecorp.livedoornews.common.recycler.cell

/** The article row of the outline lists, under the name their adapter uses */
typealias ArticleOutlineCell = ArticleOutlineCellUI
