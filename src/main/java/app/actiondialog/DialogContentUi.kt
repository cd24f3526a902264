/*
 * Builds the content view of a custom dialog with the Anko DSL and picks the layout from a type
 * string. The class is itself a function over an AnkoContext<Fragment>, so the caller hands it the
 * context and each branch of invoke adds one root view to that context. Most branches read "title"
 * and "body" from the dialog's arguments, so those arguments must already be set when invoke runs.
 * Buttons either dismiss the dialog directly or build an action object with the dialog and call it
 * with the clicked view. The three review types log a screen event and then leave the layout to
 * builders on CustomDialog.
 */
package app.actiondialog

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.button
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin
import org.jetbrains.anko.textColorResource

// ダイアログ種別ごとに内容を組み立てる
internal class DialogContentUi(private val type: String, private val dialog: CustomDialog) : (AnkoContext<Fragment>) -> Unit {

    /**
     * Runs once per build of the dialog's content; every branch adds at most one root layout to
     * ui, and an unrecognised type adds nothing, which leaves the context with no view.
     */
    override fun invoke(ui: AnkoContext<Fragment>) {
        // Makes the AnkoContext the receiver, so the top-level layout calls below attach their
        // views to it and ctx refers to its context.
        with(ui) {
            // Matching is exact and case-sensitive on the string given to the constructor, so a
            // type with different spelling or case falls through to the empty else branch.
            when (type) {
                "update" -> {
                    // Vertical stack for the "update" type, in order: bell image, centred title,
                    // scrollable body, then a full-width OK button.
                    verticalLayout {
                        // The same value is used on all four sides, so the card has even inner
                        // spacing.
                        val padding = DisplayHelper.converter.dp(24)
                        setPadding(padding, padding, padding, padding)

                        // The stroke uses the same colour as the fill, so the 2 px border does not
                        // show; the card's visible shape comes from the 12 px corner radius alone.
                        background = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            cornerRadius = 12f
                            setColor(ContextCompat.getColor(ctx, R.color.ldnWhite))
                            setStroke(2, ContextCompat.getColor(ctx, R.color.ldnWhite))
                        }

                        // **************** ベル ****************
                        imageView {
                            // FIT_CENTER scales the drawable to fit inside the fixed 64 by 64 box
                            // set below and keeps its aspect ratio.
                            setScaleType(ImageView.ScaleType.FIT_CENTER)
                            setImageResource(R.drawable.bell_ld_bule)
                        }.lparams {
                            topMargin = DisplayHelper.converter.dp(8)
                            bottomMargin = DisplayHelper.converter.dp(24)
                            width = DisplayHelper.converter.dp(64)
                            height = DisplayHelper.converter.dp(64)
                            // Inside a vertical LinearLayout this gravity centres the image
                            // horizontally.
                            gravity = Gravity.CENTER
                        }

                        // **************** タイトル ****************
                        val title = dialog.arguments?.getString("title")
                        // A missing arguments bundle or a missing "title" key gives null here, and
                        // the TextView then shows no text.
                        textView(title) {
                            textSize = DisplayHelper.converter.sp(18f).toFloat()
                            typeface = Typeface.DEFAULT_BOLD
                            gravity = Gravity.CENTER
                            bottomPadding = DisplayHelper.converter.dp(16)
                            ellipsize = TextUtils.TruncateAt.END
                            // With setLines(2) the title always takes two lines of height, even
                            // when it is short. Longer text is cut at the end of the second line
                            // with an ellipsis, as set just above.
                            setLines(2)
                        }.lparams {
                            width = matchParent
                        }

                        // **************** 内容 ****************
                        val body = dialog.arguments?.getString("body")
                        // Wrapping the body in a ScrollView lets long text scroll inside the card
                        // instead of pushing the button out of view.
                        scrollView {
                            textView(
                                body

                            ) {
                                // The value from converter.sp is set as the text size, and the
                                // line spacing below adds 8 dip through Anko's dip on top of the
                                // normal line height, since the multiplier is 1.
                                textSize = DisplayHelper.converter.sp(15f).toFloat()
                                setLineSpacing(context.dip(8f).toFloat(), 1f)
                            }
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            bottomMargin = DisplayHelper.converter.dp(52)
                            // Weight 1 together with wrapContent lets the LinearLayout give this
                            // scroll view any extra space or take away any shortfall when the
                            // card's height is bounded. The bell, title and button keep their own
                            // sizes and only the body area shrinks and scrolls.
                            weight = 1f
                        }

                        // **************** OKボタン ****************
                        val positiveButtonLabel = AppResources.getString(R.string.popup_btn_ok)
                        val positiveButtonStringColor = ContextCompat.getColor(ctx, R.color.ldnWhite)
                        // The label comes from R.string.popup_btn_ok. The text is ldnWhite on an
                        // ldnBlue rounded background.
                        button(positiveButtonLabel) {
                            textColor = positiveButtonStringColor
                            textSize = DisplayHelper.converter.sp(18f).toFloat()
                            background = GradientDrawable().apply {
                                shape = GradientDrawable.RECTANGLE
                                cornerRadius = 12f
                                setColor(ContextCompat.getColor(ctx, R.color.ldnBlue))
                                setStroke(2, ContextCompat.getColor(ctx, R.color.ldnBlue))
                            }
                            // Anko's coroutine onClick runs this handler on tap. Dismissing the
                            // dialog is the only effect in this branch.
                            onClick {
                                dialog.dismiss()
                            }
                        }.lparams {
                            width = matchParent
                        }
                    }
                }
                "force_update" -> {
                    // The "force_update" layout matches "update" without the bell. The title is
                    // left-aligned, the body text is 18 rather than 15, and the single button
                    // calls the update action instead of dismissing.
                    verticalLayout {
                        val base = DisplayHelper.converter.dp(24)
                        setPadding(base, base, base, base)
                        background = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            cornerRadius = 12f
                            setColor(ContextCompat.getColor(ctx, R.color.ldnWhite))
                            setStroke(2, ContextCompat.getColor(ctx, R.color.ldnWhite))
                        }

                        // **************** タイトル ****************
                        val title = dialog.arguments?.getString("title")
                        textView(title) {
                            textSize = DisplayHelper.converter.sp(18f).toFloat()
                            typeface = Typeface.DEFAULT_BOLD
                            gravity = Gravity.LEFT
                            bottomPadding = DisplayHelper.converter.dp(16)
                            ellipsize = TextUtils.TruncateAt.END
                            setLines(2)
                        }.lparams {
                            width = matchParent
                        }

                        // **************** 内容 ****************
                        val body = dialog.arguments?.getString("body")
                        scrollView {
                            textView(
                                body

                            ) {
                                textSize = DisplayHelper.converter.sp(18f).toFloat()
                                setLineSpacing(context.dip(8f).toFloat(), 1f)
                            }
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            bottomMargin = DisplayHelper.converter.dp(52)
                            weight = 1f

                        }

                        // **************** アップデートボタン ****************
                        val positiveButtonLabel = AppResources.getString(R.string.force_update_btn_text)

                        // No textColor is set here, so the label keeps the button's default text
                        // colour on the ldnGray background.
                        button(positiveButtonLabel) {
                            textSize = DisplayHelper.converter.sp(18f).toFloat()
                            background = GradientDrawable().apply {
                                shape = GradientDrawable.RECTANGLE
                                cornerRadius = 12f
                                setColor(ContextCompat.getColor(ctx, R.color.ldnGray))
                                setStroke(2, ContextCompat.getColor(ctx, R.color.ldnGray))
                            }
                            onClick {
                                // Builds an OpenGooglePlayUpdate with the dialog and calls it with
                                // the clicked button (this@button is the Button receiver). Nothing
                                // in this branch dismisses the dialog directly.
                                OpenGooglePlayUpdate(dialog)(this@button)
                            }
                        }.lparams {
                            width = matchParent
                        }
                    }
                }
                "network_error_dialog" -> {
                    verticalLayout {
                        // The padding, the body margins and the button width in this branch come
                        // from integer resources and go through converter.dp. This allows
                        // different values per resource qualifier without changing the code.
                        val padding = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.dialog_network_error_base_padding))
                        setPadding(padding, padding, padding, padding)

                        background = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            cornerRadius = 12f
                            setColor(ContextCompat.getColor(ctx, R.color.ldnWhite))
                            setStroke(2, ContextCompat.getColor(ctx, R.color.ldnWhite))
                        }

