package com.linecorp.livedoornews.app.article

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.httpGet
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.utils.ApiConfig
import org.junit.Assert.assertNotNull

/** What the reading tests share: the home tab's cells, a user the server knows, a tapped link. */
object Reading {

    /** The main screen (opened with a deep link's [data] if given) of a user that the server made at /users/init, so that it keeps the user's reads; and the user's id. */
    fun mainOfServerUser(data: Uri? = null): Pair<MainActivity, String> {
        val (_, _, result) = "${ApiConfig.apiBaseUrl}/users/init".httpGet().header(ApiConfig.appTokens).responseString()
        val id = Regex("\\d+").find(result.get())!!.value
        return Screens.main(Intent(Screens.app, MainActivity::class.java).setData(data), id) to id
    }

    /** What the server keeps in the user's reading history (/user/action/history/list). */
    fun serverHistory(userId: String): String {
        val (_, _, result) = "${ApiConfig.apiBaseUrl}/user/action/history/list".httpGet(listOf("user_id" to userId))
                .header(ApiConfig.appTokens).responseString()
        return result.get()
    }

    /** Scrolls the home tab down to a shown text among [texts]: the text found and its text view. */
    fun homeText(main: MainActivity, texts: Collection<String>): Pair<String, TextView> {
        val list = Screens.waitFor {
            Screens.views(main.window.decorView).firstOrNull { it is RecyclerView && it.getGlobalVisibleRect(Rect()) && it.adapter!!.itemCount > 3 }
        } as RecyclerView?
        var i = 0
        while (list != null && i < list.adapter!!.itemCount) {
            list.scrollToPosition(i++)
            Screens.waitFor(0) { Screens.views(list).firstOrNull { it is TextView && it.isShown && it.text.toString() in texts } }
                    ?.let { return (it as TextView).text.toString() to it }
        }
        throw AssertionError("none of $texts on the home tab")
    }

    /** The row on the home tab that shows one of [texts] and opens it on a tap: the text found and the row. */
    fun homeCell(main: MainActivity, texts: Collection<String>): Pair<String, View> {
        val (text, view) = homeText(main, texts)
        var cell: View? = view
        while (cell != null && !cell.isClickable) cell = cell.parent as? View
        assertNotNull("a clickable row around $text", cell)
        return text to cell!!
    }

    /** The "…" menu button of the home tab's cell that shows [text]. */
    fun homeMenuButton(main: MainActivity, text: String): View {
        var row: View = homeText(main, listOf(text)).second
        while (row.parent !is RecyclerView) row = row.parent as View
        return Screens.views(row).first { it is ImageButton && it.hasOnClickListeners() }
    }

    /** A link in a page, as the web view hands it to its client when the user taps it. */
    fun link(url: String): WebResourceRequest = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
}
