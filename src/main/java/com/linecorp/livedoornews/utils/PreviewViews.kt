@file:JvmName("PreviewViewsExt")

package com.linecorp.livedoornews.utils

import android.widget.ImageView
import android.widget.TextView

/**
 * The forms of [PreviewViewsKt]'s setters that the view builders call: on the view as receiver,
 * and with the view as first argument.
 */
fun TextView.setPreviewText(initPreviewText: String) = PreviewViewsKt.setPreviewText(this, initPreviewText)

@JvmName("setPreviewTextOf")
fun setPreviewText(view: TextView, value: String) = PreviewViewsKt.setPreviewText(view, value)

fun ImageView.setPreviewImage(resId: Int) = PreviewViewsKt.setPreviewImage(this, resId)
