/*
 * Shows a list of ConfigItem objects as RecyclerView rows, each drawn by an Anko UI component that
 * matches the item's subtype. setItems swaps in the list and redraws everything. getItemViewType
 * turns each item into an ItemType value, onCreateViewHolder builds the holder and UI for that
 * value, and onBindViewHolder casts the item at a position and hands it to the holder's bind.
 * These three when blocks and the ItemType enum must stay in step: adding a subtype needs a new
 * enum entry, a type check, a holder branch and a bind branch.
 */
package com.linecorp.livedoornews.app.config

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.livedoornews.app.config.item.AbTestConfigUi
import com.linecorp.livedoornews.app.config.item.BorderLabel
import com.linecorp.livedoornews.app.config.item.ConfigButtonUI
import com.linecorp.livedoornews.app.config.item.ConfigCheckUI
import com.linecorp.livedoornews.app.config.item.ConfigCurrentLocationUI
import com.linecorp.livedoornews.app.config.item.ConfigLabelButtonUI
import com.linecorp.livedoornews.app.config.item.FooterLabel
import com.linecorp.livedoornews.app.config.item.HeaderLabel
import com.linecorp.livedoornews.app.config.item.LabelValueRow
import org.jetbrains.anko.AnkoContext

class ConfigAdapter(val context: ConfigActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so getItemCount reports 0 until setItems is first called.
     */
    private var items = listOf<ConfigItem>()

    fun setItems(items: List<ConfigItem>) {
        // The list is stored by reference, so later changes to a mutable list passed in are seen
        // at the next bind without any notify call.
        this.items = items
        // Marks every row as changed, with no diffing, so all visible rows are rebound and no item
        // animations run.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // The first matching is-check wins, which matters if one item class extends another. Any
        // other subtype throws here before a holder is ever made. For example, a RadioItem yields
        // RADIO, so this returns 7.
        return when (item) {
            is LabelItem -> ItemType.LABEL
            is ConfigBoldLabel -> ItemType.BOLD_LABEL
            is ConfigButton -> ItemType.BUTTON
            is LabelButtonItem -> ItemType.LABEL_BUTTON
            is ConfigCurrentLocationButton -> ItemType.CURRENT_LOCATION_BUTTON
            is ConfigBlankItem -> ItemType.BLANK
            is RadioItem -> ItemType.RADIO
            is ConfigCheck -> ItemType.CHECK
            is ConfigBlankLabelItem -> ItemType.BLANK_LABEL
            is NotificationHeaderLabel -> ItemType.NOTIFICATION_HEADER_LABEL
            else -> throw NoWhenBranchMatchedException("Invalid config item")
        }.value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast holds only because onCreateViewHolder built this holder from the view type of
        // the item at the same position. A holder class not listed here is skipped silently, since
        // this when is a statement with no else branch.
        when (holder) {
            is LabelViewHolder -> holder.bind(items[position] as LabelItem)
            is BoldLabelViewHolder -> holder.bind(items[position] as ConfigBoldLabel)
            is ButtonViewHolder -> holder.bind(items[position] as ConfigButton)
            is LabelButtonViewHolder -> holder.bind(items[position] as LabelButtonItem)
            is CurrentLocationButtonViewHolder -> holder.bind(items[position] as ConfigCurrentLocationButton)
            is BlankViewHolder -> holder.bind(items[position] as ConfigBlankItem)
            is RadioViewHolder -> holder.bind(items[position] as RadioItem)
            is CheckViewHolder -> holder.bind(items[position] as ConfigCheck)
            is BlankLabelViewHolder -> holder.bind(items[position] as ConfigBlankLabelItem)
            is NotificationHeaderLabelViewHolder -> holder.bind(items[position] as NotificationHeaderLabel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // LABEL and BOLD_LABEL share the LabelValueRow component but use different holders. This
        // keeps emphasized and plain rows in separate recycling pools.
        val holder = when (viewType) {
            ItemType.LABEL.value -> LabelViewHolder(LabelValueRow())
            ItemType.BOLD_LABEL.value -> BoldLabelViewHolder(LabelValueRow())
            ItemType.BUTTON.value -> ButtonViewHolder(ConfigButtonUI())
            ItemType.LABEL_BUTTON.value -> LabelButtonViewHolder(ConfigLabelButtonUI())
            ItemType.CURRENT_LOCATION_BUTTON.value -> CurrentLocationButtonViewHolder(ConfigCurrentLocationUI())
            ItemType.BLANK.value -> BlankViewHolder(BorderLabel())
            ItemType.RADIO.value -> RadioViewHolder(AbTestConfigUi())
            ItemType.CHECK.value -> CheckViewHolder(ConfigCheckUI())
            ItemType.BLANK_LABEL.value -> BlankLabelViewHolder(FooterLabel())
            ItemType.NOTIFICATION_HEADER_LABEL.value -> NotificationHeaderLabelViewHolder(HeaderLabel())
            else -> throw NoWhenBranchMatchedException("Invalid config item")
        }
        return holder
    }

    /**
     * Unlike the other holders, this one and BoldLabelViewHolder build their AnkoContext without
     * passing the activity as owner.
     */
    inner class LabelViewHolder(private val ui: LabelValueRow) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context, false))) {

        fun bind(item: LabelItem) {
            ui.setLabelText(item.text)
            ui.setValueText(item.str)
        }
    }

    inner class BoldLabelViewHolder(private val ui: LabelValueRow) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context, false))) {

        fun bind(item: ConfigBoldLabel) {
            ui.setLabelText(item.text)
            // Emphasis is never turned off. That is only safe because a bold-label holder is
            // reused for bold-label items alone.
            ui.setEmphasized(true)
        }
    }

    inner class ButtonViewHolder(private val ui: ConfigButtonUI) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context, context, false))) {

        fun bind(item: ConfigButton) {
            ui.setButtonText(item.text)
            ui.setEventType(item.onClick)
        }
    }

    inner class LabelButtonViewHolder(private val ui: ConfigLabelButtonUI) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context, context, false))) {

        fun bind(item: LabelButtonItem) {
            ui.setLabel(item.text)
            ui.setEventType(item.onClick)
            // A null button name leaves whatever a previous bind put on this recycled button.
            item.btnName?.let { ui.btn.text = it }
            // The value line is shown only when valueText is neither null nor empty.
            if (!item.valueText.isNullOrEmpty()) {
                ui.labelStr.text = item.valueText
                ui.labelStr.visibility = View.VISIBLE
            } else {
                ui.labelStr.visibility = View.GONE
            }
        }
    }

    inner class CurrentLocationButtonViewHolder(private val ui: ConfigCurrentLocationUI) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context, context, false))) {

        fun bind(item: ConfigCurrentLocationButton) {
            ui.setButtonText(item.text)
            ui.setEventType(item.onClick)
        }
    }

    inner class RadioViewHolder(private val ui: AbTestConfigUi) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context, context, false))) {

        fun bind(item: RadioItem) {
            // Only the item's key is passed on; the row's other contents come from AbTestConfigUi
            // itself.
            ui.applyRecommendValue(item.key)
        }
    }

    inner class BlankViewHolder(private val ui: BorderLabel) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context, context, false))) {

        fun bind(item: ConfigBlankItem) {
            // Converts the item's height from dp to pixels using the system display metrics rather
            // than the activity's. For example, a height of 10 at density 2.0 gives 20 px, and a
            // fractional result is truncated by toInt.
            ui.label.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    item.height.toFloat(),
                    Resources.getSystem().displayMetrics
            ).toInt()
        }
    }

    inner class CheckViewHolder(private val ui: ConfigCheckUI) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context, context, false))) {

        fun bind(item: ConfigCheck) {
            ui.setTitle(item.text)
            ui.setEventType(item.onChange)
            // The listener is attached before the checked state is set, so whether this call fires
            // the handler depends on ConfigCheckUI.
            ui.setChecked(item.status)
            // The row carries the item's blogId as its view tag.
            ui.setTag(item.blogId)
        }
    }

    inner class BlankLabelViewHolder(private val ui: FooterLabel) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context, context, false))) {

        fun bind(item: ConfigBlankLabelItem) {
            ui.setLabelText(item.text)
        }
    }

    inner class NotificationHeaderLabelViewHolder(private val ui: HeaderLabel) : RecyclerView.ViewHolder(ui.createView(AnkoContext.create(context, context, false))) {

        fun bind(item: NotificationHeaderLabel) {
            // Unlike the dp-scaled BLANK rows, this label's height is fixed regardless of screen
            // density.
            ui.setBoldLabelText(item.text)
            // Height in raw pixels
            ui.label.height = 100
        }

    }

    /**
     * These values are what getItemViewType returns and what onCreateViewHolder matches against,
     * so each must be distinct.
     */
    enum class ItemType(val value: Int) {
        LABEL(0),
        BOLD_LABEL(1),
        BUTTON(2),
        LABEL_BUTTON(4),
        CURRENT_LOCATION_BUTTON(5),
        BLANK(6),
        RADIO(7),
        CHECK(8),
        BLANK_LABEL(9),
        NOTIFICATION_HEADER_LABEL(10)
    }
}
