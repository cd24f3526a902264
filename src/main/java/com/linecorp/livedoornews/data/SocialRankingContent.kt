package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

/**
 * ソーシャルランキングの記事一覧
 */
data class SocialRankingContent(
    @Json(name = "articles")
    val articles: List<SocialRanking> = emptyList<SocialRanking>()
)
