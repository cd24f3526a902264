/*
 * Shows a two-stage in-app review prompt as a DialogFragment whose body is picked by a "type"
 * string kept in its arguments. The companion's factories put that type, along with title and body
 * texts, into a Bundle; onCreateView reads the type back, and createView builds the content
 * through DialogContentUi, which calls the companion's build functions to reach the private layout
 * extensions. The first layout asks the user to pick good or bad. Each choice shows a new
 * non-cancelable CustomDialog of the matching type, then dismisses the current one. On first
 * layout the width is fixed at nine tenths of the display.
 */
package app.actiondialog

import timber.log.Timber
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import app.event.ArticlePositionEvent
import app.event.EventBus

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.PopUpUtils

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class CustomDialog : DialogFragment() {

    /**
     * Clickable text span that opens its URL with an ACTION_VIEW intent, started from the clicked
     * view's context. Any exception thrown while starting the activity, such as when no app
     * handles the URL, is caught and printed, so the tap does not propagate it.
     */
    class UrlSpan(private val url: String) : ClickableSpan() {
        override fun onClick(view: View) {
            try {
                Timber.d("call onClick url: %s", url)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                view.context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the root with Anko's fragment UI helper and attaches the one-shot resize listener. It
     * then installs the key and click handlers on that root before handing it to onCreateView.
     */
    private fun createView(type: String): View {
        val view = UI {
            // The type strings must match those passed to newInstance; DialogContentUi builds the
            // body for each type, and an empty or unknown type gets no content.
            DialogContentUi(type, this@CustomDialog)(this)
        }.view
        resizeOnLayout(view)

        // 戻るキーを消費してダイアログを閉じさせない
        view.setOnKeyListener { _, _, keyEvent ->
            var result = false
            // KEYCODE_BACK returns true for both its down and up events. Every other key returns
            // false and is handled normally.
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                result = true
            }
            result
        }
        // An empty listener still makes the root clickable, so taps that land on the dialog body
        // are consumed by the root instead of reaching its parent.
        view.setOnClickListener { }
        return view
    }

    /**
     * Defers sizing until the first global layout, when the fragment's view has been attached and
     * laid out. Adjusts that view rather than root, and returns root unchanged so it can be
     * chained.
     */
    private fun resizeOnLayout(root: View): View {
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // If the fragment's view is null, the pass does nothing and the listener stays
                // registered, so a later layout can try again.
                if (null == view) {
                    return
                }

                val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val size = Point()
                @Suppress("DEPRECATION")
                display.getSize(size)

                val layoutParams = view?.layoutParams

                // Division happens before multiplication. A 1080 px display gives 1080 / 10 * 9 =
                // 972, and a 1085 px display also gives 972 because the remainder is dropped
                // first.
                layoutParams?.width = size.x / 10 * 9

                view?.layoutParams = layoutParams

                // The same params object is cast to set fixed top and bottom margins of 50 px
                // while keeping the left and right ones. It is assigned back so the new margins
                // take effect.
                val params = view?.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(params.leftMargin, 50, params.rightMargin, 50)
                view?.layoutParams = layoutParams
                // Unregistering after the first completed pass stops the layout triggered by the
                // layoutParams assignments from running this block again.
                root.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        return root
    }

    /**
     * Throws IllegalStateException if the fragment has no activity. The transparent window
     * background lets the rounded corners of each layout's GradientDrawable show instead of a
     * filled rectangle.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogActivity = activity ?: throw IllegalStateException("Activity is null.")
        val dialog = Dialog(dialogActivity, R.style.CustomDialog)
        if (dialog.window != null) {
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments and a missing "type" key both fall back to the empty string. The
        // factories also store title and body, but only the type is read here.
        var type = ""
        arguments?.let { type = it.getString("type") ?: "" }
        return createView(type)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs on every dismissal, including when a review dialog dismisses itself after showing its
     * follow-up. PopUpUtils.onEvent(null) is therefore called once for each dialog that closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        PopUpUtils.onEvent(null)
    }

    companion object {
        /** The companion itself, for callers that build dialogs through a factory. */
        val factory: Companion
            get() = this

        /**
         * Shorthand for newInstance, so title and body are stored as empty strings.
         */
        fun create(type: String): CustomDialog = newInstance(type)

        /**
         * Shorthand for newInstanceWithTexts, which passes a null title or body through unchanged.
         */
        fun createDialog(type: String, title: String?, body: String?): CustomDialog = newInstanceWithTexts(type, title, body)

        // The review layouts, built by DialogContentUi into the given parent for the given dialog.
        fun buildReviewDirectUi(dialog: CustomDialog, parent: ViewManager, ctx: Context) = with(dialog) { parent.reviewDirectDialogUI(ctx) }

        fun buildReviewDirectGoodUi(dialog: CustomDialog, parent: ViewManager, ctx: Context) = with(dialog) { parent.reviewDirectGoodDialogUI(ctx) }

        fun buildReviewDirectBadUi(dialog: CustomDialog, parent: ViewManager, ctx: Context) = with(dialog) { parent.reviewDirectBadDialogUI(ctx) }

        /**
         * Puts the type into a fresh arguments Bundle with empty title and body. onCreateView
         * reads the type from these arguments, so the layout depends on what is stored here.
         */
        fun newInstance(type: String): CustomDialog {
            val f = CustomDialog()

            val args = Bundle()
            args.putString("type", type)
            args.putString("title", "")
            args.putString("body", "")
            f.arguments = args

            return f
        }

        /**
         * Same as newInstance, except title and body are stored as given, so either may be null in
         * the Bundle.
         */
        fun newInstanceWithTexts(type: String, title: String?, body: String?): CustomDialog {
            val f = CustomDialog()

            val args = Bundle()
            args.putString("type", type)
            args.putString("title", title)
            args.putString("body", body)
            f.arguments = args

            return f
        }
    }

    // 最初のレビュー確認ダイアログ（良い／悪いを選ぶ）
    private fun ViewManager.reviewDirectDialogUI(ctx: Context): LinearLayout = verticalLayout {
        // Padding comes from an integer resource passed through toPx. The same resources set
        // padding and margins in all three layouts, so the steps line up.
        padding = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_padding))
        // White rounded card with a corner radius of 12 px. The 2 px stroke uses the fill color,
        // so no separate border is visible.
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 12f
            setColor(ContextCompat.getColor(ctx, R.color.ldnWhite))
            setStroke(2, ContextCompat.getColor(ctx, R.color.ldnWhite))
        }

        // Only the image height is fixed, from a resource. The width wraps the drawable and is
        // centred by gravity.
        imageView(R.drawable.dog_and_door) {
        }.lparams(wrapContent, DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_image_height))) {
            gravity = Gravity.CENTER
            bottomMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_image_bottom_margin))
        }

        textView(AppResources.getString(R.string.review_direct_title)) {
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
        }.lparams(matchParent, wrapContent)

        textView(AppResources.getString(R.string.review_direct_sub_title)) {
            gravity = Gravity.CENTER
        }.lparams(matchParent, wrapContent) {
            bottomMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_title_bottom_margin))
        }

        button(AppResources.getString(R.string.review_direct_good)) {
            backgroundResource = R.drawable.bg_rounded_blue_button
            textColorResource = R.color.ldnWhite
            onClick {
                // Shows the follow-up dialog first, then tracks and dismisses this one. The
                // follow-up is non-cancelable, so an outside tap cannot close it.
                // "review_direct_good" is the type key for the good layout. If there is no
                // fragment manager, the follow-up is skipped, but tracking and dismissal still
                // happen.
                fragmentManager?.let { fm ->
                    newInstance("review_direct_good").also {
                        it.isCancelable = false
                        it.show(fm, "")
                    }
                }

                AnalyticsLogger.EventTracker.trackSatisfactionLike()
                dismiss()
            }
        }.lparams(matchParent, wrapContent) {
            bottomMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_button_bottom_margin))
        }

        button(AppResources.getString(R.string.review_direct_bad)) {
            backgroundResource = R.drawable.bg_rounded_blue_button
            textColorResource = R.color.ldnWhite
            onClick {
                // Mirrors the good button, but uses the "review_direct_bad" type and its own
                // tracking call.
                fragmentManager?.let { fm ->
                    newInstance("review_direct_bad").also {
                        it.isCancelable = false
                        it.show(fm, "")
                    }
                }

                AnalyticsLogger.EventTracker.trackDislikeTap()
                dismiss()
            }
        }.lparams(matchParent, wrapContent) {
            bottomMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_button_bottom_margin))
        }
    }

    // 「悪い」を選んだ後のダイアログ
    private fun ViewManager.reviewDirectBadDialogUI(ctx: Context): LinearLayout = verticalLayout {
        // Same card styling and spacing as the first step, with a different image and texts.
        padding = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_padding))
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 12f
            setColor(ContextCompat.getColor(ctx, R.color.ldnWhite))
            setStroke(2, ContextCompat.getColor(ctx, R.color.ldnWhite))
        }

        imageView(R.drawable.dog_sad) {
        }.lparams(wrapContent, DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_image_height))) {
            gravity = Gravity.CENTER
            bottomMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_image_bottom_margin))
        }

        textView(AppResources.getString(R.string.review_direct_bad_title)) {
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
        }.lparams(matchParent, wrapContent)

        textView(AppResources.getString(R.string.review_direct_bad_sub_title)) {
            gravity = Gravity.CENTER
        }.lparams(matchParent, wrapContent) {
            bottomMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_title_bottom_margin))
        }

        button(AppResources.getString(R.string.review_direct_write_request)) {
            backgroundResource = R.drawable.bg_rounded_blue_button
            textColorResource = R.color.ldnWhite
            onClick {

                // Opens the request URL from string resources with a plain ACTION_VIEW intent, so
                // any app that handles the URL may receive it. It then posts REVIEW_OK on the
                // event bus, tracks the tap and dismisses.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppResources.getString(R.string.review_direct_request_url)))
                startActivity(intent)

                EventBus.post(ArticlePositionEvent(ArticlePositionEvent.Position.REVIEW_OK))
                AnalyticsLogger.EventTracker.tapFeedbackRequest()
                dismiss()
            }
        }.lparams(matchParent, wrapContent) {
            bottomMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_button_bottom_margin))
        }

        button(AppResources.getString(R.string.review_direct_no_thanks)) {
            backgroundResource = R.drawable.bg_rounded_blue_border_button
            textColorResource = R.color.ldnBlue
            onClick {
                // Declining posts REVIEW_DIRECT instead of the REVIEW_OK that the request button
                // posts, so subscribers can tell the two outcomes apart.
                EventBus.post(ArticlePositionEvent(ArticlePositionEvent.Position.REVIEW_DIRECT))
                AnalyticsLogger.EventTracker.trackFeedbackNotNow()
                dismiss()
            }
        }.lparams(matchParent, wrapContent) {
            bottomMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_button_bottom_margin))
        }
    }

    // 「良い」を選んだ後のダイアログ
    private fun ViewManager.reviewDirectGoodDialogUI(ctx: Context): LinearLayout = verticalLayout {
        padding = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_padding))
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 12f
            setColor(ContextCompat.getColor(ctx, R.color.ldnWhite))
            setStroke(2, ContextCompat.getColor(ctx, R.color.ldnWhite))
        }

        imageView(R.drawable.dog_twinkle) {
        }.lparams(wrapContent, DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_image_height))) {
            gravity = Gravity.CENTER
            // Unlike the other margins, the right margin takes the resource integer as pixels
            // directly, without toPx.
            rightMargin = AppResources.getInteger(R.integer.dialog_review_image_right_margin)
            bottomMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_image_bottom_margin))
        }

        textView(AppResources.getString(R.string.review_direct_good_title)) {
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
        }.lparams(matchParent, wrapContent)

        textView(AppResources.getString(R.string.review_direct_good_sub_title)) {
            gravity = Gravity.CENTER
        }.lparams(matchParent, wrapContent) {
            bottomMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_title_bottom_margin))
        }

        button(AppResources.getString(R.string.review_direct_write_review)) {
            backgroundResource = R.drawable.bg_rounded_blue_button
            textColorResource = R.color.ldnWhite
            onClick {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(AppResources.getString(R.string.force_update_google_play_url))
                // setPackage limits the intent to the Google Play Store app. If that app is
                // absent, startActivity throws ActivityNotFoundException, which is logged. The
                // event post, tracking and dismissal below still run.
                intent.setPackage("com.android.vending")
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Timber.e(e)
                }

                EventBus.post(ArticlePositionEvent(ArticlePositionEvent.Position.REVIEW_OK))
                AnalyticsLogger.EventTracker.logReviewDialog()
                dismiss()
            }
        }.lparams(matchParent, wrapContent) {
            bottomMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_button_bottom_margin))
        }

        button(AppResources.getString(R.string.review_direct_no_thanks)) {
            backgroundResource = R.drawable.bg_rounded_blue_border_button
            textColorResource = R.color.ldnBlue
            onClick {
                // Posts REVIEW_DIRECT as the bad dialog's decline does, but records
                // trackReviewNotNow instead of trackFeedbackNotNow.
                EventBus.post(ArticlePositionEvent(ArticlePositionEvent.Position.REVIEW_DIRECT))
                AnalyticsLogger.EventTracker.trackReviewNotNow()
                dismiss()
            }
        }.lparams(matchParent, wrapContent) {
            bottomMargin = DisplayHelper.converter.toPx(AppResources.getInteger(R.integer.dialog_review_button_bottom_margin))
        }
    }
}
