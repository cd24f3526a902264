/*
 * Builds an article action sheet with favorite, bookmark, not-interested and cancel buttons and
 * keeps those buttons in sync with later state changes. createView inflates the buttons through
 * createButton and records each in the buttons map. Clicks forward the current article or feature
 * to the listener. updateFavorite and updateBookmark go through updateButtons, which edits the
 * already-created buttons from the same map, so createView must run before they have any effect.
 * The mode flags (historyMode, showAll, showFavorite, showBookmark, notInterestedEnabled) must be
 * set before the calls that read them.
 */
package app.actiondialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.Button

import app.list.listener.FeatureArticleActions

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.ItemBackground
import com.linecorp.livedoornews.utils.ViewUtils

import java.util.EnumMap

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.button
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk15.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.verticalLayout

/**
 * Anko layout component; the configuration properties are plain mutable state that callers set
 * between construction and createView or the update calls.
 */
class ActionDialogUI : AnkoComponent<ArticleActionSheet> {
    /**
     * Whichever of article and feature is non-null is passed to the listener on click; if both are
     * set, both listener calls fire.
     */
    var article: Article? = null
    var feature: Feature? = null
    var vender: Vender? = null
    /**
     * Forwarded unchanged to every listener call so the receiver can locate the item.
     */
    var position: Int = 0
    private var hideOnAction = false
    /**
     * Assigned only inside the favorite button's click handler, so reading it before the first
     * favorite click throws UninitializedPropertyAccessException; bookmarkButton follows the same
     * rule for bookmark clicks.
     */
    lateinit var favoriteButton: Button
    lateinit var bookmarkButton: Button
    private var notInterestedButton: Button? = null
    var showFavorite = false
    var showBookmark = false
    /**
     * Read at layout time to choose the button order and in updateButtons to relabel the
     * not-interested button, so it must be set before createView.
     */
    var historyMode = false
    /**
     * When false, updateButtons reduces the sheet to the button being updated plus the one picked
     * by showFavorite or showBookmark.
     */
    var showAll = true
    var notInterestedEnabled = false
    lateinit var listener: FeatureArticleActions

    // region ボタン定義
    private enum class ActionType {
        FAVORITE,
        BOOKMARK,
        NOT_INTERESTED,
        CANCEL
    }

    /**
     * Resource set for one button; a null active resource means the button looks the same in both
     * states, and icon 0 means no icon.
     */
    private data class Item(
        val titleResource: Int,
        val activeTitleResource: Int?,
        val icon: Int,
        val activeIcon: Int?
    )

    /**
     * Static appearance per action type, read both when buttons are created and when they are
     * toggled.
     */
    private val buttonItems = mapOf(
        ActionType.FAVORITE to Item(
            titleResource = R.string.article_favorite_full,
            activeTitleResource = R.string.article_favorite_active,
            icon = R.drawable.ic_action_favorite_off,
            activeIcon = R.drawable.ic_action_favorite_on
        ),
        ActionType.BOOKMARK to Item(
            titleResource = R.string.article_bookmarked_full,
            activeTitleResource = R.string.article_bookmarked_active,
            icon = R.drawable.ic_action_readlater_off,
            activeIcon = R.drawable.ic_action_readlater_on
        ),
        ActionType.NOT_INTERESTED to Item(
            titleResource = R.string.article_not_Interested_full,
            activeTitleResource = null,
            icon = R.drawable.ic_action_uninteresting,
            activeIcon = null
        ),
        ActionType.CANCEL to Item(titleResource = R.string.common_cancel, activeTitleResource = null, icon = 0, activeIcon = null)
    )

    /**
     * Filled by createView; before that every lookup yields null and the null-safe calls in
     * updateButtons do nothing.
     */
    private val buttons = EnumMap<ActionType, Button?>(ActionType::class.java)

