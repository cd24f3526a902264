package com.linecorp.livedoornews.common.recycler.cell.listpager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.common.HomeAdapter
import app.list.listener.FeatureArticleActions
import com.linecorp.livedoornews.app.base.LDNActivity

/**
 * One page of [ListPagerAdapter]: its cells in a vertical list, built by the home adapter of the
 * first tab, where the pages of topics are shown.
 */
class TopicsListFragment(
    private val mActivity: LDNActivity,
    private val content: List<HomeAdapter.CellItem>,
    private val listener: FeatureArticleActions
) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val adapter = HomeAdapter(mActivity, 11, listener)
        adapter.updateItems(content)
        return RecyclerView(mActivity).apply {
            layoutManager = LinearLayoutManager(mActivity)
            this.adapter = adapter
        }
    }
}
