/*
 * Shows a story as a horizontally swiped sequence of pages: the story's own page first, then one
 * page per valid article, with ad pages (PositionItem) mixed in unless preview mode is on.
 * onCreate must read the story, preview flag and first-time preference before setupUI, because
 * setupUI uses all three to build pageItems. pageItems is shared with StoryPagerAdapter, which
 * reads it directly. currentPosition is updated only when the pager settles. goToNextPage,
 * goToPreviousPage and the close logging read it, and moving past either end closes the activity.
 */
package com.linecorp.livedoornews.app.story

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.event.ProgressEvent
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.base.LDNSubActivity
import com.linecorp.livedoornews.app.main.LivedoorNews
import com.linecorp.livedoornews.app.story.StoryPagerAdapter.ArticleItem
import com.linecorp.livedoornews.app.story.StoryPagerAdapter.PageItem
import com.linecorp.livedoornews.app.story.StoryPagerAdapter.PositionItem
import com.linecorp.livedoornews.app.story.StoryPagerAdapter.StoryItem
import com.linecorp.livedoornews.app.story.digest.AdPageUI
import com.linecorp.livedoornews.app.story.digest.BaseStoryFragment
import com.linecorp.livedoornews.app.story.digest.StoryAdFragment2
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Story
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.PreferenceUtils
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.support.v4.onPageChangeListener

/**
 * ストーリーページ
 */
class StoryActivity : LDNSubActivity() {

    /**
     * Both are assigned only in setupUI, so they stay unset when onCreate returns early for lack
     * of extras.
     */
    lateinit var adapter: StoryPagerAdapter
    lateinit var ui: StoryUI

    var story: Story? = null
        private set

    /**
     * Index of the page the pager last settled on. Only the idle-state callback changes it, and it
     * is also the position used to fetch the previous page's fragment.
     */
    private var currentPosition = 0

    /**
     * When true, no PositionItem ad pages are inserted.
     */
    private var previewMode = false

    /**
     * StoryPagerAdapter reads this list directly for its count and its fragments, so entries must
     * not change without going through adapter.setItems.
     */
    val pageItems: MutableList<PageItem> = mutableListOf()

    /**
     * Defaults to true until a story screen writes false to the preference.
     */
    private var showFirstTime = true

    /**
     * Appends one trailing ad item chosen by the bucket the final list size falls in. For example,
     * size 5 gives PositionItem(6), and every size above 18 gives PositionItem(21).
     */
    private fun addAdSpacers(adapterSize: Int) {

        when {
            adapterSize <= 2 -> pageItems += PositionItem(2)
            adapterSize > 2 && adapterSize <= 6 -> pageItems += PositionItem(6)
            adapterSize > 6 && adapterSize <= 10 -> pageItems += PositionItem(10)
            adapterSize > 10 && adapterSize <= 14 -> pageItems += PositionItem(14)
            adapterSize > 14 && adapterSize <= 18 -> pageItems += PositionItem(18)
            adapterSize > 18 && adapterSize < 21 -> pageItems += PositionItem(21)
            else -> pageItems += PositionItem(21)
        }
    }


    private fun setupUI() {
        adapter = StoryPagerAdapter(this, supportFragmentManager)

        ui = StoryUI()
        ui.setStory(story)
        ui.setContentView(this)

        ui.viewPager.adapter = adapter
        // Keeps up to 11 pages on each side of the current one attached.
        ui.viewPager.offscreenPageLimit = 11
        ui.attachPagerToIndicator()

        ui.closeButton.onClick {
            // Logs whether the story was closed while still on its first page.
            AnalyticsLogger.EventTracker.logStoryClose(currentPosition == 0)
            onBackPressed()
        }

        story?.let {
            pageItems.add(StoryItem(it))

            for (articleNew in it.articles) {

                // Invalid articles get no page, so pager positions and story.articles indexes can
                // differ.
                if (!ArticleUtils.isValid(articleNew)) continue

                // Thresholds are checked before each article is added. With three valid articles
                // the list becomes [story, A1], then ad(2) is inserted before A2, then A3 follows.
                // Each insert moves the size off the next threshold, so at most one check fires
                // per article.
                if (!previewMode && pageItems.size == 2) pageItems += PositionItem(2)
                if (!previewMode && pageItems.size == 6) pageItems += PositionItem(6)
                if (!previewMode && pageItems.size == 10) pageItems += PositionItem(10)
                if (!previewMode && pageItems.size == 14) pageItems += PositionItem(14)
                if (!previewMode && pageItems.size == 18) pageItems += PositionItem(18)


                pageItems.add(ArticleItem(articleNew))

            }
            // With no valid articles (size 1) no trailing ad is added. In the three-article case
            // the size is 5, so PositionItem(6) goes last.
            if (!previewMode && pageItems.size > 1) {
                addAdSpacers(pageItems.size)
            }

        }

        adapter.setItems(pageItems)


        // Page bookkeeping runs only once scrolling comes to rest, not on every partial swipe.
        ui.viewPager.onPageChangeListener {
            onPageScrollStateChanged { state ->

                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // instantiateItem hands back the fragment already held for a position when
                    // there is one, so these are the live pages.
                    val nextPage = adapter.instantiateItem(ui.viewPager, ui.viewPager.currentItem) as BaseStoryFragment
                    val prevPage = adapter.instantiateItem(ui.viewPager, currentPosition) as BaseStoryFragment
                    // A changed pageId is a real page change. Moving back stops the old page's
                    // timer, moving forward calls its onSwipeLeft, and the new page is marked
                    // read. A drag that settled on the same page restarts that page's timer.
                    if (nextPage.pageId != currentPosition) {
                        if (nextPage.pageId < currentPosition) {
                            prevPage.stopTimer()
                        } else {
                            prevPage.onSwipeLeft()
                        }
                        nextPage.markAsRead()
                        currentPosition = nextPage.pageId
                    } else {
                        nextPage.startTimer()
                    }
                }
            }
        }

