// Stand-in for Anko (org.jetbrains.anko), which no registry serves here: layout-size constants and
// the margin shorthands of MarginLayoutParams.
package org.jetbrains.anko

import android.view.ViewGroup

val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT

val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** Sets all four margins; reads the left one. */
var ViewGroup.MarginLayoutParams.margin: Int
    get() = leftMargin
    set(v) {
        leftMargin = v
        topMargin = v
        rightMargin = v
        bottomMargin = v
    }

var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    get() = leftMargin
    set(v) {
        leftMargin = v
        rightMargin = v
    }

var ViewGroup.MarginLayoutParams.verticalMargin: Int
    get() = topMargin
    set(v) {
        topMargin = v
        bottomMargin = v
    }
