/*
 * Builds the weather settings layout and keeps handles to two of its views. createView nests a
 * RelativeLayout with the screen background inside a vertical root. That RelativeLayout holds a
 * FrameLayout, stored as content, and a hidden 48dp disconnected-internet banner at its bottom,
 * stored as networkView. The banner is added after the frame, so it is drawn on top of the frame
 * where they overlap. getContent and getNetworkView throw until createView has run.
 */
package com.linecorp.livedoornews.app.config.weather;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.annotations.NotNull;

public final class NetworkStatusUi implements AnkoComponent<WeatherConfigActivity> {

	/**
	 * Both handles stay null until createView assigns them; read them through the getters, which
	 * fail fast instead of returning null.
	 */
	public FrameLayout content;
	public TextView networkView;

	@NotNull
	public LinearLayout createView(@NotNull AnkoContext<? extends WeatherConfigActivity> ui) {
		Intrinsics.checkNotNullParameter(ui, "ui");
		Function1<Context, _LinearLayout> verticalLayoutFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
		org.jetbrains.anko.internals.AnkoInternals internals = org.jetbrains.anko.internals.AnkoInternals.INSTANCE;
		View root = verticalLayoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
		_LinearLayout rootLayout = (_LinearLayout) root;

		Function1<Context, _RelativeLayout> relativeLayoutFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
		View body = relativeLayoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(rootLayout), 0));
		_RelativeLayout bodyLayout = (_RelativeLayout) body;
		Sdk27PropertiesKt.setBackgroundResource(bodyLayout, R.color.colorScreenBack);

		Function1<Context, _FrameLayout> frameLayoutFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
		View frame = frameLayoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(bodyLayout), 0));
		((_FrameLayout) frame).setId(View.generateViewId());
		org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(bodyLayout, frame);
		this.setContent((FrameLayout) frame);

		Function1<Context, TextView> textViewFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
		View network = textViewFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(bodyLayout), 0));
		TextView networkText = (TextView) network;
		networkText.setText(AppResources.INSTANCE.getString(R.string.information_disconnect_internet));
		CustomViewPropertiesKt.setTextColorResource(networkText, R.color.ldnWhite);
		Sdk27PropertiesKt.setBackgroundResource(networkText, R.color.ldnToastBgStatus);
		networkText.setGravity(Gravity.CENTER_VERTICAL);
		// Starts GONE, taking no space, until its visibility is changed through getNetworkView.
		networkText.setVisibility(View.GONE);
		// 28dp of padding on left and right; the text sits vertically centered in the 48dp bar.
		CustomViewPropertiesKt.setHorizontalPadding(networkText, DisplayHelper.converter.dp(28));
		org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(bodyLayout, network);
		int width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
		int height = DisplayHelper.converter.dp(48);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// 12 = align parent bottom
		params.addRule(12);
		networkText.setLayoutParams(params);
		this.setNetworkView(networkText);

		// The body joins the root only after both of its children exist, and the root is added to
		// the AnkoContext last.
		org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(rootLayout, body);
		org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(ui, root);
		return (LinearLayout) root;
	}

	@NotNull
	public final FrameLayout getContent() {
		FrameLayout current = this.content;
		if (current == null) {
			// Throws when createView has not run yet; the throw null after it is never reached.
			Intrinsics.throwUninitializedPropertyAccessException("content");
			throw null;
		}

		return current;
	}

	@NotNull
	public final TextView getNetworkView() {
		TextView current = this.networkView;
		if (current == null) {
			// The error message names the property "network" rather than networkView.
			Intrinsics.throwUninitializedPropertyAccessException("network");
			throw null;
		}

		return current;
	}

	public final void setContent(@NotNull FrameLayout content) {
		// Rejects null with an exception, so this setter cannot clear the handle.
		Intrinsics.checkNotNullParameter(content, "<set-?>");
		this.content = content;
	}

	public final void setNetworkView(@NotNull TextView networkView) {
		Intrinsics.checkNotNullParameter(networkView, "<set-?>");
		this.networkView = networkView;
	}
}
