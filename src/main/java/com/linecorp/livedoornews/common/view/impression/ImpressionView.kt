/*
 * A LinearLayout that records an impression once its content has stayed on screen for one second
 * while scrolling is idle. On attach it starts a one-shot Timer and subscribes to ScrollStateEvent
 * on the main thread. IDLE and matching RESTART events start the countdown, and SCROLL or FLING
 * coming from IDLE cancel it. When the task fires, it checks visibleList against the current
 * screen, and on the home screen against the selected channel and keyword, before passing it to
 * ImpressionTracker.helper.addImpression. Detaching cancels the timer and disposes the
 * subscription. Creating and cancelling the timer share lock.
 */
package com.linecorp.livedoornews.common.view.impression

import timber.log.Timber
import android.content.Context
import android.widget.LinearLayout

import app.home.BaseHomeFragment
import app.home.HomePagerFragment
import app.event.EventBus
import app.event.ScrollStateEvent

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.BlogArticles
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.utils.AppResources

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.Timer
import java.util.TimerTask

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.linearLayout

/**
 * Impressionを測る対象のLayout
 */
class ImpressionView constructor(context: Context?) : LinearLayout(context) {

    /**
     * Non-null means a countdown is pending or has already fired. A fired timer stays here, so
     * startCountUp adds nothing until cancelTimer clears the field.
     */
    @Volatile
    private var timer: Timer? = null
    /**
     * article, feature and blogArticle are read in that order to pick the sourceId that permits a
     * countdown.
     */
    var article: Article? = null
    var feature: Feature? = null
    var blogArticle: BlogArticles? = null
    var screen: String? = null
    var debugType: String? = null
    private var disposables: CompositeDisposable? = null
    /**
     * The impression that is recorded. Its articleId is compared with the screen name, its
     * channelId with the selected tab name and its sourceId with the keyword id.
     */
    var visibleList: ArticleImpression? = null
    /**
     * Holds the previous event kind. SCROLL and FLING cancel the timer only when the state before
     * them was IDLE.
     */
    private var scrollState = ScrollStateEvent.Kind.IDLE
    private val lock = Any()

    init {
        AnkoContext.createDelegate(this).apply {
            linearLayout {

            }
        }
    }

    /**
     * スクロールの状態に応じてTimerをキャンセル
     * synchronizedでタイマーの排他制御をかけつつ実行
     */
    private fun cancelTimer() {
        synchronized(lock) {
            // Timer.cancel drops the scheduled task. Nulling the field lets the next startCountUp
            // create a new timer.
            if (timer != null) {
                timer?.cancel()
                timer = null
            }
        }
    }

    /**
     * [ImpressionView]の所定のエラーポイントが起きたときに実行される
     * @param throwable 例外
     */
    private fun logRxError(throwable: Throwable) {
        Timber.d("ImpressionView rx event bus error : %s", throwable.message)
    }

    /**
     * [ScrollStateEvent]に合わせてUIに変更を加える
     * @param event スクロール状態の変化
     */
    private fun handleScrollEvent(event: ScrollStateEvent) {
        try {
            //スクロールが停止した時にTimerを動かす
            if (event.event === ScrollStateEvent.Kind.IDLE) {
                // IDLE does not cancel first, so a timer that is still pending or has already
                // fired is kept as it is.
                startCountUp()
            } else if (event.event === ScrollStateEvent.Kind.RESTART) {
                // Only views on the current screen restart. The cancel is needed because
                // startCountUp never replaces a non-null timer.
                if (screen == ImpressionTracker.helper.nowScreen) {
                    cancelTimer()
                    startCountUp()
                }
            } else if (event.event === ScrollStateEvent.Kind.FLING) {
                if (scrollState === ScrollStateEvent.Kind.IDLE) {
                    cancelTimer()
                }
            } else if (event.event === ScrollStateEvent.Kind.SCROLL) {
                if (scrollState === ScrollStateEvent.Kind.IDLE) {
                    cancelTimer()
                }
            }

            // A null kind throws here and is caught below, which leaves scrollState unchanged.
            scrollState = event.event!!
        } catch (ex: Exception) {
            Timber.d("ImpressionView fail ImpressionView ui change %s", ex.message)
            return
        }

    }

