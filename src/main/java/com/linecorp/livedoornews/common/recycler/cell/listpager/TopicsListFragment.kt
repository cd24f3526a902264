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
class TopicsListFragment() : Fragment() {

    private lateinit var mActivity: LDNActivity
    private var content: List<HomeAdapter.CellItem> = emptyList()
    private lateinit var listener: FeatureArticleActions

    constructor(mActivity: LDNActivity, content: List<HomeAdapter.CellItem>, listener: FeatureArticleActions) : this() {
        this.mActivity = mActivity
        this.content = content
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A page the fragment manager recreated after a configuration change takes its host; its
        // cells can't come back, so it shows none, with the activity as listener, as an empty page.
        if (!::mActivity.isInitialized) {
            mActivity = requireActivity() as LDNActivity
            listener = mActivity
        }
        val adapter = HomeAdapter(mActivity, 11, listener)
        adapter.updateItems(content)
        return RecyclerView(mActivity).apply {
            layoutManager = LinearLayoutManager(mActivity)
            this.adapter = adapter
        }
    }
}
