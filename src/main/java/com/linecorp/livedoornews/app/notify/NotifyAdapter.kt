/*
 * Feeds a RecyclerView of notification rows from a flat list of CellItem wrappers. setItems
 * replaces the whole list and removeItem drops one row. getItemViewType maps each wrapper class to
 * a ViewType id, and onCreateViewHolder turns that id back into an Anko cell wrapped in the
 * matching inner holder. onBindViewHolder then casts the wrapper, or its content, to the type that
 * holder expects. Listeners from the constructor are attached only when a holder is created, so
 * recycled holders keep them, and the items list is the only state shared between these calls.
 */
package com.linecorp.livedoornews.app.notify

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.listener.FeatureArticleActions
import app.list.listener.NotificationListener
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.recycler.cell.AdBannerCell
import com.linecorp.livedoornews.common.recycler.cell.AdNotifyBottomCell
import com.linecorp.livedoornews.common.recycler.cell.CellMarker
import com.linecorp.livedoornews.common.recycler.cell.NotificationRecommendBlogOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.NotifyDigestOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.NotifyInfoAndDisasterCellUI
import com.linecorp.livedoornews.common.recycler.cell.NotifyNewsOutlineCellUI
import com.linecorp.livedoornews.common.recycler.cell.ProgressCell
import com.linecorp.livedoornews.common.recycler.cell.TitleTimeCell
import com.linecorp.livedoornews.common.recycler.cell.TitleTimeCellUi
import com.linecorp.livedoornews.data.Articles
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.data.NotificationArticles
import com.linecorp.livedoornews.utils.AppResources
import org.jetbrains.anko.AnkoContext

