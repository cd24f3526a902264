/*
 * Picasso callback for a blog icon load: success does nothing, and on failure it puts the cell
 * back into its placeholder state, with centered scaling, the oval backdrop visible again and the
 * bundled dummy blog image drawn with the same rounded-corner transform, as bindBlog does when the
 * icon URL is null or blank.
 */
package com.linecorp.livedoornews.common.recycler.cell.carousel.item

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.linecorp.livedoornews.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

class BlogIconCallback(
    private val thumbnailView: ImageView,
    private val cell: FollowKeywordsAndBlogsIconCell,
    private val transform: RoundedCornersTransformation
) : Callback {
    override fun onSuccess() {}

    override fun onError(e: Exception?) {
        thumbnailView.scaleType = ImageView.ScaleType.CENTER_INSIDE

        cell.backgroundBlogIcon.visibility = ConstraintLayout.VISIBLE

        Picasso.get().load(R.drawable.blog_dummy_120)
            .apply {
                transform(transform)
            }
            .into(cell.thumbnail)
    }
}
