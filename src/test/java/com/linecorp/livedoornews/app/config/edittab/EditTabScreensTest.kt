package com.linecorp.livedoornews.app.config.edittab

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.HomePagerFragment
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.Screens
import com.linecorp.livedoornews.app.config.tabpreview.TabPreviewActivity
import com.linecorp.livedoornews.app.main.MainActivity
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.TabUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Editing the home tabs (the edit_tab deep link), adding a tab and previewing one, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class EditTabScreensTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() = Screens.start()

    /** Also ends the main screens opened (Screens.main), so that their pagers stop listening before the next test. */
    @After
    fun tearDown() = Screens.stop()

    private fun pagerTabs(): List<String> {
        val pager = Screens.fragments(main).filterIsInstance<HomePagerFragment>().first()
        return (0 until pager.ui.tabLayout.tabCount).map { pager.ui.tabLayout.getTabAt(it)!!.text.toString() }
    }

    /** The tab editor over the main screen: opened by the edit_tab deep link, or by the home pager's edit button. */
    private fun editor(fromPager: Boolean = false): ActivityController<EditTabActivity> {
        val link = Uri.parse("news://screen?edit_tab").takeUnless { fromPager }
        main = Screens.main(Intent(Screens.app, MainActivity::class.java).setData(link))
        val pager = Screens.waitFor { Screens.fragments(main).filterIsInstance<HomePagerFragment>().firstOrNull { it.view != null } }!!
        if (fromPager) pager.ui.editButton.performClick()
        val next = Screens.waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(EditTabActivity::class.java.name, next?.component?.className)
        return Robolectric.buildActivity(EditTabActivity::class.java, next).setup()
    }

    /** The next screen [activity] started, built. */
    private fun <T : android.app.Activity> next(activity: android.app.Activity, type: Class<T>): T {
        val next = Screens.waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(type.name, next?.component?.className)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /** The shown text view that reads [text], scrolling the shown lists down to it. */
    private fun find(root: View, text: String): View? = Screens.waitFor {
        Screens.views(root).filterIsInstance<RecyclerView>().filter { it.isShown }.forEach { Screens.layOut(it) }
        Screens.views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
                ?: null.also { Screens.views(root).filterIsInstance<RecyclerView>().filter { it.isShown }.forEach { it.scrollBy(0, 400) } }
    }

    private fun tap(root: View, text: String) {
        var view = find(root, text) ?: throw AssertionError("\"$text\" not shown: " + Screens.texts(root))
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    /** The row of the laid-out [list] that reads [title]. */
    private fun row(list: RecyclerView, title: String): View {
        var view = Screens.views(list).first { it is TextView && it.text.toString() == title }
        while (view.parent !== list) view = view.parent as View
        return view
    }

    /** Drags [from] by its handle to where [to] is, as a finger would. */
    private fun drag(list: RecyclerView, from: View, to: View) {
        val handle = Screens.views(from).last { it is ImageView }
        val r = Rect()
        handle.getDrawingRect(r)
        list.offsetDescendantRectToMyCoords(handle, r)
        val x = r.exactCenterX()
        val start = r.exactCenterY()
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, start, 0))
        // A little past the other row's top, as the list swaps a row only once it is passed.
        for (i in 1..11) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, start + (to.top - from.top) * i / 10f, 0))
            Screens.layOut(list)
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, start + (to.top - from.top) * 1.1f, 0))
        Screens.waitFor(2) { null }
    }

    @Test
    fun reorderedAndHiddenTabsAreSavedAndThePagerFollows() {
        val controller = editor(fromPager = true)
        val editor = controller.get()
        tap(editor.window.decorView, AppResources.getString(R.string.sort_tab_del))
        val list = Screens.views(editor.window.decorView).first { it is RecyclerView && it.adapter is SortLabelAdapter } as RecyclerView
        Screens.waitFor { Screens.layOut(list); if (list.childCount > 10) true else null }
        // A row's handle moves a tab up, which marks the tabs as edited (before the hide, which marks them too).
        drag(list, row(list, "Domestic"), row(list, "Entertainment"))
        val edited = { Screens.app.getSharedPreferences("tab", android.content.Context.MODE_PRIVATE).getBoolean("is_edit_tab", false) }
        assertNotNull("is_edit_tab after the drag", Screens.waitFor { edited().takeIf { it } })
        // The row's check hides the tab.
        find(list, "Girls")
        Screens.views(row(list, "Girls")).first { it is android.widget.FrameLayout && it.hasOnClickListeners() }.performClick()
        editor.onBackPressedDispatcher.onBackPressed() // leaving the editor
        assertTrue(editor.isFinishing)
        controller.pause()

        val tabs = Screens.waitFor { pagerTabs().takeIf { "Girls" !in it && it.indexOf("Domestic") < it.indexOf("Entertainment") } }
        assertNotNull("pager rebuilt: " + pagerTabs(), tabs)
        val saved = TabUtils.getSortLabels()
        assertTrue(saved.indexOfFirst { it.title == "Domestic" } < saved.indexOfFirst { it.title == "Entertainment" })
        assertTrue(saved.none { it.title == "Girls" && it.isActive })
    }

    /** Opening the tab editor and leaving it before its tab list loaded keeps every tab in the pager and saved. */
    @Test
    fun leavingTheEditorBeforeItsTabsLoadedKeepsEveryTab() {
        main = Screens.main(Intent(Screens.app, MainActivity::class.java).setData(Uri.parse("news://screen?edit_tab")))
        Screens.waitFor { Screens.fragments(main).filterIsInstance<HomePagerFragment>().firstOrNull { it.view != null } }
        val before = pagerTabs()
        val next = Screens.waitFor { shadowOf(main).nextStartedActivity }!!
        // Left at once: the keyword answer has not reached the main thread yet.
        val controller = Robolectric.buildActivity(EditTabActivity::class.java, next).create().start().resume()
        controller.get().onBackPressedDispatcher.onBackPressed()
        controller.pause().stop().destroy()

        Screens.waitFor(3) { null }
        assertEquals(before, pagerTabs())
        assertTrue(TabUtils.getSortLabels().filter { it.isActive }.map { it.title }.containsAll(before))
    }

    @Test
    fun tabAddedFromTheFullTopicListJoinsThePager() {
        val editor = editor().get()
        tap(editor.window.decorView, AppResources.getFormattedString(R.string.tab_add_more, TabUtils.getMainTabLabels().size))
        val detail = next(editor, AddTabDetailActivity::class.java)
        tap(detail.window.decorView, "Summary")
        val preview = next(detail, TabPreviewActivity::class.java)
        tap(preview.window.decorView, "追加する")

        assertNotNull("Summary tab in the pager: " + pagerTabs(), Screens.waitFor { pagerTabs().takeIf { "Summary" in it } })
        assertTrue(TabUtils.getSortLabels().any { it.title == "Summary" && it.isActive })
    }

    @Test
    fun previewShowsTheTabsArticlesAndItsButtonAddsTheTab() {
        val editor = editor().get()
        tap(editor.window.decorView, "Politics")
        val preview = next(editor, TabPreviewActivity::class.java)
        assertNotNull(find(preview.window.decorView, "New agency to oversee digital services"))

        tap(preview.window.decorView, "追加する")
        assertNotNull(find(preview.window.decorView, "追加済み"))
        assertNotNull("Politics tab in the pager: " + pagerTabs(), Screens.waitFor { pagerTabs().takeIf { "Politics" in it } })
    }
}
