/*
 * Supplies the story pager's fragments, building one for each entry of the activity's pageItems
 * and picking the fragment class by entry type. Count and creation both read the activity's list
 * directly. setItems only refreshes the pager and passes a copy of the items to the impression
 * tracker.
 */
package com.linecorp.livedoornews.app.story

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.app.story.digest.StoryAdFragment
import com.linecorp.livedoornews.app.story.digest.StoryPageFragment
import com.linecorp.livedoornews.app.story.digest.StoryProgressFragment
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Story

/**
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed, while neighbours held
 * by the offscreen limit stop at STARTED.
 */
class StoryPagerAdapter(
        private var activity: StoryActivity,
        fm: FragmentManager
) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    interface PageItem

    /**
     * position is the threshold value chosen in StoryActivity, not the page index. It is passed to
     * StoryAdFragment as the third argument.
     */
    class PositionItem(val position: Int) : PageItem
    class StoryItem(val content: Story) : PageItem
    class ArticleItem(val content: ArticlesNew) : PageItem

    /**
     * Used only for the impression tracker call; page lookup goes through activity.pageItems.
     */
    private var items: List<PageItem> = mutableListOf()


    private fun createFragment(position: Int): Fragment {

        val item = activity.pageItems[position]
        // Any PageItem implementation not listed here gets a page fragment with null content.
        val frag: Fragment = when(item) {
            is StoryItem -> StoryProgressFragment(item.content, activity ,  position)
            is ArticleItem -> StoryPageFragment(item.content, activity, position)
            is PositionItem -> StoryAdFragment(activity, position, item.position)
            else -> StoryPageFragment(null, activity, position)
        }

        val b = Bundle()
        // The adapter position is also stored in the arguments under "arg_position".
        b.putInt("arg_position", position)
        frag.arguments = b
        return frag
    }

    override fun getCount() = activity.pageItems.size


    override fun getItem(position: Int): Fragment {
        return createFragment(position)
    }

    fun setItems(items: List<PageItem>) {
        this.items = items.toMutableList()
        notifyDataSetChanged()
        // The cast succeeds at runtime because the copy is a MutableList and generic types are
        // erased.
        @Suppress("UNCHECKED_CAST")
        ImpressionTracker.helper.removePendingForNowScreen(this.items as MutableList<Any>)
    }

}
