package com.linecorp.livedoornews.app.config.weather;

import android.content.Context;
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
import org.jetbrains.anko.m;
import org.jetbrains.anko.p;
import org.jetbrains.annotations.NotNull;

/**
 * Wraps screen content in a FrameLayout with an offline banner along the bottom. The banner is
 * added after the frame, so it draws on top of it.
 */
public final class NetworkStatusUi implements AnkoComponent<WeatherConfigActivity> {

	public FrameLayout content;
	public TextView networkView;

	@NotNull
	public LinearLayout createView(@NotNull AnkoContext<? extends WeatherConfigActivity> ui) {
		Intrinsics.f(ui, "ui");
		Function1<Context, _LinearLayout> verticalLayoutFactory = org.jetbrains.anko.a.c_4.b();
		org.jetbrains.anko.r.a internals = org.jetbrains.anko.r.a.a;
		View root = verticalLayoutFactory.invoke(internals.h(internals.e(ui), 0));
		_LinearLayout rootLayout = (_LinearLayout) root;

		Function1<Context, _RelativeLayout> relativeLayoutFactory = org.jetbrains.anko.c_2.f_4.d();
		View body = relativeLayoutFactory.invoke(internals.h(internals.e(rootLayout), 0));
		_RelativeLayout bodyLayout = (_RelativeLayout) body;
		p.b(bodyLayout, R.color.colorScreenBack);

		Function1<Context, _FrameLayout> frameLayoutFactory = org.jetbrains.anko.c_2.f_4.a();
		View frame = frameLayoutFactory.invoke(internals.h(internals.e(bodyLayout), 0));
		((_FrameLayout) frame).setId(View.generateViewId());
		org.jetbrains.anko.r.a.a.b(bodyLayout, frame);
		this.setContent((FrameLayout) frame);

		Function1<Context, TextView> textViewFactory = org.jetbrains.anko.b_2.j_3.f();
		View network = textViewFactory.invoke(internals.h(internals.e(bodyLayout), 0));
		TextView networkText = (TextView) network;
		networkText.setText(AppResources.INSTANCE.getString(R.string.information_disconnect_internet));
		m.g(networkText, R.color.ldnWhite);
		p.b(networkText, R.color.ldnToastBgStatus);
		// 16 = center vertical; 8 = gone
		networkText.setGravity(16);
		// The banner starts hidden and takes no space until it is made visible.
		networkText.setVisibility(8);
		m.d(networkText, DisplayHelper.converter.dp(28));
		org.jetbrains.anko.r.a.a.b(bodyLayout, network);
		int width = org.jetbrains.anko.l_2.a();
		// The banner fills the width and is 48 dp high.
		int height = DisplayHelper.converter.dp(48);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// 12 = align parent bottom
		params.addRule(12);
		networkText.setLayoutParams(params);
		this.setNetworkView(networkText);

		org.jetbrains.anko.r.a.a.b(rootLayout, body);
		org.jetbrains.anko.r.a.a.b(ui, root);
		return (LinearLayout) root;
	}

	@NotNull
	public final FrameLayout getContent() {
		FrameLayout current = this.content;
		if (current == null) {
			// Reaching here means createView has not run yet; this getter never returns null.
			Intrinsics.s("content");
			throw null;
		}

		return current;
	}

	@NotNull
	public final TextView getNetworkView() {
		TextView current = this.networkView;
		if (current == null) {
			// The message names the property "network", not the field networkView.
			Intrinsics.s("network");
			throw null;
		}

		return current;
	}

	/**
	 * Rejects null; createView calls this once the frame exists.
	 */
	public final void setContent(@NotNull FrameLayout content) {
		Intrinsics.f(content, "<set-?>");
		this.content = content;
	}

	public final void setNetworkView(@NotNull TextView networkView) {
		Intrinsics.f(networkView, "<set-?>");
		this.networkView = networkView;
	}
}
