/*
 * Picasso callback for a keyword icon load: success does nothing, and on failure it redraws the
 * cell's thumbnail with the bundled square dummy image, resized and center-cropped to 62dp and
 * given the same rounded-corner transform, the same placeholder that bindKeyword uses when the
 * icon URL is null or blank.
 */
package com.linecorp.livedoornews.common.recycler.cell.carousel.item

import android.widget.ImageView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.DisplayHelper
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

class KeywordIconCallback(
    private val thumbnailView: ImageView,
    private val transform: RoundedCornersTransformation,
    private val cell: FollowKeywordsAndBlogsIconCell
) : Callback {
    override fun onSuccess() {}

    override fun onError(e: Exception?) {
        thumbnailView.scaleType = ImageView.ScaleType.FIT_XY

        Picasso.get()
            .load(R.drawable.dummy_sqare)
            .apply {
                resize(
                    DisplayHelper.converter.dpToPx(62),
                    DisplayHelper.converter.dpToPx(62)
                )
                centerCrop()
                transform(transform)
            }.into(cell.thumbnail)
    }
}