    /**
     * Timerを起動する
     * [ScrollStateEvent.Kind]が[ScrollStateEvent.Kind.IDLE]の間しかTimerを走らせないようにしたい
     */
    private fun startCountUp() {
        if (ImpressionTracker.helper.nowScreen == "recommend_channels") {
            return
        }

        val sourceId: Int

        // On the notification screen the id is 0 and ignored. Elsewhere, if article, feature and
        // blogArticle are all null, no timer starts.
        sourceId = if (ImpressionTracker.helper.nowScreen == "notification") {
            // 通知の場合はsourceIdは無視する
            0
        } else {
            if (article != null) {
                article!!.id
            } else if (feature != null) {
                feature!!.id
            } else {
                blogArticle?.id ?: return
            }
        }
        synchronized(lock) {
            // 通知の場合はsourceIdは無視
            if (sourceId != 0 || ImpressionTracker.helper.nowScreen == "notification") {
                if (timer == null) {
                    try {
                        // The timer runs once, 1000 ms after scheduling, on its own non-daemon
                        // thread.
                        timer = Timer("CountUp", false)
                        timer?.schedule(object : TimerTask() {
                            override fun run() {
                                //指定のRecyclerViewの位置に来たら実行する
                                if (visibleList == null) {
                                    return
                                }
                                if (ImpressionTracker.helper.nowScreen != visibleList?.articleId) {
                                    return
                                }

                                val nowScrn = ImpressionTracker.helper.nowScreen
                                if (nowScrn == AppResources.getString(R.string.ts_click_screen_home)) {
                                    //ホーム画面、キーワード画面はHomePagerを経由してカウントする。
                                    try {
                                        // On the home screen, the name of the selected pager tab
                                        // must equal visibleList.channelId.
                                        val currentChannelIdName =
                                            BaseHomeFragment.companion.getScreenNameAt(HomePagerFragment.selectedPosition)

                                        if (currentChannelIdName == AppResources.getString(R.string.screen_name_keyword)) {
                                            if (visibleList?.channelId != currentChannelIdName) {
                                                return
                                            }

                                            var isSameKeyword = false
                                            if (visibleList != null) {
                                                val keywordId = visibleList!!.sourceId
                                                val labelKeywordId =
                                                    HomePagerFragment.sortLabels[HomePagerFragment.selectedPosition].keywordId
                                                // For example, a visibleList sourceId of 5 matches
                                                // only when the selected sort label's keywordId is
                                                // also 5. A null sourceId never matches.
                                                isSameKeyword = keywordId != null && keywordId == labelKeywordId
                                            }

                                            if (isSameKeyword) {
                                                val articleImpression = visibleList ?: return
                                                ImpressionTracker.helper.addImpression(articleImpression)
                                            } else {
                                                return
                                            }

                                        } else {
                                            if (visibleList?.channelId != currentChannelIdName) {
                                                return
                                            }
                                            val articleImpression = visibleList ?: return
                                            ImpressionTracker.helper.addImpression(articleImpression)
                                        }

                                    } catch (e: Exception) {
                                        // Any exception here, such as an out-of-range sortLabels
                                        // index, is printed and the impression is skipped.
                                        e.printStackTrace()
                                    }

                                } else {
                                    // Other screens record the impression without any channel or
                                    // keyword check.
                                    val articleImpression = visibleList ?: return
                                    ImpressionTracker.helper.addImpression(articleImpression)
                                }
                            }
                        }, 1000)//1秒

                    } catch (ex: Exception) {

                    }

                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Starting on attach lets views already in place count without waiting for a scroll event.
        startCountUp()

        disposables?.dispose()
        // 破棄済みのCompositeDisposableには追加できないため作り直す
        if (disposables == null || disposables?.isDisposed == true) {
            disposables = CompositeDisposable()
        }
        // serialize and observeOn deliver events one at a time on the main thread, where
        // handleScrollEvent updates scrollState.
        disposables?.add(EventBus.ofType(ScrollStateEvent::class.java)
            .serialize()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(::logRxError)
            .subscribe(::handleScrollEvent))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling keeps a detached view from recording later. onAttachedToWindow re-subscribes
        // with a fresh CompositeDisposable.
        cancelTimer()
        disposables?.dispose()
    }
}