class NotifyAdapter(val context: Context, listener: CellMarker,
                    private val blogListener: FeatureArticleActions?,
                    private val itemListener: NotificationListener?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These ids are returned by getItemViewType and matched again in onCreateViewHolder. Each
     * wrapper class must map to exactly one id, and the ids must stay distinct; otherwise a row
     * gets a holder of the wrong class and the cast in onBindViewHolder fails.
     */
    enum class ViewType(val typeId: Int) {
        NOTIFY(0),
        LOADING(1),
        NOTIFY_RECOMMEND_BLOG(2),
        NOTIFY_RECOMMEND_BLOG_TITLE(3),
        NOTIFY_DIGEST(4),
        NOTIFY_INFO_AND_DISASTER(5),
        NOTIFY_BLANK(6),
        NOTIFY_AD_GOOGLE_BANNER(7),
        NOTIFY_NEXT_AD_TITLE(8)
    }

    /**
     * Rows in display order; every position passed to the notify calls and to binding indexes into
     * this list.
     */
    private var items: MutableList<CellItem> = ArrayList()

    /**
     * The row names NotifyFragment builds its list from: a banner first, a title row after it for
     * the first header and a plain one for the rest, then the rows, and at the end a loading row
     * while more pages come or a blank row once none are left.
     */
    companion object {
        fun Banner() = GoogleBannerCellItem()
        fun FirstHeader(title: String, time: String) = NextAdTitleCellItem(title, time)
        fun Header(title: String, time: String) = TitleCellItem(title, time)
        fun Item(data: Notification) = NotifyCellItem(data)
        // A null article list becomes an empty one, so the recommend-blog holder never receives
        // null.
        fun Blog(data: List<NotificationArticles>?, position: Int, detailType: String) =
                RecommendBlogCellItem(data.orEmpty(), position, detailType)
        fun Alert(data: Notification) = InfoAndDisasterCellItem(data)
        fun Regular(data: Notification, read: Boolean?) = DigestCellItem(data, read)
        fun NoMore() = BlankCellItem()
        fun Footer() = LoadingCellItem()
    }

    /**
     * Removes only the first matching row and reports just that one removal. An Int is compared
     * with the id of Notification content, while a Notification is compared by its id against the
     * article id of Articles content. Any other argument type, or no match, leaves position at -1
     * and changes nothing.
     */
    fun removeItem(item: Any) {
        var position = -1

        when (item) {
            is Int -> {
                for ((i, cellItem) in items.withIndex()) {
                    val content = cellItem.getContent()
                    if (content is Notification && content.id == item) {
                        position = i
                        break
                    }
                }
            }
            is Notification -> {
                for ((i, cellItem) in items.withIndex()) {
                    val content = cellItem.getContent()
                    if (content is Articles && content.article?.id == item.id) {
                        position = i
                        break
                    }
                }
            }
        }

        if (position >= 0) {
            // The row is removed from the list before notifyItemRemoved, so the count the view
            // reads afterwards already matches.
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Copies the references from data into the adapter's own list, so later changes to data show
     * only after setItems is called again. notifyDataSetChanged redraws every row because no diff
     * is made.
     */
    fun setItems(data: List<CellItem>) {
        items.clear()
        for (item in data) {
            items.add(item)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // A wrapper class not listed here throws instead of falling back to a default view.
        return when (items[position]) {
            is NotifyCellItem                -> ViewType.NOTIFY.typeId
            is LoadingCellItem               -> ViewType.LOADING.typeId
            is RecommendBlogCellItem         -> ViewType.NOTIFY_RECOMMEND_BLOG.typeId
            is TitleCellItem                 -> ViewType.NOTIFY_RECOMMEND_BLOG_TITLE.typeId
            is DigestCellItem                -> ViewType.NOTIFY_DIGEST.typeId
            is InfoAndDisasterCellItem       -> ViewType.NOTIFY_INFO_AND_DISASTER.typeId
            is BlankCellItem                 -> ViewType.NOTIFY_BLANK.typeId
            is GoogleBannerCellItem          -> ViewType.NOTIFY_AD_GOOGLE_BANNER.typeId
            is NextAdTitleCellItem           -> ViewType.NOTIFY_NEXT_AD_TITLE.typeId
            else                             -> throw NoWhenBranchMatchedException("Invalid cell item")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading and blank holders have no branch because they take nothing from the item. In the
        // digest branch, position is the adapter position, since DigestCellItem has no such field;
        // the recommend-blog branch reads this.position stored on the item instead. A null read
        // flag is passed on as false.
        when (holder) {
            is NotifyViewHolder              -> holder.bind(items[position].getContent() as Notification, position)
            is RecommendBlogViewHolder       -> with((items[position] as RecommendBlogCellItem)) { holder.bind(getContent(), this.position, detailType) }
            is TitleViewHolder               -> with((items[position] as TitleCellItem)) { holder.bind(getContent(), time) }
            is DigestViewHolder              -> with((items[position] as DigestCellItem)) { holder.bind(getContent(), position, read != null && read) }
            is InfoAndDisasterViewHolder      -> holder.bind(items[position].getContent() as Notification, position)
            is GoogleBannerViewHolder        -> holder.bind(position)
            is NextAdTitleViewHolder         -> with((items[position] as NextAdTitleCellItem)) { holder.bind(getContent(), time) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                // Each cell gets its listener once here; later binds change only the data it
                // shows.
                ViewType.NOTIFY.typeId -> NotifyNewsOutlineCellUI()
                        .apply { setListener(itemListener) }
                        .let { NotifyViewHolder(it) }

                ViewType.LOADING.typeId -> LoadingViewHolder(ProgressCell())

                ViewType.NOTIFY_RECOMMEND_BLOG.typeId -> NotificationRecommendBlogOutlineCellUI()
                        .apply { listener = blogListener }
                        .let { RecommendBlogViewHolder(it) }

                ViewType.NOTIFY_RECOMMEND_BLOG_TITLE.typeId -> TitleViewHolder(TitleTimeCellUi())

                ViewType.NOTIFY_DIGEST.typeId -> NotifyDigestOutlineCellUI()
                        .apply { actionListener = itemListener }
                        .let { DigestViewHolder(it) }

                ViewType.NOTIFY_INFO_AND_DISASTER.typeId -> NotifyInfoAndDisasterCellUI()
                        .apply { setListener(itemListener) }
                        .let { InfoAndDisasterViewHolder(it) }

                ViewType.NOTIFY_BLANK.typeId -> BlankViewHolder(AdNotifyBottomCell())

                ViewType.NOTIFY_AD_GOOGLE_BANNER.typeId -> GoogleBannerViewHolder(AdBannerCell())

                ViewType.NOTIFY_NEXT_AD_TITLE.typeId -> NextAdTitleViewHolder(TitleTimeCell())

                else -> throw NoWhenBranchMatchedException("NO VIEW TYPE")
            }

    /**
     * Every holder builds its view from its Anko cell, using the adapter's context, as soon as it
     * is constructed.
     */
    inner class NotifyViewHolder(private val cell: NotifyNewsOutlineCellUI) :
            RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(data: Notification, position: Int) {
            cell.bind(data)
            cell.setIndex(position)
        }
    }

    /**
     * Loading and blank holders have no bind method and are only constructed.
     */
    inner class LoadingViewHolder(cell: ProgressCell) :
            RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context)))

    inner class RecommendBlogViewHolder(private val cell: NotificationRecommendBlogOutlineCellUI) :
            RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        /**
         * Turns each article entry into a list of strings whose order the cell depends on, then
         * hands all of them to the cell at once.
         */
        fun bind(item: List<NotificationArticles>, position: Int, type: String) {
            val newsList = ArrayList<List<String>>()
            // An unknown type gives null, and then no title string is added, so each row is one
            // string shorter. For recommendBlogNoon, a row has 11 strings with the entry index
            // tenth; for any other unlisted type it has 10, with the index ninth.
            val titleText = when (type) {
                "recommendBlogNoon"    -> AppResources.getString(R.string.notify_type_blog_noon)
                "recommendBlogMorning" -> AppResources.getString(R.string.notify_type_blog_morning)
                "recommendBlogNight"   -> AppResources.getString(R.string.notify_type_blog_night)
                else                   -> null
            }

            // One row of strings per entry that has a blog id
            item.forEachIndexed { index, notificationArticle ->
                if (notificationArticle.blog?.id != null) {
                    val news = ArrayList<String>()
                    with(notificationArticle) {
                        news.run {
                            // A null field becomes the text "null" through toString instead of
                            // being left out, which keeps the later positions fixed.
                            add(blog?.id.toString())
                            add(article?.id.toString())
                            add(blog?.title.toString())
                            add(article?.title.toString())
                            add(article?.thumbnailUrl.toString())
                            add(article?.contentUrl.toString())
                            add(article?.thumbnailUrl.toString())
                            add(article?.publicDatetime.toString())
                            titleText?.let { add(it) }
                            // The index counts every entry in item, including skipped ones without
                            // a blog id, so the numbers can have gaps.
                            add(index.toString())
                            add(position.toString())
                        }
                        newsList.add(news)
                    }
                }
            }

            cell.bindItems(newsList)
        }
    }

    inner class DigestViewHolder(private val cell: NotifyDigestOutlineCellUI) :
            RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(data: Notification, position: Int, read: Boolean) {
            cell.bindNotification(data)
            cell.position = position
            cell.setHighlighted(read)
        }
    }

    inner class InfoAndDisasterViewHolder(private val cell: NotifyInfoAndDisasterCellUI) :
            RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(data: Notification, position: Int) {
            cell.bind(data)
            cell.setPosition(position)
        }
    }

    inner class BlankViewHolder(cell: AdNotifyBottomCell) :
            RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context)))

    inner class NextAdTitleViewHolder(private val cell: TitleTimeCell) :
            RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(title: String, time: String) {
            with(cell) {
                bindTitle(title)
                bindTime(time)
            }
        }
    }

    inner class GoogleBannerViewHolder(private val cell: AdBannerCell) :
            RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {

        fun bind(position: Int) {
            // Any exception from the banner cell is printed and swallowed, so a failing banner
            // does not stop the list from binding.
            try {
                cell.onResume(position)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class TitleViewHolder(private val cell: TitleTimeCellUi) :
            RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(title: String, time: String) {
            cell.setTitle(title)
            cell.setTime(time)
        }
    }

    /**
     * getContent returns Any, so each cast in onBindViewHolder holds only while every holder is
     * paired with the wrapper class chosen for it in getItemViewType.
     */
    interface CellItem {
        fun getContent(): Any
    }

    class NotifyCellItem(private val data: Notification) : CellItem {
        override fun getContent() = data
    }

    /**
     * Loading, blank and banner wrappers carry Unit; only their class matters, because it picks
     * the view type.
     */
    class LoadingCellItem(private val data: Unit = Unit) : CellItem {
        override fun getContent() = data
    }

    /**
     * This position is a value the caller passes through Blog and forwards to the cell, separate
     * from the adapter position of the row.
     */
    class RecommendBlogCellItem(
            private val data: List<NotificationArticles>,
            val position: Int, val detailType: String) : CellItem {
        override fun getContent() = data
    }

    /**
     * Title wrappers keep the title as their content and the time as a separate field; both go to
     * the cell unchanged.
     */
    class TitleCellItem(private val data: String, val time: String) : CellItem {
        override fun getContent() = data
    }

    class DigestCellItem(private val data: Notification, val read: Boolean?) : CellItem {
        override fun getContent() = data
    }

    class InfoAndDisasterCellItem(private val data: Notification) : CellItem {
        override fun getContent() = data
    }

    class BlankCellItem(private val data: Unit = Unit) : CellItem {
        override fun getContent() = data
    }

    class GoogleBannerCellItem(private val data: Unit = Unit) : CellItem {
        override fun getContent() = data
    }

    class NextAdTitleCellItem(private val data: String, val time: String) : CellItem {
        override fun getContent() = data
    }
}