                        // Centres every child of the vertical layout horizontally, including the
                        // fixed-width OK container further down.
                        gravity = Gravity.CENTER

                        // **************** 内容 ****************
                        val body = dialog.arguments?.getString("body")
                        scrollView {
                            textView(
                                body

                            ) {
                                textSize = DisplayHelper.converter.sp(16f).toFloat()
                                // dpFloat is used here for the extra line spacing, whereas the
                                // other branches use Anko's context.dip(8f).
                                setLineSpacing(DisplayHelper.converter.dpFloat(8f), 1f)
                                // CENTER_HORIZONTAL centres each line of the body within the
                                // full-width text view.
                                gravity = Gravity.CENTER_HORIZONTAL
                            }
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            topMargin = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.dialog_network_error_text_margin_top))
                            bottomMargin = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.dialog_network_error_text_margin_bottom))
                            weight = 1f
                        }

                        // **************** OKボタン ****************
                        linearLayout {
                            gravity = Gravity.CENTER
                            textView {
                                text = AppResources.getString(R.string.common_OK)
                                textSize = DisplayHelper.converter.sp(20f).toFloat()
                                textColorResource = R.color.ldnBlue
                                setTypeface(typeface, Typeface.BOLD)
                            }

                            // The click handler sits on the container, not on the text, so a tap
                            // anywhere in its width dismisses the dialog.
                            onClick {
                                dialog.dismiss()
                            }
                        }.lparams {
                            // Only the width is set, so the height stays at the default
                            // wrap_content from Anko's lparams.
                            width = DisplayHelper.converter.dp(AppResources.getInteger(R.integer.dialog_network_error_btn_width))
                        }
                    }
                }
                "review_direct" -> {
                    // The screen event is logged each time this content is built, before
                    // CustomDialog builds the review layout into the same context (this) with ctx.
                    AnalyticsLogger.ScreenEvents.trackSatisfactionQuestion()
                    CustomDialog.buildReviewDirectUi(dialog, this, ctx)
                }
                "review_direct_good" -> {
                    // Logged on every build of the review_direct_good content, before its layout
                    // is built.
                    AnalyticsLogger.ScreenEvents.trackReviewRequest()
                    CustomDialog.buildReviewDirectGoodUi(dialog, this, ctx)
                }
                "review_direct_bad" -> {
                    // Logged on every build of the review_direct_bad content, before its layout is
                    // built.
                    AnalyticsLogger.ScreenEvents.trackFeedbackRequest()
                    CustomDialog.buildReviewDirectBadUi(dialog, this, ctx)
                }
                "first_follow_dialog" -> {
                    // The "first_follow_dialog" layout has no title or body from the arguments. It
                    // shows an image and two stacked full-width buttons.
                    verticalLayout {

                        val base = DisplayHelper.converter.dp(3)
                        setPadding(base, base, base, base)
                        background = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            // A 50 px corner radius with only 3 units of padding gives this card
                            // much rounder corners than the other types, which use 12.
                            cornerRadius = 50f
                            setColor(ContextCompat.getColor(ctx, R.color.ldnWhite))
                            setStroke(2, ContextCompat.getColor(ctx, R.color.ldnWhite))
                        }
                        // **************** 画像 ****************
                        imageView {
                            setImageResource(R.drawable.follow_dialog)
                        }.lparams {
                            width = wrapContent
                            height = wrapContent
                            gravity = Gravity.CENTER_HORIZONTAL
                            // Anko's margin sets all four margins to the same value.
                            margin = DisplayHelper.converter.dp(3)
                        }

                        // **************** 通知設定ボタン ****************
                        val positiveButtonLabel = AppResources.getString(R.string.first_follow_notification_setting)
                        // Both buttons in this branch take the platform white colour through
                        // AppResources, not through ContextCompat.
                        val positiveButtonStringColor = AppResources.getColor(android.R.color.white)

                        button(positiveButtonLabel) {
                            textColor = positiveButtonStringColor
                            textSize = DisplayHelper.converter.sp(17f).toFloat()
                            typeface = Typeface.DEFAULT_BOLD
                            background = GradientDrawable().apply {
                                shape = GradientDrawable.RECTANGLE
                                cornerRadius = 12f
                                setColor(ContextCompat.getColor(ctx, R.color.ldnFollowDialogGray))
                                setStroke(2, ContextCompat.getColor(ctx, R.color.ldnFollowDialogGray))
                            }
                            onClick {
                                // OpenNotifySettings gets the button both as a constructor
                                // argument and as the call argument, along with the dialog.
                                OpenNotifySettings(this@button, dialog)(this@button)
                            }
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            gravity = Gravity.CENTER_HORIZONTAL
                            // The 12 unit bottom margin separates this button from the close
                            // button below, and the 24 unit side margins inset both buttons the
                            // same amount.
                            bottomMargin = DisplayHelper.converter.dp(12)
                            rightMargin = DisplayHelper.converter.dp(24)
                            leftMargin = DisplayHelper.converter.dp(24)
                        }

                        // **************** 閉じるボタン ****************
                        val negativeButtonLabel = AppResources.getString(R.string.first_follow_close)
                        val negativeButtonStringColor = AppResources.getColor(android.R.color.white)

                        button(negativeButtonLabel) {
                            textColor = negativeButtonStringColor
                            textSize = DisplayHelper.converter.sp(17f).toFloat()
                            typeface = Typeface.DEFAULT_BOLD
                            background = GradientDrawable().apply {
                                shape = GradientDrawable.RECTANGLE
                                cornerRadius = 12f
                                setColor(ContextCompat.getColor(ctx, R.color.ldnFollowDialogBlue))
                                setStroke(2, ContextCompat.getColor(ctx, R.color.ldnFollowDialogBlue))
                            }
                            onClick {
                                // The close button goes through a CloseDialog action built with
                                // the dialog and does not call dialog.dismiss() directly.
                                CloseDialog(dialog)(this@button)
                            }
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            gravity = Gravity.CENTER_HORIZONTAL
                            bottomMargin = DisplayHelper.converter.dp(24)
                            rightMargin = DisplayHelper.converter.dp(24)
                            leftMargin = DisplayHelper.converter.dp(24)
                        }
                    }
                }
                "agree_dialog" -> {
                    // The "agree_dialog" layout shows a left-aligned title and a body with two
                    // tappable policy links, then two equal-width buttons side by side.
                    verticalLayout {

                        val base = DisplayHelper.converter.dp(24)
                        setPadding(base, base, base, base)
                        background = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            cornerRadius = 12f
                            setColor(ContextCompat.getColor(ctx, R.color.ldnWhite))
                            setStroke(2, ContextCompat.getColor(ctx, R.color.ldnWhite))
                        }

                        // **************** タイトル ****************
                        val title = dialog.arguments?.getString("title")
                        textView(title) {
                            textSize = DisplayHelper.converter.sp(18f).toFloat()
                            typeface = Typeface.DEFAULT_BOLD
                            gravity = Gravity.LEFT
                            bottomPadding = DisplayHelper.converter.dp(16)
                            ellipsize = TextUtils.TruncateAt.END
                            setLines(2)
                        }.lparams {
                            width = matchParent
                        }

                        // **************** 内容 ****************
                        val body = dialog.arguments?.let { arg ->
                            arg.getString("body")
                        }
                        // The body TextView is created empty first, and its text is set once the
                        // spans have been attached.
                        scrollView {
                            val bodyView = textView {
                                textSize = DisplayHelper.converter.sp(16f).toFloat()
                                setLineSpacing(context.dip(8f).toFloat(), 1f)
                            }

                            // A SpannableString copies the body so that spans can be attached to
                            // ranges of it without changing the string.
                            var sp = SpannableString(body)
                            //プライバシーポリシー
                            var idx = body?.indexOf(" プライバシーポリシー", 0, false)?: 0
                            // The searched text is a leading space plus a 10-character word, 11
                            // characters in all, so the end is idx + 11. For example, if the body
                            // has it at index 20, the span covers 20 up to 31, space included. A
                            // null body gives idx 0.
                            sp.setSpan(CustomDialog.UrlSpan(AppResources.getString(R.string.agree_privacy_url)), idx, (idx + 11), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                            //googleポリシー
                            val google = AppResources.getString(R.string.agree_privacy_google)
                            // Searches from index 0 with case-sensitive matching. The span end
                            // uses google.length, so the span follows whatever length the resource
                            // string has.
                            idx = body?.indexOf(google, 0, false)?:0
                            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range
                            // out of the span.
                            sp.setSpan(CustomDialog.UrlSpan(AppResources.getString(R.string.agree_privacy_google_url)), idx, idx + google.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                            bodyView.text = sp
                            // LinkMovementMethod passes touches on the text to its clickable
                            // spans. Without it, taps on the span ranges set above would have no
                            // effect.
                            bodyView.movementMethod = LinkMovementMethod.getInstance()
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            bottomMargin = DisplayHelper.converter.dp(52)
                            weight = 1f
                        }

                        // Anko's linearLayout keeps LinearLayout's default horizontal orientation,
                        // so the two buttons sit side by side.
                        linearLayout {
                            // **************** いいえ ****************
                            button(AppResources.getString(R.string.agree_btn_no)) {
                                textSize = DisplayHelper.converter.sp(17f).toFloat()
                                background = GradientDrawable().apply {
                                    shape = GradientDrawable.RECTANGLE
                                    cornerRadius = 12f
                                    setColor(ContextCompat.getColor(ctx, R.color.ldnGray))
                                    setStroke(2, ContextCompat.getColor(ctx, R.color.ldnGray))
                                }
                                onClick {
                                    // Declining goes through a DeclineAgreement action built with
                                    // the dialog and called with the clicked button.
                                    DeclineAgreement(dialog)(this@button)
                                }
                            }.lparams {
                                width = 0
                                // Width 0 with weight 1 on both buttons splits the row's width
                                // equally. The 12 unit right margin here and the 12 unit left
                                // margin on the other button leave a 24 unit gap between them.
                                weight = 1f
                                rightMargin = DisplayHelper.converter.dp(12)
                                bottomMargin = DisplayHelper.converter.dp(3)
                            }

                            // **************** はい ****************
                            button(AppResources.getString(R.string.agree_btn_ok)) {
                                textSize = DisplayHelper.converter.sp(17f).toFloat()
                                textColor = AppResources.getColor(android.R.color.white)
                                background = GradientDrawable().apply {
                                    shape = GradientDrawable.RECTANGLE
                                    cornerRadius = 12f
                                    setColor(ContextCompat.getColor(ctx, R.color.ldnBlue))
                                    setStroke(2, ContextCompat.getColor(ctx, R.color.ldnBlue))
                                }
                                onClick {
                                    // Accepting goes through an AcceptAgreement action built with
                                    // the dialog and called with the clicked button.
                                    AcceptAgreement(dialog)(this@button)
                                }
                            }.lparams {
                                width = 0
                                weight = 1f
                                leftMargin = DisplayHelper.converter.dp(12)
                                bottomMargin = DisplayHelper.converter.dp(3)
                            }
                        }
                    }
                }
                else -> {

                }
            }
        }
    }

}
