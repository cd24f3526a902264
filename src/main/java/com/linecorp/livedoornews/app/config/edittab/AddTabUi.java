/*
 * Builds the screen body for adding tabs: a white vertical container holding a white relative
 * layout, in which a one-column list fills the width and a hidden 48dp banner with the
 * disconnected-internet message is pinned to the bottom edge. createContent creates each view
 * through Anko factories, attaches it to its parent, sets its layout params and then stores it
 * through the matching setter, so the list and the banner can be reached through getAddRecycler
 * and getNetwork. Those fields stay null until createContent or a setter has run, so callers must
 * build the content first.
 */
package com.linecorp.livedoornews.app.config.edittab;

import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.base.ToolbarComponent;
import com.linecorp.livedoornews.utils.AppResources;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

public final class AddTabUi extends ToolbarComponent<AddTabDetailActivity> {

    public View container;

    public RecyclerView addRecycler;

    public TextView network;

    @Override
    @NotNull
    /*Composing*/
    public LinearLayout createContent(@NotNull ViewManager manager, @NotNull AnkoContext<? extends AddTabDetailActivity> ui) {
        // Theme id 0 tells wrapContextIfNeeded to leave the manager's context unwrapped, so each
        // child here is created in that same context.
        View createLinearLayout = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(manager), 0));
        _LinearLayout layout = (_LinearLayout) createLinearLayout;
        setContainer(layout);
        Sdk27PropertiesKt.setBackgroundResource(layout, R.color.ldnWhite);
        View createRelativeLayout = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(layout), 0));
        _RelativeLayout content = (_RelativeLayout) createRelativeLayout;
        CustomViewPropertiesKt.setBackgroundColorResource(content, R.color.ldnWhite);
        View createRecyclerView = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(content), 0));
        ((_RecyclerView) createRecyclerView).setLayoutManager(new GridLayoutManager(ui.getCtx(), 1));
        AnkoInternals.INSTANCE.addView(content, createRecyclerView);
        RecyclerView recyclerView = (RecyclerView) createRecyclerView;
        // The params are set after addView, so these RelativeLayout params replace the defaults
        // given on adding; wrap-content height makes the list only as tall as its rows.
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent()));
        setAddRecycler(recyclerView);
        View createTextView = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(content), 0));
        TextView networkView = (TextView) createTextView;
        networkView.setText(AppResources.INSTANCE.getString(R.string.information_disconnect_internet));
        CustomViewPropertiesKt.setTextColorResource(networkView, R.color.ldnWhite);
        Sdk27PropertiesKt.setBackgroundResource(networkView, R.color.ldnToastBgStatus);
        networkView.setGravity(Gravity.CENTER_VERTICAL);
        // The banner starts hidden and takes no space until made visible
        // through getNetwork.
        networkView.setVisibility(View.GONE);
        CustomViewPropertiesKt.setHorizontalPadding(networkView, DimensionsKt.dip(networkView.getContext(), 28));
        AnkoInternals.INSTANCE.addView(content, createTextView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), DimensionsKt.dip(content.getContext(), 48));
        // Rule 12 is RelativeLayout.ALIGN_PARENT_BOTTOM, so the banner sits on the bottom edge of
        // the content area and can cover the last rows of a tall list.
        params.addRule(12);
        networkView.setLayoutParams(params);
        setNetwork(networkView);
        AnkoInternals.INSTANCE.addView(layout, createRelativeLayout);
        // The relative layout is attached to the container first, then the finished container to
        // the manager; the returned view is that same container.
        AnkoInternals.INSTANCE.addView(manager, createLinearLayout);
        return (LinearLayout) createLinearLayout;
    }

    @NotNull
    /*ViewHolders*/
    public final RecyclerView getAddRecycler() {
        // Returns the list stored by createContent, so call it only after the content is built.
        return this.addRecycler;
    }

    @NotNull
    public final TextView getNetwork() {
        return this.network;
    }

    public final void setAddRecycler(@NotNull RecyclerView addRecycler) {
        this.addRecycler = addRecycler;
    }

    public final void setNetwork(@NotNull TextView network) {
        this.network = network;
    }

    public final void setContainer(@NotNull View container) {
        this.container = container;
    }
}
