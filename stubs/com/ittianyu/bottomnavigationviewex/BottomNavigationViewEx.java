// Stand-in for BottomNavigationViewEx (com.ittianyu.bottomnavigationviewex), which no registry
// serves. It is built on Material's BottomNavigationView and has only the members the app calls;
// each does the same thing through Material's public API where Material has one.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    /**
     * With false, the selected item's label no longer grows and the items no longer move: both
     * label states get the same text appearance, so Material computes no scale and no shift.
     */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        if (!enable) {
            int appearance = R.style.TextAppearance_MaterialComponents_Caption;
            setItemTextAppearanceInactive(appearance);
            setItemTextAppearanceActive(appearance);
        }
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    /** With shifting mode on, only the selected item shows its label; with it off, all do. */
    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable
                ? NavigationBarView.LABEL_VISIBILITY_SELECTED
                : NavigationBarView.LABEL_VISIBILITY_LABELED);
        return this;
    }

    /** Whether the selected item moves sideways when the selection changes. */
    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    /** The number of items in the menu. */
    public int getItemCount() {
        return getMenu().size();
    }

    /** The height of one item in pixels, the same value Material's menu view uses. */
    public int getItemHeight() {
        return getResources().getDimensionPixelSize(R.dimen.design_bottom_navigation_height);
    }

    /** Sets the label text size, in sp, of the item at position (both its label states). */
    public BottomNavigationViewEx setItemTextSize(int position, int sizeSp) {
        View menuView = getChildAt(0);
        if (menuView instanceof ViewGroup && position >= 0
                && position < ((ViewGroup) menuView).getChildCount()) {
            View item = ((ViewGroup) menuView).getChildAt(position);
            setTextSize(item.findViewById(R.id.navigation_bar_item_small_label_view), sizeSp);
            setTextSize(item.findViewById(R.id.navigation_bar_item_large_label_view), sizeSp);
        }
        return this;
    }

    /** Shows or hides every item's label. */
    public BottomNavigationViewEx setTextVisibility(boolean visibility) {
        setLabelVisibilityMode(visibility
                ? NavigationBarView.LABEL_VISIBILITY_LABELED
                : NavigationBarView.LABEL_VISIBILITY_UNLABELED);
        return this;
    }

    /**
     * Material draws no separate frame for the selection animation, so this has nothing to set
     * and does nothing.
     */
    public BottomNavigationViewEx setAnimationFrameHeight(float heightDp) {
        return this;
    }

    private static void setTextSize(View label, int sizeSp) {
        if (label instanceof TextView) {
            ((TextView) label).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
    }
}
