/*
 * Routes a tapped push notification by its type: it opens the matching screen, logs the tap to
 * analytics, and for some types fetches an article with a result handler. Blog and
 * recommended-blog pushes are handled first and return early. Every other push first passes a
 * duplicate check against the id, type and send time cached from the last handled push. It then
 * overwrites that cache before the second routing step. PushDetailResultHandler splits a campaign
 * article fetch into separate success and failure handlers.
 */
package com.linecorp.livedoornews.app.main

import timber.log.Timber
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.digest.DigestActivity
import com.linecorp.livedoornews.app.recommendblog.RecommendBlogActivity
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticleDetailContent
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.data.httpGetArticle
import com.linecorp.livedoornews.utils.AnalyticsLogger.EventTracker
import com.linecorp.livedoornews.utils.AnalyticsLogger.ScreenEvents
import com.linecorp.livedoornews.utils.ApiConfig
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DownloadCache
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Date

/**
 * pushId is used for duplicate checking and, for info, report and recommended pushes, as a
 * possible article id; url is read only by the final fallback branch.
 */
internal suspend fun PushExtrasHandler(extras: Bundle, type: String?, context: MainActivity, pushId: String, url: String?) {
  // 前回のプッシュを保持
  val pushLatestId = DownloadCache.getEntry("latestpush") ?: "0"
  val pushLatestType = DownloadCache.getEntry("latestpushtype") ?: ""
  val pushLatestSendTime = DownloadCache.getEntry("latestsendtime") ?: ""
  // Type-specific fields sit in a nested bundle under "extras", while the blog url is read from
  // the outer bundle.
  val extraBundle = extras.getBundle("extras")

  // 送信日時
  val sendTime = extraBundle?.getString("send_time", null) ?: ""
  // プッシュのタイトル
  val pushTitle = extraBundle?.getString("title", null)

  Timber.d("data push get id: %s", pushLatestId)

  // Blog and recommended-blog pushes finish inside this when, so they skip both the duplicate
  // check and the shared tap analytics below.
  when (type) {
    "blog" -> {
      // ブログインタレストの記事
      if (extraBundle != null) {
        val pushBlogId = (extraBundle.getString("blog_id"))?.toIntOrNull()
        val pushBlogTitle = extraBundle.getString("blog_title")
        val pushArticleId = (extraBundle.getString("blog_article_id"))?.toIntOrNull()
        val pushArticleTitle = extraBundle.getString("blog_article_title")
        val pushUrl = extras.getString("url", "")
        val pushImageUrl = extraBundle.getString("image_url")

        // Shadows the outer string with a parsed Date; a blank or unparsable send time becomes
        // null instead of throwing.
        val sendTime = try {
          if (sendTime.isNotEmpty()) {
            SimpleDateFormat(AppResources.getString(R.string.notify_time_format)).parse(sendTime)
          } else {
            null
          }
        } catch (ex: Exception) {
          null
        }

        // The follow_blog event is sent before the fields are validated, so it is logged even when
        // no screen opens.
        EventTracker.sendPushNotification("follow_blog", sendTime, null, null, null, null, null, null, null, pushBlogId, pushBlogTitle, pushUrl, pushArticleTitle)

        // All four fields must be present and the url non-empty; a blog_id of "12a" fails
        // toIntOrNull and leads only to the debug log.
        if (pushBlogId != null && pushBlogTitle != null && pushArticleId != null && pushArticleTitle != null && pushUrl != "") {
          // ブログ記事確認
          context.selectTabWhenReady(1)
          context.startActivity<CommonWebViewActivity>(
              "url" to pushUrl,
              "webViewBlogId" to pushBlogId,
              "webViewBlogArticleId" to pushArticleId,
              "webViewBlogArticleTitle" to pushArticleTitle,
              "webViewBlogArticleImageUrl" to pushImageUrl
          )
          // 履歴に保存
          val article = Article(
              id = pushArticleId,
              title = pushArticleTitle,
              thumbURL = pushImageUrl,
              contentURL = pushUrl
          )
          val vender = Vender(pushBlogId, pushBlogTitle, null, null)
          // Builds a Vender from the blog id and title so the opened article is recorded in
          // history with its blog.
          ArticleStore.addHistory(article, vender, context, "")

        } else {
          Timber.d("data push blog is null")
        }
      }
      return
    }
    "recommendBlogMorning",
    "recommendBlogNoon",
    "recommendBlogNight" -> {
      // おすすめブログ
      context.startActivity(Intent(context, RecommendBlogActivity::class.java))

      val noticeTime = try {
        if (sendTime.isNotEmpty()) {
          SimpleDateFormat(AppResources.getString(R.string.notify_time_format)).parse(sendTime)
        } else {
          null
        }
      } catch (ex: Exception) {
        null
      }

      // The else arm cannot be reached, because this branch matches only the three recommended
      // types.
      val notifyType = when (type) {
        "recommendBlogMorning" -> AppResources.getString(R.string.notify_type_blog_morning)
        "recommendBlogNoon" -> AppResources.getString(R.string.notify_type_blog_noon)
        "recommendBlogNight" -> AppResources.getString(R.string.notify_type_blog_night)
        else -> ""
      }

      EventTracker.tapPushNotification(pushTitle, notifyType, noticeTime)
      ScreenEvents.trackRegularlyNotificationBlog()
      return
      }
    else -> {
      // プッシュの重複を除外
      if (pushLatestId == pushId && pushLatestType == type && pushLatestSendTime == sendTime) {
        Timber.d("data push exclude same id return")
        return
      }

      // Tested after the duplicate check and before caching, so a null type is never written to
      // the cache.
      if (type == null) {
        Timber.d("data push type is null")
        return
      }

      Timber.d("data push save LAST_PUSH : %s, %s, %s", pushId, type, sendTime)

      // Cached before routing, so a second delivery of the same push returns at the check above.
      DownloadCache.putString("latestpush", pushId)
      DownloadCache.putString("latestpushtype", type)
      DownloadCache.putString("latestsendtime", sendTime)
    }
  }


  // タップ解析
  val noticeTime = try {
    if (sendTime.isNotEmpty()) {
      SimpleDateFormat(AppResources.getString(R.string.notify_time_format)).parse(sendTime)
    } else {
      null
    }
  } catch (ex: Exception) {
    null
  }

  when (type) {
    "info", "report", "recommended" -> {
      // お知らせ
      val pushReportId = if (type == "report") { pushId } else { null }
      val pushInfoId = if (type == "report") { null } else { pushId }
      EventTracker.sendPushNotification(type, noticeTime, pushInfoId, pushReportId, null, null, null, null, pushTitle, null, null, null, null)

      context.selectTabWhenReady(3)

      // IDが記事IDなら記事を取得して開く
      val articleId = try {
        pushId.toInt()
      } catch (ex: NumberFormatException) {
        0
      }
      if (articleId > 0) {
        context.httpGetArticle(articleId, MainActivity.userId, PushResultHandler(context, articleId, type))
      } else {
        context.callNotificationInfo(type, null, null)
      }
    }
    "morning", "noon", "night", "hot_topic" -> {
      EventTracker.sendPushNotification(type, noticeTime, null, null, null, null, null, null, pushTitle, null, null, null, null)

      // プッシュタップでダイジェストへ遷移する
      context.startActivity(Intent(context, DigestActivity::class.java))
    }
    "keyword" -> {
      // キーワード
      if (extraBundle == null) return;

      val intent = Intent(context, DigestActivity::class.java)
      val keywordId = (extraBundle.getString("keyword_id"))?.toIntOrNull()
      val keyword = extraBundle.getString("keyword")

      if (keywordId != null && keyword != null) {
        EventTracker.sendPushNotification(type, noticeTime, null, null, keyword, keywordId, null, null, pushTitle, null, null, null, null)
        intent.putExtra("keyword", keyword)
        intent.putExtra("keyword_id", keywordId)
        context.startActivity(intent)
      }
    }
    "campaign" -> {
      // キャンペーン
      if (extraBundle == null) return;

      val campaignId = (extraBundle.getString("campaign_id"))?.toIntOrNull()
      val campaignUrl = extraBundle.getString("url", "")
      val displayType = extraBundle.getString("display_type", "")
      // Set only for the article and feature display types, which route through an article fetch
      // instead of opening a screen directly.
      var load = false

      when (displayType) {
        "webview" -> {
          // webview needs both a url and a campaign id, browser needs only a url, and an unknown
          // display_type does nothing.
          if (campaignUrl.isNotEmpty() && campaignId != null) {
            context.startActivity<CommonWebViewActivity>("url" to campaignUrl,
                "campaign_id" to campaignId.toString())
            EventTracker.sendPushNotification(type, noticeTime, null, null, null, null, campaignId, campaignUrl, pushTitle, null, null, null, null)
          }
        }
        "browser" -> {
          if (campaignUrl.isNotEmpty()) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(campaignUrl)))
            EventTracker.sendPushNotification(type, noticeTime, null, null, null, null, campaignId, campaignUrl, pushTitle, null, null, null, null)
          }
        }
        "article", "feature" -> {
          load = true
        }
      }

      // No event is sent on this path; noticeTime, campaignId and pushTitle are passed to the
      // result handler instead.
      if (load) {
        val articleId = (extraBundle.getString("article_id"))?.toIntOrNull()
        if (articleId != null) {
          context.httpGetArticle(articleId, MainActivity.userId, PushDetailResultHandler(context, type, noticeTime, articleId, campaignId, pushTitle))
        }
      }
      return
    }
    else -> {
      // このアプリのURLかどうか判定
      val callLivedoor = url == ApiConfig.getDomain()

      // Only an exact match with ApiConfig.getDomain() counts; a url with anything after the
      // domain falls through and opens in the web view.
      if (callLivedoor) {
        EventTracker.sendPushNotification(type, noticeTime, null, null, null, null, null, null, pushTitle, null, null, null, null)
        // ドメインのみの場合は画面を開かない
        Timber.d("push call domain only : %s", url)
        return
      }

      EventTracker.sendPushNotification(type, noticeTime, null, null, null, null, null, null, pushTitle, null, null, null, null)

      context.selectTabWhenReady(3)
      val intent = Intent(context, CommonWebViewActivity::class.java)
      intent.putExtra("url", url)
      intent.putExtra("type", type)
      context.startActivity(intent)

      return
    }
  }
}

// キャンペーン記事取得結果
internal class PushDetailResultHandler(private val activity: MainActivity,
                                       private val type: String,
                                       private val noticeTime: Date?,
                                       private val articleId: Int?,
                                       private val campaignId: Int?,
                                       private val pushTitle: String?):
    (Request, Response, Result<ArticleDetailContent, FuelError>) -> Unit {
  /**
   * Both calls run, but the Result library invokes only the callback that matches the outcome, so
   * exactly one of PushDetailSuccess or PushDetailFailure fires.
   */
  override fun invoke(p1: Request, p2: Response, p3: Result<ArticleDetailContent, FuelError>) {
    p3.success(PushDetailSuccess(activity, type, noticeTime, articleId, campaignId, pushTitle))
    p3.failure(PushDetailFailure)
  }
}
