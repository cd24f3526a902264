/*
 * Supplies a Fuel response deserializer that throws away whatever body it receives and instead
 * parses a fixed JSON sample into KeywordContents. Fuel passes the body text to deserialize. That
 * method builds a Moshi instance with Kotlin reflection support and decodes the embedded literal
 * through the same KeywordContents model that KeywordContentsItemsDeserializer uses for real
 * responses. The sample holds two keyword groups that share keyword id 12345. The first group has
 * four articles and the second has two. Article 15517659 appears several times, and the sample
 * ends with an offset of 10.
 */
package com.linecorp.livedoornews.data

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi

/**
 * Can replace KeywordContentsItemsDeserializer wherever a ResponseDeserializable<KeywordContents>
 * is expected, because both implement the same interface and return the same type. Swapping them
 * changes only where the JSON comes from, not how it is decoded. Any change to the model classes
 * therefore affects both, and this sample has to be kept in step with those classes.
 */
class KeywordContentMockDeserializer : ResponseDeserializable<KeywordContents> {
    // Ignores the response body and always returns the fixed sample data below.
    override fun deserialize(content: String): KeywordContents? {
        // A new Moshi is built on every call. KotlinJsonAdapterFactory reads Kotlin constructor
        // metadata and honours @Json names, the way KeywordContents maps contents and offset. A
        // JSON null reaching a non-nullable Kotlin property makes fromJson throw JsonDataException
        // rather than return. The sample sends null for the vender image, feature and summaries,
        // so the matching model properties must stay nullable for this mock to parse. By default
        // Moshi skips keys the model does not declare, so extra keys in the sample are ignored
        // silently.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        // The literal is a raw triple-quoted string, so backslashes are not escapes, but a dollar
        // sign would start a Kotlin string template. Any edit must keep the text valid JSON that
        // fits the model. A parse failure surfaces as an exception thrown out of deserialize, not
        // as a null result. fromJson returns null only when the top-level JSON value is itself
        // null, so for this object literal the result is non-null.
        return moshi.adapter(KeywordContents::class.java).fromJson(
            """{
     "contents": [
        {
            "keyword": {
                "keyword_id": 12345,
                "keyword": "新型コロナ"
            },
            "articles": [
                {
                    "status_flg": true,
                    "vender": {
                        "id": 2195,
                        "name": "iza（イザ！）",
                        "image": null,
                        "code": "iza"
                    },
                    "article": {
                        "id": 15517661,
                        "title": "サラリーマン川柳ベスト１０発表　コロナネタ多い中、「５爺」推すネット民多し　女性目線の少なさ嘆く声も",
                        "public_datetime": "2021-05-27T15:13:38+0900",
                        "thumbnail_url": "http://images.example/news/image/1/0/10319_2195_6b7e05563e3a8a4bccb6fe0f1c5db3a7.jpg",
                        "image": {
                            "url": "http://images.example/news/image/1/0/10319_2195_6b7e05563e3a8a4bccb6fe0f1c5db3a7.jpg",
                            "caption": "第一生命保険が２７日発表した「第３４回サラリーマン川柳コンクール」の人気投票結果"
                        },
                        "content_url": "https://api.example/web/article/detail/15517661",
                        "category_id": 4,
                        "topics_category_id": 40
                    },
                    "feature": null,
                    "short_title": "1サラリーマン川柳",
                    "rewrite_title_long": "サラリーマン川柳ベスト１０発表　コロナネタ多い中、「５爺」推すネット民多し　女性目線の少なさ嘆く声も",
                    "registered_topic_time": "2021-05-27T15:13:38+0900",
                    "summaries": null
                },
                {
                    "status_flg": true,
                    "vender": {
                        "id": 2195,
                        "name": "iza（イザ！）",
                        "image": null,
                        "code": "iza"
                    },
                    "article": {
                        "id": 15517659,
                        "title": "ジョイマン消えた？高木晋哉の活動が話題　企業アカウントも共感 ",
                        "public_datetime": "2021-05-27T14:12:08+0900",
                        "thumbnail_url": "http://images.example/news/image/cloudinary/b/9/b966c_2195_3348b58fc4ca58c528ad5c53c45b0d31-a.jpg",
                        "image": {
                            "url": "http://images.example/news/image/b/9/b966c_2195_3348b58fc4ca58c528ad5c53c45b0d31.jpg",
                            "caption": "ジョイマン池谷和志（右）、高木晋哉"
                        },
                        "content_url": "https://api.example/web/article/detail/15517659",
                        "category_id": 10,
                        "topics_category_id": 40
                    },
                    "feature": null,
                    "short_title": "6ジョイマン",
                    "rewrite_title_long": "ジョイマン消えた？高木晋哉の活動が話題　企業アカウントも共感 ",
                    "registered_topic_time": "2021-05-27T14:12:08+0900",
                    "summaries": null
                },
                {
                    "status_flg": true,
                    "vender": {
                        "id": 2195,
                        "name": "iza（イザ！）",
                        "image": null,
                        "code": "iza"
                    },
                    "article": {
                        "id": 15517659,
                        "title": "ジョイマン消えた？高木晋哉の活動が話題　企業アカウントも共感 ",
                        "public_datetime": "2021-05-27T14:12:08+0900",
                        "thumbnail_url": "http://images.example/news/image/cloudinary/b/9/b966c_2195_3348b58fc4ca58c528ad5c53c45b0d31-a.jpg",
                        "image": {
                            "url": "http://images.example/news/image/b/9/b966c_2195_3348b58fc4ca58c528ad5c53c45b0d31.jpg",
                            "caption": "ジョイマン池谷和志（右）、高木晋哉"
                        },
                        "content_url": "https://api.example/web/article/detail/15517659",
                        "category_id": 10,
                        "topics_category_id": 40
                    },
                    "feature": null,
                    "short_title": "6ジョイマン",
                    "rewrite_title_long": "ジョイマン消えた？高木晋哉の活動が話題　企業アカウントも共感 ",
                    "registered_topic_time": "2021-05-27T14:12:08+0900",
                    "summaries": null
                },
                {
                    "status_flg": true,
                    "vender": {
                        "id": 2195,
                        "name": "iza（イザ！）",
                        "image": null,
                        "code": "iza"
                    },
                    "article": {
                        "id": 15517659,
                        "title": "ジョイマン消えた？高木晋哉の活動が話題　企業アカウントも共感 ",
                        "public_datetime": "2021-05-27T14:12:08+0900",
                        "thumbnail_url": "http://images.example/news/image/cloudinary/b/9/b966c_2195_3348b58fc4ca58c528ad5c53c45b0d31-a.jpg",
                        "image": {
                            "url": "http://images.example/news/image/b/9/b966c_2195_3348b58fc4ca58c528ad5c53c45b0d31.jpg",
                            "caption": "ジョイマン池谷和志（右）、高木晋哉"
                        },
                        "content_url": "https://api.example/web/article/detail/15517659",
                        "category_id": 10,
                        "topics_category_id": 40
                    },
                    "feature": null,
                    "short_title": "6ジョイマン",
                    "rewrite_title_long": "ジョイマン消えた？高木晋哉の活動が話題　企業アカウントも共感 ",
                    "registered_topic_time": "2021-05-27T14:12:08+0900",
                    "summaries": null
                }
            ]
        },
        {
            "keyword": {
                "keyword_id": 12345,
                "keyword": "新型コロナ"
            },
            "articles": [
                {
                    "status_flg": true,
                    "vender": {
                        "id": 2195,
                        "name": "iza（イザ！）",
                        "image": null,
                        "code": "iza"
                    },
                    "article": {
                        "id": 15517661,
                        "title": "サラリーマン川柳ベスト１０発表　コロナネタ多い中、「５爺」推すネット民多し　女性目線の少なさ嘆く声も",
                        "public_datetime": "2021-05-27T15:13:38+0900",
                        "thumbnail_url": "http://images.example/news/image/1/0/10319_2195_6b7e05563e3a8a4bccb6fe0f1c5db3a7.jpg",
                        "image": {
                            "url": "http://images.example/news/image/1/0/10319_2195_6b7e05563e3a8a4bccb6fe0f1c5db3a7.jpg",
                            "caption": "第一生命保険が２７日発表した「第３４回サラリーマン川柳コンクール」の人気投票結果"
                        },
                        "content_url": "https://api.example/web/article/detail/15517661",
                        "category_id": 4,
                        "topics_category_id": 40
                    },
                    "feature": null,
                    "short_title": "1サラリーマン川柳",
                    "rewrite_title_long": "サラリーマン川柳ベスト１０発表　コロナネタ多い中、「５爺」推すネット民多し　女性目線の少なさ嘆く声も",
                    "registered_topic_time": "2021-05-27T15:13:38+0900",
                    "summaries": null
                },
                {
                    "status_flg": true,
                    "vender": {
                        "id": 2195,
                        "name": "iza（イザ！）",
                        "image": null,
                        "code": "iza"
                    },
                    "article": {
                        "id": 15517659,
                        "title": "ジョイマン消えた？高木晋哉の活動が話題　企業アカウントも共感 ",
                        "public_datetime": "2021-05-27T14:12:08+0900",
                        "thumbnail_url": "http://images.example/news/image/cloudinary/b/9/b966c_2195_3348b58fc4ca58c528ad5c53c45b0d31-a.jpg",
                        "image": {
                            "url": "http://images.example/news/image/b/9/b966c_2195_3348b58fc4ca58c528ad5c53c45b0d31.jpg",
                            "caption": "ジョイマン池谷和志（右）、高木晋哉"
                        },
                        "content_url": "https://api.example/web/article/detail/15517659",
                        "category_id": 10,
                        "topics_category_id": 40
                    },
                    "feature": null,
                    "short_title": "6ジョイマン",
                    "rewrite_title_long": "ジョイマン消えた？高木晋哉の活動が話題　企業アカウントも共感 ",
                    "registered_topic_time": "2021-05-27T14:12:08+0900",
                    "summaries": null
                }
            ]
        }
    ],
    "offset": 10
}"""
        )
    }

}
