/*
 * Supplies a ViewPager with one fragment for each entry of the owning activity's page list. It
 * picks the fragment class by which field of the entry is set, and stores each fragment's position
 * in its arguments. FragmentStatePagerAdapter creates these fragments on demand through getItem.
 */
package com.linecorp.livedoornews.app.article_pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.linecorp.livedoornews.app.article_pager.feature.ArticlePagerFragment
import com.linecorp.livedoornews.app.article_pager.feature.FeaturePageFragment
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.data.ArticlesNew

class ArticlePagerAdapter(private val activity: ArticlePagerActivity, fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {

    private var items: MutableList<Any> = ArrayList()

    /**
     * Keeps a mutable copy of the list and calls notifyDataSetChanged. It then passes the stored
     * copy to the impression tracker.
     */
    fun setItems(items: List<Any>) {
        this.items = items.toMutableList()
        notifyDataSetChanged()

        ImpressionTracker.helper.removePendingForNowScreen(this.items)
    }

    class ArticleWrapper(content: ArticlesNew)

    /**
     * The count comes from the activity's page list, the same list createFragment indexes, so the
     * two agree.
     */
    override fun getCount() = activity.getPageList().size

    override fun getItem(i: Int): Fragment {

        return createFragment(i)
    }

    private fun createFragment(i: Int): Fragment {
        val an = activity.getPageList()[i]
        val pageMode = activity.getPageMode()

        // An entry with article set gets the activity's page mode. An entry with only feature set
        // gets FeaturePageFragment. An entry with neither falls back to ArticlePagerFragment with
        // mode 0.
        val fragment = if (an.article != null) {

            ArticlePagerFragment(an, activity, pageMode)
        } else {
            when {
                an.feature != null -> {
                    FeaturePageFragment(an, activity, pageMode)
                }
                else -> {
                    ArticlePagerFragment(an, activity, 0)
                }
            }
        }

        // Each fragment is given its index under "arg_position".
        val bundle = Bundle().apply {
            putInt("arg_position", i)
        }
        fragment.arguments = bundle

        return fragment
    }
}
