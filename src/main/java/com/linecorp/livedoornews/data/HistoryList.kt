/*
 * Holds one history entry that mixes vendor fields, article fields and an optional feature series.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

/**
 * Most keys fall back to defaults when missing, and article_type becomes "article". featureSeries
 * has no default and becomes null. article_public_datetime is non-null with no default, so an
 * entry without it fails to decode.
 */
data class HistoryList(
  @Json(name = "type")  var  type: String? ="",
  @Json(name = "vender_id")  var  vender_id: Int? =0,
  @Json(name = "vender_name")  var  vender_name: String? ="",
  @Json(name = "vender_image")  var  vender_image: String? =null,
  @Json(name = "article_type")  var  article_type: String? ="article",
  @Json(name = "article_public_datetime")  var  article_public_datetime: String,
  @Json(name = "article_id")  var  article_id: Int? =0,
  @Json(name = "article_title")  var  article_title: String? ="",
  @Json(name = "thumbnail_url")  var  thumbnailUrl: String? ="",
  @Json(name = "content_url")  var  contentUrl: String? ="",
  @Json(name = "feature_series")  var  featureSeries: FeatureSeries?,
  @Json(name = "article_image")  var  articleImage: Image? =null
)
