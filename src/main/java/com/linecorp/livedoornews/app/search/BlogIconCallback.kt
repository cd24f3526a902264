/*
 * Handles the result of a remote blog icon load for a SearchPopularBlogCell: success keeps the
 * loaded image, while an error swaps in the bundled placeholder with the cell's circular backdrop
 * shown.
 */
package com.linecorp.livedoornews.app.search

import android.view.View
import android.widget.ImageView
import com.linecorp.livedoornews.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

class BlogIconCallback(
    private val iconImageView: ImageView,
    private val cell: SearchPopularBlogCell,
    private val transform: RoundedCornersTransformation
) : Callback {
    override fun onSuccess() {
    }

    /**
     * This puts the cell in the same state that bindBlogs sets when the icon URL is blank.
     */
    override fun onError(e: Exception?) {
        iconImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        cell.backgroundBlogIcon.visibility = View.VISIBLE
        Picasso.get().load(R.drawable.blog_dummy_120)
            .transform(transform)
            .into(cell.iconImageView)
    }
}