        adapter.setItems(pageItems)



        if (showFirstTime) {
            ui.tutorialPage.visibility = View.VISIBLE
            ui.viewPager.visibility = View.GONE
            // The preference is written right away, so the tutorial appears only on the first
            // story shown, even if this screen closes at once.
            PreferenceUtils.putPreference(this, R.string.story_is_first, false)
            val adFragment = StoryAdFragment2(0)
            adFragment.setStory(story)

            // The tutorial ad fragment is placed in the tutorial container while the pager stays
            // hidden.
            supportFragmentManager.beginTransaction()
                    .add(ui.tutorialPage.id, adFragment).commit()
            ui.tutorialLayerFrame.visibility = View.VISIBLE
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without extras nothing is built, and story, ui and adapter remain unset.
        val b = intent.extras ?: return

        story = b.getSerializable(AppResources.getString(R.string.key_story)) as Story
        // These reads must come before setupUI, which uses them to build the pages.
        showFirstTime = PreferenceUtils.getPreference(this, R.string.story_is_first, true)

        previewMode = b.getBoolean(AppResources.getString(R.string.story_preview_mode), false)

        overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_top)

        // Ad loading starts before any page or ad fragment is created.
        AdPageUI.loadAllAds(this, ProgressEvent.Place.STORY)

        setupUI()

        story?.let {
            ArticleStore.addStory(it, this)
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so getIntent returns the newest one. Extras are read only in
        // onCreate, so the pages are not rebuilt here.
        setIntent(intent)
    }


    override fun onPause() {
        super.onPause()
        skipExitAnimation = false
        LivedoorNews.isAdjustTracking

        // Plays the reverse of the entry transition used in onCreate.
        overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom)
    }



    override fun onResume() {
        super.onResume()
        LivedoorNews.onActivityResumed()
    }


    override fun onOnline() {
        LivedoorNews.setOnline(true)
    }

    override fun onOffline() {
        LivedoorNews.setOnline(false)
    }

    fun goToNextPage() {

        // Past the last page the story closes instead of moving.
        if (currentPosition + 1 < pageItems.size) {
            ui.viewPager.currentItem = currentPosition + 1
        } else {
            onBackPressed()
        }


    }

    fun goToPreviousPage() {
        // Before the first page the story closes instead of moving.
        if (currentPosition > 0) {
            ui.viewPager.currentItem = currentPosition - 1
        } else {
            onBackPressed()
        }
    }

    /**
     * Matches by article id, or failing that by feature id. It returns an index into
     * story.articles, which still contains invalid articles and no ad pages, so it need not equal
     * a pager position. It returns null for a null argument, a missing story or no match.
     */
    fun findArticleIndex(article: ArticlesNew?): Int? {
        if (article == null) {
            return null
        }
        story?.articles?.forEachIndexed { index, ann ->

            if (article.article != null && ann.article != null) {
                if (article.article!!.id == ann.article!!.id) {
                    return index
                }
            }

            if (article.feature != null && ann.feature != null) {
                if(article.feature!!.id == ann.feature!!.id) {
                    return index
                }
            }
        }
        return null

    }


    override fun openArticle(article: Article, id: Int, now: Boolean, vender: Vender?, eventLabel: String?, index: Int) {
        val intent = createArticleIntent(article, id, vender, eventLabel, index)
        // Marks the opened screen to be shown with its bottom-to-top presentation.
        intent.putExtra(AppResources.getString(R.string.article_bottom_to_top_show), true)

        startActivityForResult(intent, requestCode)
    }

    override fun openFeature(feature: Feature, id: Int, vender: Vender?, index: Int, eventLabel: String?) {

        val intent = createFeatureIntent(feature, id, vender, index, eventLabel)

        intent.putExtra(AppResources.getString(R.string.article_bottom_to_top_show), true)
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            8800,
            8801,
            8901,
            9999 -> {
                // For any of these request codes, a child result of 8800 is passed on to this
                // activity's own caller and the story closes. Other results leave it open.
                if (resultCode == 8800) {
                    setResult(resultCode)
                    finish()
                }
            }
        }
    }

    fun refreshFirstPage() {
        // Fetches the live fragment for page 0 and marks it read.
        val nextPage = adapter.instantiateItem(ui.viewPager, 0) as BaseStoryFragment
        nextPage.markAsRead()
    }

}
