/*
 * Shows the transfer-disconnected screen as a fragment: onCreateView builds its view from
 * TransferDisconnectedUi with the host activity as both context and owner, and onDestroyView
 * clears the view cache.
 */
package com.linecorp.livedoornews.app.config.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TransferDisconnectedFragment extends Fragment {

	/**
	 * Views keyed by integer id; cleared whenever the fragment's view is destroyed.
	 */
	@NotNull
	public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

	public void clearViews() {
		viewCache.clear();
	}

	@Nullable
	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		super.onCreateView(inflater, container, savedInstanceState);
		TransferDisconnectedUi ui = new TransferDisconnectedUi();
		final FragmentActivity activity = this.getActivity();
		// The cast requires the host to be a ConfigTransferActivity, otherwise a
		// ClassCastException is thrown; with no activity the fragment has no view.
		View v = activity != null ? ui.createView(AnkoContext.Companion.create(activity, (ConfigTransferActivity)activity, false)) : null;
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViews();
	}

}
