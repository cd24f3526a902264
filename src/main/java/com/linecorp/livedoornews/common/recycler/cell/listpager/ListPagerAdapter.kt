/*
 * Supplies a FragmentStatePagerAdapter with one TopicsListFragment per page item. A
 * ContentPageItem page gets its cell items and the given listener, while any other item gets an
 * empty list with the activity passed in the listener slot. setItems swaps the whole list, tells
 * the pager to rebuild its pages and then hands the new list to ImpressionTracker's helper. Each
 * created fragment carries its page position in its arguments.
 */
package com.linecorp.livedoornews.common.recycler.cell.listpager

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import app.home.common.HomeAdapter
import app.list.listener.FeatureArticleActions

import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker

/**
 * [TopicsListFragment]を並べるPagerAdapter
 */
class ListPagerAdapter(
    private val mActivity: LDNActivity,
    private val listener: FeatureArticleActions,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {

    /**
     * Replaced as a whole by setItems; getCount and createFragment both read this list.
     */
    private var items = mutableListOf<PageItem>()

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Fragment = createFragment(position)

    /**
     * [PageItem]から[Fragment]を生成する
     * @param position ページの位置
     * @return 生成されたFragment
     */
    private fun createFragment(position: Int): Fragment {
        // The position must lie in 0 until getCount, or the list lookup throws
        // IndexOutOfBoundsException.
        val pageItem = items[position]
        val fragment = if (pageItem is ContentPageItem) {
            TopicsListFragment(mActivity, pageItem.content, listener)
        } else {
            TopicsListFragment(mActivity, emptyList(), mActivity)
        }

        val bundle = Bundle()
        // The page index is stored under "arg_position", so the fragment can read it back after a
        // state restore.
        bundle.putInt("arg_position", position)
        fragment.arguments = bundle

        return fragment
    }

    fun setItems(items: List<PageItem>) {
        // toMutableList makes a new list, so later changes to the caller's list do not reach the
        // pager.
        this.items = items.toMutableList()
        notifyDataSetChanged()
        // The cast only widens the element type to match the helper call, so the suppression
        // covers a warning and not a runtime check.
        @Suppress("UNCHECKED_CAST")
        ImpressionTracker.helper.removePendingForNowScreen(this.items as MutableList<Any>)
    }

    /**
     * [TopicsListFragment]表示の為に実際に保持しているデータのinterface
     */
    interface PageItem

    /**
     * 表示するコンテンツを保持するPageItem
     */
    class ContentPageItem(val content: List<HomeAdapter.CellItem>) : PageItem
}
