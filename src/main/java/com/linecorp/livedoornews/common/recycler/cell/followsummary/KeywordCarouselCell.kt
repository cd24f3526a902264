/*
 * Builds a home-list cell with Anko that shows a keyword or blog title, a follow toggle and a
 * horizontal carousel of that item's articles. createView must run before bind, because it creates
 * the carousel adapter and fills the lateinit views that bind writes to. bind loads a
 * KeywordContent, drops not-interested articles and restores a horizontal offset. The cell then
 * tracks that offset in totalScrollX and reports it on the EventBus as a ScrollEvent when
 * scrolling settles. Event-bus subscriptions share one CompositeDisposable, which is refilled on
 * each bind and on window attach and cleared on detach.
 */
package com.linecorp.livedoornews.common.recycler.cell.followsummary

import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.home.common.HomeAdapter
import app.list.listener.BlogListener
import app.list.listener.FeatureArticleActions
import app.list.listener.KeywordListener
import app.article.outline.KeywordArticlesAdapter
import app.event.ArticleListEvent
import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.event.MainViewEvent

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.KeywordContent
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DisplayHelper

import io.reactivex.disposables.CompositeDisposable

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * The listeners are nullable. Without them, a follow click still flips the button label, but
 * nothing else is told about it.
 */
class KeywordCarouselCell(private val context: Context, private val carouselListener: FeatureArticleActions?, val keywordListener: KeywordListener?, val blogListener: BlogListener?) : AnkoComponent<Context> {

    lateinit var title: TextView
    lateinit var followButton: TextView
    lateinit var recycler: RecyclerView
    lateinit var layoutManager: LinearLayoutManager

    /**
     * Null until the first bind, and while it is null the follow click handler does nothing.
     */
    var content: KeywordContent? = null
        private set

    /**
     * The last scroll state the listener saw, so that the move to idle is reported once per
     * transition and not on repeated identical callbacks.
     */
    var scrollState: Int = 0
    /**
     * This field is what goes into every ScrollEvent. The scrollX parameter of bind shadows it,
     * and bind never assigns it.
     */
    var scrollX: Int = 0
    /**
     * Running sum of horizontal dx since the last reset. For example, a scroll of +120 then -40
     * leaves 80.
     */
    var totalScrollX: Int = 0

    private lateinit var carouselAdapter: KeywordArticlesAdapter
    private var disposables: CompositeDisposable? = null

    fun bind(item: KeywordContent, sectionIndex: Int, sectionCount: Int, scrollX: Int?) {
        this.content = item
        totalScrollX = 0

        // Runs on every bind. The existing container is cleared and kept, and a new one is
        // made only when none exists yet.
        subscribeEvents()

        // A blog with an id takes priority. If the keyword is null as well, the follow button
        // keeps whatever label the previous bind left.
        if (item.blog?.blogId != null) {
            title.text = item.blog?.title
            updateFollowButton(item.blog!!.isFollow)
        } else {
            title.text = item.keyword?.keyword
            item.keyword?.let { updateFollowButton(it.isFollow) }
        }

        val articleItems = ArrayList<KeywordArticlesAdapter.CarouselItem>()
        item.articles.forEach {
            // These three calls run on every article, including the ones the check below drops.
            ArticleUtils.instance.syncArticleStatus(it)
            ArticleUtils.instance.markArticleRead(it)
            ArticleUtils.instance.markNotInterestedNew(it)
            // A null flag counts as false, so an article is dropped only when its article or its
            // feature is explicitly marked not interested.
            if (!(it.article?.isNotInterested ?: false || it.feature?.isNotInterested ?: false)) {
                articleItems.add(KeywordArticlesAdapter.ArticleItem(it))
            }
        }

        carouselAdapter.sectionIndex = sectionIndex
        carouselAdapter.sectionCount = sectionCount
        // sectionIndex and sectionCount are set before updateItems, so the adapter already has
        // them when it gets the new items.
        carouselAdapter.updateItems(articleItems)

        recycler.scrollToPosition(0)
        // restore the previous horizontal offset once the list has been laid out
        recycler.postDelayed({
            // For example, scrollX = 300 scrolls up to 300 px, however far the content allows. The
            // resulting onScrolled callbacks add the consumed amount back into totalScrollX, which
            // bind has just reset to 0.
            recycler.scrollBy(scrollX ?: 0, 0)
        }, 0)
    }

