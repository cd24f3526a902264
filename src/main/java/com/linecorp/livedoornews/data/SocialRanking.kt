package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

/**
 * 人気ランキングモデル
 */
data class SocialRanking(
    var index: Int = 0,
    var rank: Int = 1,
    var type: Int = 0,
    @Json(name = "status_flg")
    var statusFlg: Boolean,
    @Json(name = "vender")
    var vender: Vender?,
    @Json(name = "article")
    var article: Article?,
    @Json(name = "feature")
    var feature: Feature?,

    @Json(name = "short_title")
    var shortTitle: String?,
    @Json(name = "twitter_share")
    var twitterShare: Int?,
    @Json(name = "pv_count")
    var pvCount: Int?,
    @Json(name = "new_rank_in_flg")
    var newRankInFlg: Boolean?,
    @Json(name = "rise_rank_flg")
    var riseRankFlg: Boolean?


)
