/*
 * Feeds a RecyclerView for the weather settings screen from a flat list of ConfigItem rows. Each
 * row's class picks an ItemViewType code in getItemViewType, that code picks a ViewHolder and its
 * Anko UI in onCreateViewHolder, and onBindViewHolder casts the row back to its class to fill the
 * holder. Only the label-button and area rows get the listener, paired with the
 * WeatherConfigAction each row carries. Assigning items redraws the whole list.
 */
package com.linecorp.livedoornews.app.config.weather

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.app.config.item.LabelRowUi
import com.linecorp.livedoornews.app.config.item.WeatherConfigLabelButtonUI
import com.linecorp.livedoornews.app.config.weather.rows.AreaButtonView
import com.linecorp.livedoornews.app.config.weather.rows.TitleRowUi
import org.jetbrains.anko.AnkoContext

class WeatherConfigAdapter(
    val context: Context,
    private val listener: WeatherConfigListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Not sealed, so any other implementation reaches the else branch of getItemViewType and
     * throws.
     */
    interface ConfigItem

    data class ConfigBlank(
        val height: Int
    ) : ConfigItem

    data class ConfigLabel(
        val text: String
    ) : ConfigItem

    data class ConfigLabelButton(
        val text: String,
        val event: WeatherConfigAction,
        val leftIcon: Drawable? = null,
        val rightIcon: Drawable? = null
    ) : ConfigItem

    /**
     * content is typed Any and goes to AreaButtonView.contents as is.
     */
    data class ConfigAreaButton(
        val content: Any,
        val event: WeatherConfigAction,
        val useFullName: Boolean = false
    ) : ConfigItem

    data class ConfigBlankLabel(
        val text: String
    ) : ConfigItem

    /**
     * Each code must stay distinct and must match a branch in onCreateViewHolder, or that row's
     * view type throws there.
     */
    enum class ItemViewType(val code: Int) {
        BLANK(0),
        LABEL(1),
        LABEL_BUTTON(2),
        BLANK_LABEL(3),
        AREA(4)
    }

    /**
     * Setting it replaces the whole list and rebinds every row, with no diffing or item animations.
     */
    var items = listOf<ConfigItem>()
        set(items) {
            field = items
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    /**
     * For example, a ConfigLabel row yields code 1, which onCreateViewHolder turns into a
     * LabelViewHolder around a TitleRowUi.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is ConfigBlank -> ItemViewType.BLANK
            is ConfigLabel -> ItemViewType.LABEL
            is ConfigLabelButton -> ItemViewType.LABEL_BUTTON
            is ConfigBlankLabel -> ItemViewType.BLANK_LABEL
            is ConfigAreaButton -> ItemViewType.AREA
            else -> throw NoWhenBranchMatchedException("Invalid config item")
        }.code
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder was created for the view type of an item of the same class, so each cast
        // matches while items and view types stay in step; a holder of any other class is left
        // unbound.
        when (holder) {
            is BlankViewHolder -> holder.bind(items[position] as ConfigBlank)
            is LabelViewHolder -> holder.bind(items[position] as ConfigLabel)
            is LabelButtonViewHolder -> holder.bind(items[position] as ConfigLabelButton)
            is BlankLabelViewHolder -> holder.bind(items[position] as ConfigBlankLabel)
            is AreaButtonViewHolder -> holder.bind(items[position] as ConfigAreaButton)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // This LabelRowUi is the config.item one; the BLANK_LABEL branch below uses a
            // different class with the same simple name, hence its full package.
            ItemViewType.BLANK.code -> BlankViewHolder(LabelRowUi())
            ItemViewType.LABEL.code -> LabelViewHolder(TitleRowUi())
            ItemViewType.LABEL_BUTTON.code -> LabelButtonViewHolder(WeatherConfigLabelButtonUI(listener))
            ItemViewType.BLANK_LABEL.code -> BlankLabelViewHolder(com.linecorp.livedoornews.app.config.weather.rows.LabelRowUi())
            ItemViewType.AREA.code -> AreaButtonViewHolder(AreaButtonView(listener))
            else -> throw NoWhenBranchMatchedException("Invalid config item")
        }
    }

    /**
     * Each holder builds its view once, when it is created, and bind only updates that view, so
     * recycled rows keep earlier values until bind overwrites them.
     */
    inner class BlankViewHolder(private val ui: LabelRowUi) : RecyclerView.ViewHolder(
        ui.createView(AnkoContext.createReusable(context, context))
    ) {
        /**
         * Density comes from the system resources, not from context; at density 2.0, a height of
         * 16 becomes 32 pixels, with any fraction dropped by toInt.
         */
        fun bind(item: ConfigBlank) {
            // The height is given in dp.
            ui.label.height =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, item.height.toFloat(), Resources.getSystem().displayMetrics).toInt()
        }
    }

    inner class LabelViewHolder(private val ui: TitleRowUi) : RecyclerView.ViewHolder(
        ui.createView(AnkoContext.createReusable(context))
    ) {
        fun bind(item: ConfigLabel) {
            ui.setLabelText(item.text)
        }
    }

    inner class LabelButtonViewHolder(private val ui: WeatherConfigLabelButtonUI) : RecyclerView.ViewHolder(
        ui.createView(AnkoContext.createReusable(context, context))
    ) {
        /**
         * All four values are passed on every bind, the icons even when null, so a recycled row
         * receives this item's settings rather than the previous one's.
         */
        fun bind(item: ConfigLabelButton) {
            ui.setLabelText(item.text)
            ui.setEventType(item.event)
            ui.setLeftIcon(item.leftIcon)
            ui.setRightIcon(item.rightIcon)
        }
    }

    inner class BlankLabelViewHolder(private val ui: com.linecorp.livedoornews.app.config.weather.rows.LabelRowUi) : RecyclerView.ViewHolder(
        ui.createView(AnkoContext.createReusable(context))
    ) {
        fun bind(item: ConfigBlankLabel) {
            ui.setLabelText(item.text)
        }
    }

    inner class AreaButtonViewHolder(private val ui: AreaButtonView) : RecyclerView.ViewHolder(
        ui.createView(AnkoContext.createReusable(context))
    ) {
        fun bind(item: ConfigAreaButton) {
            // The name mode and event are passed before contents is assigned.
            with(ui) {
                setUseFullName(item.useFullName)
                setEventType(item.event)
                contents = item.content
            }
        }
    }
}