    /**
     * ボタン生成
     */
    private fun ViewManager.createButton(
        ui: AnkoContext<ArticleActionSheet>,
        item: Item,
        action: () -> Unit
    ) = button(ui.ctx.getText(item.titleResource)) {
        /**
         * Places the icon on the start side; passing 0 for CANCEL leaves it without a drawable.
         */
        setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
        compoundDrawablePadding = DisplayHelper.converter.dp(12)
        backgroundColor = Color.WHITE
        ViewUtils.applyBackground(this, ItemBackground.NORMAL)
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        textSize = DisplayHelper.converter.sp(16f)
        textColorResource = R.color.ldnTextDark
        horizontalPadding = DisplayHelper.converter.dp(18)
        onClick { action() }

        // アイコンのない項目は左余白を広げ、文字色を変える
        if (item.icon == 0) {
            // Overrides only the left side of the horizontal padding set above; the resource
            // integer is treated as a dp count. CANCEL is the only item with icon 0.
            leftPadding = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.menu_left_margin))
            textColorResource = R.color.ldnDeepDarkGray
        }
    }

    // region ボタン更新ヘルパー
    private fun updateButtons(type: ActionType, state: Boolean) {
        // Example: updateFavorite(true) picks ic_action_favorite_on and the active title.
        // updateButtons(NOT_INTERESTED, true) falls back to the normal icon and title because both
        // active values are null.
        val item = buttonItems[type]

        // 状態に応じてアイコンとタイトルを切り替える
        val iconRes = if (state) item?.activeIcon ?: item?.icon else item?.icon
        if (iconRes != null) buttons[type]?.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
        val titleRes = if (state) item?.activeTitleResource ?: item?.titleResource else item?.titleResource
        if (titleRes != null) buttons[type]?.setText(titleRes)

        // Runs on every update regardless of type, so the history label and icon on the
        // not-interested button survive any favorite or bookmark toggle.
        if (historyMode) {
            buttons[ActionType.NOT_INTERESTED]?.setText("履歴から削除")
            buttons[ActionType.NOT_INTERESTED]?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_history, 0, 0, 0)
        }

        // All three action buttons are hidden first and then selectively re-shown; CANCEL is never
        // touched here.
        if (!showAll) {
            buttons[ActionType.FAVORITE]?.visibility = View.GONE
            buttons[ActionType.BOOKMARK]?.visibility = View.GONE
            buttons[ActionType.NOT_INTERESTED]?.visibility = View.GONE
            buttons[type]?.visibility = View.VISIBLE
            // showFavorite wins when both flags are true. In that branch the favorite button is
            // forced to its active icon and title whatever state was passed.
            when {
                showFavorite -> {
                    buttons[ActionType.FAVORITE]?.visibility = View.VISIBLE
                    buttons[ActionType.FAVORITE]?.setCompoundDrawablesWithIntrinsicBounds(
                        buttonItems[ActionType.FAVORITE]?.activeIcon ?: 0, 0, 0, 0
                    )
                    buttons[ActionType.FAVORITE]?.setText(
                        buttonItems[ActionType.FAVORITE]?.activeTitleResource ?: 0
                    )
                    buttons[ActionType.BOOKMARK]?.visibility = View.GONE
                }

                showBookmark -> {
                    buttons[ActionType.BOOKMARK]?.visibility = View.VISIBLE
                    buttons[ActionType.FAVORITE]?.visibility = View.GONE
                }
            }
            // Returning early skips the notInterestedEnabled check below, so in this mode that
            // flag has no effect.
            return
        }

        // Only reached when showAll is true.
        if (notInterestedEnabled) {
            buttons[ActionType.NOT_INTERESTED]?.visibility = View.GONE
        }
    }

    /**
     * Both toggles share updateButtons, so each one also reapplies the history and visibility
     * rules above.
     */
    fun updateBookmark(bookmarked: Boolean) = updateButtons(ActionType.BOOKMARK, bookmarked)
    fun updateFavorite(favorited: Boolean) = updateButtons(ActionType.FAVORITE, favorited)
    // endregion

    override fun createView(ui: AnkoContext<ArticleActionSheet>): View {
        // The two branches create the same four buttons with the same handlers. The difference is
        // that history mode puts the not-interested button first and omits the
        // notInterestedEnabled hide from its click handler.
        return ui.verticalLayout {
            if (!historyMode) {
                bottomPadding = DisplayHelper.converter.dp(24)

                // let yields the created Button, which becomes the map entry that click handlers
                // and updateButtons later read.
                buttons[ActionType.FAVORITE] = buttonItems[ActionType.FAVORITE]?.let { item ->
                    createButton(ui, item) {
                        // The trailing 0 is passed unchanged in every listener call.
                        article?.let { listener.favoriteArticle(it, vender, position, 0) }
                        feature?.let { listener.favoriteFeature(it, vender, position, 0) }
                        buttons[ActionType.FAVORITE]?.let { favoriteButton = it }
                    }.lparams(matchParent) {
                        height = DisplayHelper.converter.dp(48)
                    }
                }
                // The id is set after creation, so a null map entry simply skips it.
                buttons[ActionType.FAVORITE]?.id = R.id.favorite_button

                buttons[ActionType.BOOKMARK] = buttonItems[ActionType.BOOKMARK]?.let { item ->
                    createButton(ui, item) {
                        article?.let { listener.bookmarkArticle(it, vender, position, 0) }
                        feature?.let { listener.bookmarkFeature(it, vender, position, 0) }
                        if (hideOnAction) visibility = View.GONE
                        buttons[ActionType.BOOKMARK]?.let { bookmarkButton = it }
                    }.lparams(matchParent) {
                        height = DisplayHelper.converter.dp(48)
                    }
                }

                // The click handler hides content when hideOnAction or notInterestedEnabled is
                // true; either flag is read at click time, not at build time.
                buttons[ActionType.NOT_INTERESTED] = buttonItems[ActionType.NOT_INTERESTED]?.let { item ->
                    createButton(ui, item) {
                        article?.let { listener.hideArticle(it, position, 0) }
                        feature?.let { listener.hideFeature(it, position, 0) }
                        if (hideOnAction) visibility = View.GONE
                        if (notInterestedEnabled) visibility = View.GONE
                        buttons[ActionType.NOT_INTERESTED]?.let { notInterestedButton = it }
                    }.lparams(matchParent) {
                        height = DisplayHelper.converter.dp(48)
                    }
                }

                // Cancel only notifies the listener; any dismissal is left to the listener.
                buttons[ActionType.CANCEL] = buttonItems[ActionType.CANCEL]?.let { item ->
                    createButton(ui, item) {
                        listener.cancel()
                    }.lparams(matchParent) {
                        height = DisplayHelper.converter.dp(48)
                    }
                }
            } else {
                bottomPadding = DisplayHelper.converter.dp(24)

                // History mode builds this button first so it leads the sheet; updateButtons later
                // relabels it with the history text and icon.
                buttons[ActionType.NOT_INTERESTED] = buttonItems[ActionType.NOT_INTERESTED]?.let { item ->
                    createButton(ui, item) {
                        article?.let { listener.hideArticle(it, position, 0) }
                        feature?.let { listener.hideFeature(it, position, 0) }
                        if (hideOnAction) visibility = View.GONE
                        buttons[ActionType.NOT_INTERESTED]?.let { notInterestedButton = it }
                    }.lparams(matchParent) {
                        height = DisplayHelper.converter.dp(48)
                    }
                }

                buttons[ActionType.FAVORITE] = buttonItems[ActionType.FAVORITE]?.let { item ->
                    createButton(ui, item) {
                        article?.let { listener.favoriteArticle(it, vender, position, 0) }
                        feature?.let { listener.favoriteFeature(it, vender, position, 0) }
                        buttons[ActionType.FAVORITE]?.let { favoriteButton = it }
                    }.lparams(matchParent) {
                        height = DisplayHelper.converter.dp(48)
                    }
                }
                buttons[ActionType.FAVORITE]?.id = R.id.favorite_button

                buttons[ActionType.BOOKMARK] = buttonItems[ActionType.BOOKMARK]?.let { item ->
                    createButton(ui, item) {
                        article?.let { listener.bookmarkArticle(it, vender, position, 0) }
                        feature?.let { listener.bookmarkFeature(it, vender, position, 0) }
                        if (hideOnAction) visibility = View.GONE
                        buttons[ActionType.BOOKMARK]?.let { bookmarkButton = it }
                    }.lparams(matchParent) {
                        height = DisplayHelper.converter.dp(48)
                    }
                }

                // Cancel stays last in both layouts.
                buttons[ActionType.CANCEL] = buttonItems[ActionType.CANCEL]?.let { item ->
                    createButton(ui, item) {
                        listener.cancel()
                    }.lparams(matchParent) {
                        height = DisplayHelper.converter.dp(48)
                    }
                }
            }
        }
    }
    // endregion
}