    private fun subscribeEvents() {
        // clear() removes the old subscriptions but keeps the container usable, unlike dispose().
        // Repeated binds and attaches therefore never stack duplicate handlers.
        disposables?.let {
            it.clear()
        }

        if (disposables == null) {
            disposables = CompositeDisposable()
        }

        disposables?.add(EventBus.ofType(ArticleUpdateEvent::class.java)
            .serialize()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { e -> Timber.d("rx event bus error : %s", e.message) }
            .subscribe { event ->
                Timber.d("ViscumEvent HomeRankingCarousel event: %s", event.event)
                // Only ADD_TEXT updates are applied. The whole carousel is redrawn instead of a
                // single item.
                if (event.event == ArticleUpdateEvent.Kind.ADD_TEXT) {
                    try {
                        carouselAdapter.onItemUpdated(event)
                        carouselAdapter.notifyDataSetChanged()
                    } catch (e: java.lang.Exception) {
                        Timber.d("fail ui change %s", e.message)
                    }
                }
            }
        )

        disposables?.add(EventBus.ofType(MainViewEvent::class.java)
            .serialize()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { e -> Timber.d("rx event bus error : %s", e.message) }
            .subscribe { event ->
                Timber.d("HomeEvent HomeRankingCarousel event: %s", event.event)
                // A pull refresh or an adapter refresh puts the carousel back at its start and
                // reports an offset of 0. That way a stored offset does not restore an old
                // position.
                if (event.event == MainViewEvent.Kind.PULL_REFRESH || event.event == MainViewEvent.Kind.REFRESH_ADAPTOR) {
                    recycler.scrollToPosition(0)
                    totalScrollX = 0
                    EventBus.post(HomeAdapter.ScrollEvent(HomeAdapter.ScrollEvent.ScrollType.SCROLLED_X, scrollX, 0))
                }
            }
        )

        disposables?.add(EventBus.ofType(ArticleListEvent::class.java)
            .serialize()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { e -> Timber.d("rx event bus error : %s", e.message) }
            .subscribe { event ->
                Timber.d("HistoryEvent HomeRankingCarousel event: %s", event.event)
                // A history add marks the matching carousel items as read.
                if (event.event == ArticleListEvent.Kind.ADD) {
                    carouselAdapter.markAlreadyRead(event, true)
                    carouselAdapter.notifyDataSetChanged()
                }
            }
        )
    }

    /**
     * A followed item shows the unfollow label in the article-source colour, and an unfollowed
     * item shows the follow label in blue.
     */
    fun updateFollowButton(isFollow: Boolean) {
        if (isFollow) {
            followButton.text = "フォロー解除"
            followButton.textColorResource = R.color.ldnArticleSource
        } else {
            followButton.text = "フォローする"
            followButton.textColorResource = R.color.ldnBlue
        }
    }

    override fun createView(ui: AnkoContext<Context>): RelativeLayout {
        // The adapter is created before the views, because the recyclerView block below assigns it
        // and bind uses it.
        carouselAdapter = KeywordArticlesAdapter(context, carouselListener)
        return with(ui) {
            relativeLayout {
                // Subscriptions follow the window: they are rebuilt on attach and cleared on
                // detach, so a detached cell ignores bus events.
                addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) = subscribeEvents()
                    override fun onViewDetachedFromWindow(v: View) { disposables?.clear() }
                })
                verticalLayout {
                    backgroundResource = R.color.ldnWhite

                    linearLayout {
                        padding = DisplayHelper.converter.dpToPx(16)

                        title = textView {
                            textColorResource = R.color.ldnTextDark
                            typeface = Typeface.DEFAULT_BOLD
                            textSize = DisplayHelper.converter.toTextSize(16f)
                            maxLines = 1
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(width = 0, height = wrapContent) {
                            weight = 1f
                        }

                        followButton = textView {
                            textColorResource = R.color.ldnArticleSource
                            textSize = DisplayHelper.converter.toTextSize(14f)
                            text = "フォロー解除"

                            // The handler does not change isFollow itself. Each listener therefore
                            // gets the flag as it was before the click, while the label shows the
                            // flipped state.
                            onClick {
                                content?.let { c ->
                                    c.keyword?.let { k ->
                                        k.keywordId?.let {
                                            updateFollowButton(!k.isFollow)
                                            keywordListener?.onKeywordNotifyChanged(k, k.isFollow)
                                        }
                                    }
                                    // If both the keyword and the blog have ids, both branches
                                    // run, and the blog's label is the one that remains.
                                    c.blog?.let { b ->
                                        b.blogId?.let { i ->
                                            updateFollowButton(!b.isFollow)
                                            blogListener?.onBlogFollowed(b, b.isFollow)
                                        }
                                    }
                                }
                            }
                        }.lparams(width = wrapContent, height = wrapContent) {
                            gravity = Gravity.END
                        }
                    }.lparams(width = matchParent, height = wrapContent)

                    recycler = recyclerView {
                        // The horizontal manager is also kept in a field so that code outside the
                        // view builder can reach it.
                        this@KeywordCarouselCell.layoutManager = LinearLayoutManager(ui.ctx)
                        this@KeywordCarouselCell.layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        layoutManager = this@KeywordCarouselCell.layoutManager

                        adapter = carouselAdapter
                        addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrollStateChanged(recyclerView: RecyclerView, nextState: Int) {
                                super.onScrollStateChanged(recyclerView, nextState)
                                // Duplicate state callbacks are ignored. Only a real change to
                                // idle posts the accumulated offset.
                                if (this@KeywordCarouselCell.scrollState != nextState) {
                                    this@KeywordCarouselCell.scrollState = nextState
                                    if (nextState == RecyclerView.SCROLL_STATE_IDLE) {
                                        EventBus.post(HomeAdapter.ScrollEvent(HomeAdapter.ScrollEvent.ScrollType.SCROLLED_X, this@KeywordCarouselCell.scrollX, totalScrollX))
                                    }
                                }
                            }

                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                super.onScrolled(recyclerView, dx, dy)
                                // Both user drags and programmatic scrollBy calls add their dx
                                // here.
                                totalScrollX += dx
                            }
                        })
                    }.lparams(width = matchParent, height = wrapContent) {
                        width = matchParent
                    }
                }.lparams(width = matchParent, height = wrapContent)
            }
        }
    }
}
