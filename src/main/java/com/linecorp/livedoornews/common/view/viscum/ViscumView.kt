/*
 * Updates a target TextView when an ArticleUpdateEvent of kind ADD_TEXT refers to an item this
 * view holds. While the view is attached, it subscribes to the event bus on the main thread, and
 * detaching clears that subscription. For each event, the stored notification, article, feature
 * and blog article are compared by id with those in the event. A match replaces the stored item
 * and takes its title. The title, passed with the event text through
 * TextUtility.instance.prependTextIfMissing, becomes the TextView's text.
 */
package com.linecorp.livedoornews.common.view.viscum

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import android.content.Context
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import app.event.ArticleUpdateEvent
import app.event.EventBus
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.BlogArticles
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.utils.TextUtility
import timber.log.Timber
import org.jetbrains.anko.verticalLayout

class ViscumView : LinearLayout {

    var targetTextView: TextView? = null
    var article: Article? = null
    var feature: Feature? = null
    var blogArticle: BlogArticles? = null
    var notification: Notification? = null
    constructor(context: Context?) : super(context) {
        verticalLayout {
        }
    }

    private var disposables: CompositeDisposable? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clearing first drops any earlier subscription, so a repeated attach leaves only one
        // active handler.
        disposables?.clear()
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        // serialize delivers emissions from several threads one at a time, and observeOn moves
        // handling to the main thread, where the TextView may be changed.
        disposables?.add(EventBus.ofType(ArticleUpdateEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { logEventBusError(it) }
                .subscribe { onBusEvent(it) }
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposables?.clear()
    }

    companion object {

        private fun logEventBusError(e: Throwable) {
            Timber.d("rx event bus error : %s", e.message)
        }

        /**
         * As an extension function inside the companion, it reads and writes the view's fields
         * through this.
         */
        private fun ViscumView.onBusEvent(event: ArticleUpdateEvent) {
            try {
                if (event.event != ArticleUpdateEvent.Kind.ADD_TEXT) {
                    return
                }
                // When several branches match, the last one checked wins, so a blog article title
                // overrides the earlier ones.
                var title: String? = null

                event.notification?.let { notification ->
                    if (this.notification == null || this.notification?.id != 0) {
                        if (this.notification?.id == notification.id) {
                            Timber.d("ViscumView add notification title: %s(%s)", notification.title, notification.id)
                            // A null notification title leaves title null, so the text is skipped
                            // unless a later branch matches.
                            title = notification.title
                            this.notification = event.notification
                        }
                    }
                }
                event.article?.let { article ->
                    if (this.article == null || this.article?.id != 0) {
                        if (this.article?.id == article.id) {
                            Timber.d("ViscumView add article title: %s(%s)", article.title, article.id)
                            // A null title becomes an empty string, which the isEmpty check below
                            // treats like no match.
                            title = article.title ?: ""
                            this.article = event.article
                        }
                    }
                }
                event.feature?.let { feature ->
                    if (this.feature == null || this.feature?.id != 0) {
                        if (this.feature?.id == feature.id) {
                            Timber.d("ViscumView add feature title: %s(%s)", feature.title, feature.id)
                            title = feature.title ?: ""
                            this.feature = event.feature
                        }
                    }
                }
                event.articles?.let { article ->
                    if (this.blogArticle == null || this.blogArticle?.id != 0) {
                        if (this.blogArticle?.id == article.id) {
                            Timber.d("ViscumView add article title: %s(%s)", article.title, article.id)
                            title = article.title ?: ""
                            this.blogArticle = event.articles
                        }
                    }
                }
                // isEmpty is true for null and for an empty string, so the view changes only for a
                // non-empty title. Example: stored article id 5 and event article id 5 titled X
                // with text Y give the result of prependTextIfMissing(X, Y).
                if (!TextUtils.isEmpty(title)) {
                    Timber.d("ViscumView call title: %s str: %s", title, event.text ?: "")
                    targetTextView?.text = title?.let {
                        TextUtility.instance.prependTextIfMissing(it,
                                event.text ?: ""
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception while matching or setting the text is logged and dropped, so it
                // does not reach the subscription.
                Timber.d("fail ViscumView ui change %s", e.message)
            }
        }
    }
}
