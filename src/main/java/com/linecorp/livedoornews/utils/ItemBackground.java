/*
 * Lists item background choices as theme attribute ids for the selectable backgrounds. NONE holds
 * null, so getAttrId returns null only for NONE.
 */
package com.linecorp.livedoornews.utils;

import com.linecorp.livedoornews.R;

import org.jetbrains.annotations.Nullable;

public enum ItemBackground {
    NONE(null),
    NORMAL(Integer.valueOf(R.attr.selectableItemBackground)),
    NOBORDER(Integer.valueOf(R.attr.selectableItemBackgroundBorderless));

    @Nullable
    private final Integer attrId;

    private ItemBackground(Integer attrid) {
        this.attrId = attrid;
    }
    @Nullable
    public final Integer getAttrId(){
        return attrId;
    }
}
