/*
 * Feeds a RecyclerView with hourly weather entries, one WeatherHourCell per row. updateItems
 * rewraps each incoming HourItem as a DailyItem in the same order, swaps the list, redraws every
 * row and then tells the impression tracker to drop pending entries for the new list.
 * onCreateViewHolder and onBindViewHolder then render rows from that list by position.
 */
package com.linecorp.livedoornews.app.weather

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.WeatherHour
import timber.log.Timber
import org.jetbrains.anko.AnkoContext

class DailyAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until updateItems is called.
     */
    private var items: List<HourItem> = ArrayList()

    interface HourItem {
        val hour: WeatherHour
    }

    class DailyItem (content: WeatherHour) : HourItem {

        private val _hour = content

        override val hour: WeatherHour
            get() = _hour
    }

    fun updateItems(items: List<HourItem>) {

        Timber.d("HomeRankingCarouselAdapter update items(before) : %s", items.size)

        var sortedItems = ArrayList<DailyItem>()

        items.forEach loop@{ item ->
            sortedItems.add(DailyItem(item.hour))
        }

        this.items = sortedItems
        Timber.d("HomeRankingCarouselAdapter update items(after) : %s notInterested %s", items.size, items.size - items.size)
        notifyDataSetChanged()

        // The cast holds because the list was just built as an ArrayList.
        ImpressionTracker.helper.removePendingForNowScreen(this.items as MutableList<Any>)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * IDs are positions, so a row's ID changes whenever the list shifts.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HourViewHolder) {
            Timber.d("HomeRankingCarouselAdapter call SnsRankingViewHolder")
            holder.bind(items[position].hour, position)
        }
    }

    /**
     * viewType is ignored, and every holder gets a fresh cell whose view is built with the
     * adapter's context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HourViewHolder(WeatherHourCell())
    }

    inner class HourViewHolder(private val cell: WeatherHourCell) : androidx.recyclerview.widget.RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(item: WeatherHour, position : Int) {
            cell.bind(item, position)
        }
    }
}
