package app.digest.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

import app.home.common.HomeAdapter
import app.list.listener.FeatureArticleActions
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.android.gms.ads.nativead.NativeAd
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.data.httpGetDigest
import org.jetbrains.anko.AnkoContext
import timber.log.Timber

/**
 * The digest list screen (DigestActivity): each digest of the regular notifications as a dated
 * title row followed by its articles, newest first, paged by the server's offset. Pull to refresh
 * loads the first page again; reaching the last row loads the next page.
 */
class DigestFragment : Fragment() {

    private lateinit var ui: HomeUi
    private lateinit var adapter: HomeAdapter
    private val items = mutableListOf<HomeAdapter.CellItem>()
    /** The server's offset of the next page; null once the last page is shown. */
    private var nextOffset: Int? = null
    private var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        ui = HomeUi()
        val view = ui.createView(AnkoContext.create(requireContext(), this))
        // Taps, bookmarks and hides go to the hosting activity, which handles them for every list.
        adapter = HomeAdapter(requireContext(), 0, requireActivity() as FeatureArticleActions)
        ui.recycler.adapter = adapter
        ui.refresher.setOnRefreshListener {
            if (ui.refresher.canRefresh()) {
                ui.refresher.startRefresh()
                load(true)
            }
        }
        load(true)
        return view
    }

    /**
     * Called by the list's scroll listener with the last visible row. The next page is asked for
     * when that row is the last one and the server named a next offset.
     */
    fun onPositionChanged(position: Int) {
        if (!loading && nextOffset != null && items.size - position <= 1) {
            load(false)
        }
    }

    private fun load(firstPage: Boolean) {
        loading = true
        httpGetDigest(MainActivity.userId, null, API_VERSION, if (firstPage) null else nextOffset) { _, _, result ->
            loading = false
            ui.refresher.stopRefresh()
            ui.coverLayout.visibility = View.GONE
            result.success { content ->
                if (firstPage) {
                    items.clear()
                }
                content.notifications.forEach { digest ->
                    // The title row reads the digest's date-time as the server gives it.
                    val published = DateUtils.parseDate(digest.public_datetime, AppResources.getString(R.string.date_time_format))
                    items.add(HomeAdapter.DigestTitleItem(published?.let { DateUtils.formatDate(it, AppResources.getString(R.string.date_time_format_jpn_time)) } ?: digest.public_datetime))
                    digest.articles.forEach { items.add(HomeAdapter.ArticleItem(it)) }
                }
                nextOffset = content.offset_number
                adapter.updateItems(items)
                ui.emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }
            result.failure {
                Timber.d("DigestFragment httpGetDigest fail : %s", it.message)
                ui.emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    companion object {
        /** The digest list's API version, as the other list requests send it. */
        private const val API_VERSION = 1

        /** The native ad loaded for the digest list, shared by every digest ad cell. */
        var nativeAd: NativeAd? = null
    }
}
