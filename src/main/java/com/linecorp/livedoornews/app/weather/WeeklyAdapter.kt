/*
 * Feeds a RecyclerView with daily weather entries for the weekly forecast, one WeatherWeeklyCell
 * per row. updateItems rewraps each incoming DayItem as a WeeklyItem in the same order, swaps the
 * list, redraws every row and then tells the impression tracker to drop pending entries for the
 * new list. Rows are created and bound by position from that list.
 */
package com.linecorp.livedoornews.app.weather

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.WeatherDay
import timber.log.Timber
import org.jetbrains.anko.AnkoContext

class WeeklyAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Empty until updateItems runs, so getItemCount returns 0 at first.
     */
    private var items: List<DayItem> = ArrayList()

    interface DayItem {
        val day: WeatherDay
    }

    class WeeklyItem(content: WeatherDay) : DayItem {

        private val _day = content

        override val day: WeatherDay
            get() = _day
    }

    fun updateItems(items: List<DayItem>) {

        Timber.d("HomeRankingCarouselAdapter update items(before) : %s", items.size)

        var sortedItems = ArrayList<WeeklyItem>()

        items.forEach loop@{ item ->
            sortedItems.add(WeeklyItem(item.day))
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

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DayViewHolder) {
            Timber.d("HomeRankingCarouselAdapter call SnsRankingViewHolder")
            holder.bind(items[position].day, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DayViewHolder(WeatherWeeklyCell())
    }

    /**
     * The position is passed to bind but not forwarded; the cell only gets the day.
     */
    inner class DayViewHolder(private val cell: WeatherWeeklyCell) : androidx.recyclerview.widget.RecyclerView.ViewHolder(cell.createView(AnkoContext.create(context))) {
        fun bind(item: WeatherDay, position : Int) {
            cell.bind(item)
        }
    }
}
