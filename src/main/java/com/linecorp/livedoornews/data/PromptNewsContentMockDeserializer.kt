/*
 * Implements Fuel's deserializer contract for PromptNewsContent but ignores the response body.
 * Each call builds a Moshi instance and parses one JSON document written into the code. Any
 * request wired to it therefore always yields the same notification and articles, whatever the
 * server returned.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

/**
 * This is the converter from json string to PromptNewsContent object.  This
 * is the implementation of Fuel's ResponseDeserializable interface.
 * The given content is ignored; fixed sample data is returned instead.
 */

class PromptNewsContentMockDeserializer : ResponseDeserializable<PromptNewsContent> {
    /**
     * Deserializes the fixed sample json into a PromptNewsContent using Moshi
     *
     */
    override fun deserialize(content: String): PromptNewsContent? {
        // KotlinJsonAdapterFactory lets Moshi build Kotlin classes by reflection, honouring @Json
        // names and constructor defaults. A new Moshi instance is built on every call, and nothing
        // is cached.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        // The adapter is looked up by plain class rather than a ParameterizedType because
        // PromptNewsContent is not generic. The literal nests a notification object and an
        // articles object holding vender, article, feature, short_title, registered_topic_time and
        // summaries. Because vender.image, article.image, thumbnail_url and feature are null, the
        // properties receiving them must be nullable or Moshi throws. A malformed literal would
        // also make fromJson throw rather than return null.
        return moshi.adapter(PromptNewsContent::class.java)
            .fromJson(
                "{\"notification\":" +
                        " {\"id\": 2423," +
                        "\"message\": \"　◇米男子ゴルフツアー　マスターズ　最終日（2021年4月12日　ジョージア州オーガスタ・ナショナルGC＝7475ヤード、パー72）\\n\\n　4打差の単独首位から出た松山英樹（29＝LEXUS）は4バーディー、5ボギーの73で回り通算10アンダーで1打差で逃げ切り、日本人男子初のメジャー制覇を達成した。アジア勢としてもマスターズ初優勝\"," +
                        "\"title\": \"松山英樹がマスターズ制覇 日本人初快挙\"," +
                        "\"type\": \"report\"," +
                        "\"article_id\": 20010540," +
                        "\"display_type\": \"article\"," +
                        "\"content_url\": \"https://api.news.example/web/notice/20010540\"," +
                        "\"image_url\": \"https://cdn.news.example/image/notification/3/b/3ba978f00645515a85e25d6aa424e4fb.jpg\"," +
                        "\"public_datetime\": \"2021-04-12T08:17:03+0900\"}," +
                        "\"articles\": {" +
                        "\"status_flg\": true," +
                        "\"vender\": {" +
                        "\"id\": 2133," +
                        "\"name\": \" XYZ -Sample Health Press-\"," +
                        "\"image\": null," +
                        "\"code\": \"teikyoumoto_real\"" +
                        "}," +
                        "\"article\": {" +
                        "\"id\": 20010540," +
                        "\"title\": \"かため枠長い提供元名\"," +
                        "\"public_datetime\": \"2021-04-02T15:21:25+0900\"," +
                        "\"thumbnail_url\": null," +
                        "\"image\": null," +
                        "\"content_url\": \"https://api.dev.news.example/web/article/detail/15512085\"," +
                        "\"category_id\": 801," +
                        "\"topics_category_id\": 60" +
                        "}," +
                        "\"feature\": null," +
                        "\"short_title\": \"かため枠長い提供元\"," +
                        "\"registered_topic_time\": \"2021-04-02T15:26:31+0900\"," +
                        "\"summaries\": [\"ざ\",\"ざ\",\"ざ\"]" +
                        "}" +
                        "        }")
    }
}
