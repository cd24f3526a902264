/*
 * Page of keyword and blog article groups, with separate nullable keyword and blog offsets.
 */
package com.linecorp.livedoornews.data

import com.squareup.moshi.Json

data class KeywordAndBlogArticleContent (
  @Json(name = "contents")var contents: List<KeywordAndBlogArticles>,
  @Json(name = "keyword_offset")var keywordOffset: Int?,
  @Json(name = "blog_offset")var blogOffset: Int?
)
