/*
 * Lays out the transfer-connected screen as a RelativeLayout. A vertical column pinned to the top
 * holds, in order, a bold green title, a 96dp green preview image and a bold name line showing the
 * unknown-display-name text; a transparent sign-out button spans the bottom. Each child is created
 * in its parent's context and added to that parent, and only then given layout params of the
 * parent's type. The root is added to the AnkoContext last.
 */
package com.linecorp.livedoornews.app.config.transfer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;
import com.linecorp.livedoornews.utils.PreviewViewsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.annotations.NotNull;

/**
 * Stateless: each createView call builds a new, independent view tree.
 */
public final class TransferConnectedUi implements AnkoComponent<Context> {

	@Override
	@NotNull
	public RelativeLayout createView(@NotNull AnkoContext<? extends Context> ui) {
		Intrinsics.checkNotNullParameter(ui, "ui");
		Function1<Context, _RelativeLayout> relativeLayoutFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
		org.jetbrains.anko.internals.AnkoInternals internals = org.jetbrains.anko.internals.AnkoInternals.INSTANCE;
		// The root is built from the AnkoContext's context; every child below takes its context
		// from its own parent.
		View root = relativeLayoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
		_RelativeLayout rootLayout = (_RelativeLayout) root;

		// The column is created now but attached to the root only after its three children are in
		// place.
		Function1<Context, _LinearLayout> verticalLayoutFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
		View column = verticalLayoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(rootLayout), 0));
		_LinearLayout columnLayout = (_LinearLayout) column;

		Function1<Context, TextView> titleFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
		View title = titleFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(columnLayout), 0));
		TextView titleView = (TextView) title;
		CustomViewPropertiesKt.setTextColorResource(titleView, R.color.LineGreen);
		// Sizes pass through DisplayHelper's sp and dp converters: 18 for the title, 16 for the
		// name and the button.
		titleView.setTextSize(DisplayHelper.converter.sp(18.0F));
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setText(R.string.config_transfer_connected);
		org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(columnLayout, title);
		int titleWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
		int titleHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
		// LinearLayout params because the title's parent is the column; it spans the column's full
		// width.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(titleWidth, titleHeight);
		titleParams.topMargin = DisplayHelper.converter.dp(47);
		titleView.setLayoutParams(titleParams);

		Function1<Context, ImageView> imageFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getIMAGE_VIEW();
		View image = imageFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(columnLayout), 0));
		ImageView imageView = (ImageView) image;
		// The image content comes from setPreviewImage with the LineGreen color resource.
		PreviewViewsKt.setPreviewImage(imageView, R.color.LineGreen);
		org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(columnLayout, image);
		int imageWidth = DisplayHelper.converter.dp(96);
		int imageHeight = DisplayHelper.converter.dp(96);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		// Centers the fixed-size image horizontally within the column.
		imageParams.gravity = Gravity.CENTER_HORIZONTAL;
		imageParams.topMargin = DisplayHelper.converter.dp(22);
		imageView.setLayoutParams(imageParams);

		Function1<Context, TextView> nameFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
		View name = nameFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(columnLayout), 0));
		TextView nameView = (TextView) name;
		// The name is read from AppResources once at build time, and nothing in this method
		// updates it later.
		nameView.setText(AppResources.INSTANCE.getString(R.string.common_display_name_unknown));
		nameView.setTextSize(DisplayHelper.converter.sp(16.0F));
		nameView.setTypeface(Typeface.DEFAULT_BOLD);
		// Gravity 1 is Gravity.CENTER_HORIZONTAL, the same centering the title uses.
		nameView.setGravity(1);
		org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(columnLayout, name);
		int nameWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
		int nameHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(nameWidth, nameHeight);
		nameParams.topMargin = DisplayHelper.converter.dp(17);
		nameView.setLayoutParams(nameParams);

		// Adding the column after filling it means it enters the root complete; its RelativeLayout
		// params are set after addView, as for every child here.
		org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(rootLayout, column);
		View columnView = (LinearLayout) column;
		int columnWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
		int columnHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
		RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(columnWidth, columnHeight);
		// 10 = align parent top, 14 = center horizontal
		columnParams.addRule(10);
		columnParams.addRule(14);
		columnView.setLayoutParams(columnParams);

		Function1<Context, Button> buttonFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getBUTTON();
		View signOut = buttonFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(rootLayout), 0));
		Button button = (Button) signOut;
		// Color 0 is fully transparent, so only the gray text of the button shows.
		Sdk27PropertiesKt.setBackgroundColor(button, 0);
		CustomViewPropertiesKt.setTextColorResource(button, R.color.ldnBlackGray);
		button.setTextSize(DisplayHelper.converter.sp(16.0F));
		button.setText(R.string.config_transfer_sign_out);
		org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(rootLayout, signOut);
		// Match-parent width makes the button span the full bottom edge; wrap-content keeps its
		// height to the text.
		int buttonWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
		int buttonHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		// 12 = align parent bottom, 14 = center horizontal
		buttonParams.addRule(12);
		buttonParams.addRule(14);
		button.setLayoutParams(buttonParams);

		// Added to the AnkoContext last; the fragment creates that context without setContentView,
		// so the returned root becomes the fragment's view.
		org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(ui, root);
		return (RelativeLayout) root;
	}

}
