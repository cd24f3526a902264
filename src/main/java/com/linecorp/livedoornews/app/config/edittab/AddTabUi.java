package com.linecorp.livedoornews.app.config.edittab;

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
import org.jetbrains.anko.b_2;
import org.jetbrains.anko.c_2;
import org.jetbrains.anko.m;
import org.jetbrains.anko.o;
import org.jetbrains.anko.p;
import org.jetbrains.anko.r.a;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

/**
 * Content of the add-tab screen: a single-column list filling the area, with an offline banner
 * laid over its bottom edge.
 */
public final class AddTabUi extends ToolbarComponent {

    public View container;

    public RecyclerView addRecycler;

    public TextView network;

    @Override
    @NotNull
    /*Composing*/
    public LinearLayout createContent(@NotNull ViewManager manager, @NotNull AnkoContext<AddTabDetailActivity> ui) {
        View createLinearLayout = org.jetbrains.anko.a.c_4.b().invoke(a.a.h(a.a.e(manager), 0));
        _LinearLayout layout = (_LinearLayout) createLinearLayout;
        setContainer(layout);
        p.b(layout, R.color.ldnWhite);
        View createRelativeLayout = c_2.f_4.d().invoke(a.a.h(a.a.e(layout), 0));
        _RelativeLayout content = (_RelativeLayout) createRelativeLayout;
        m.a(content, R.color.ldnWhite);
        View createRecyclerView = org.jetbrains.anko.recyclerview.v7.a.b.a().invoke(a.a.h(a.a.e(content), 0));
        ((_RecyclerView) createRecyclerView).setLayoutManager(new GridLayoutManager(ui.l(), 1));
        a.a.b(content, createRecyclerView);
        RecyclerView recyclerView = (RecyclerView) createRecyclerView;
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(org.jetbrains.anko.l_2.a(), org.jetbrains.anko.l_2.b()));
        setAddRecycler(recyclerView);
        View createTextView = b_2.j_3.f().invoke(a.a.h(a.a.e(content), 0));
        TextView networkView = (TextView) createTextView;
        networkView.setText(AppResources.INSTANCE.getString(R.string.information_disconnect_internet));
        m.g(networkView, R.color.ldnWhite);
        p.b(networkView, R.color.ldnToastBgStatus);
        // Gravity 16 is CENTER_VERTICAL.
        networkView.setGravity(16);
        // Visibility 8 is GONE, so the banner starts hidden and takes no space until made visible
        // through getNetwork.
        networkView.setVisibility(8);
        m.d(networkView, o.b(networkView.getContext(), 28));
        a.a.b(content, createTextView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(org.jetbrains.anko.l_2.a(), o.b(content.getContext(), 48));
        // Rule 12 is ALIGN_PARENT_BOTTOM. The banner is added after the list in the same
        // RelativeLayout, so it draws over the list's bottom edge rather than shrinking the list.
        params.addRule(12);
        networkView.setLayoutParams(params);
        setNetwork(networkView);
        a.a.b(layout, createRelativeLayout);
        a.a.b(manager, createLinearLayout);
        return (LinearLayout) createLinearLayout;
    }

    @NotNull
    /*ViewHolders*/
    public final RecyclerView getAddRecycler() {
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
