/*
 * Drives BaseListActivity, BaseListFragment and BaseHiddenFragment through minimal subclasses
 * under Robolectric. ListScreen and ListPart set up the same rows and a Pages presenter that only
 * records requests, so pageThrough can check the empty view, refresh and load-more for both.
 * HiddenPart counts its loads and keeps its bundle, to check that it loads on its first show only
 * and keeps its arguments through detach and attach.
 */
package com.example.haixing_driver

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.syrabex.tripbus.base.BaseHiddenFragment
import cn.com.syrabex.tripbus.base.BaseListActivity
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.base.BaseListFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

/** The list-screen bases, through small screens of the kind an app would build on them. */
class ListBasesTest : AppTest() {

    /**
     * Uses the no-more-data layout for its one text view, one row per string.
     */
    class Rows : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_no_more) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.adapter_no_more_text, item)
        }
    }

    /** Remembers the pages it was asked for. */
    class Pages : BaseListContract.Presenter<String> {
        /**
         * Pages in the order they were asked for, duplicates kept, so the lists can be compared
         * exactly.
         */
        val asked = mutableListOf<Int>()
        override fun initData(page: Int) {
            asked.add(page)
        }
    }

    class ListScreen : BaseListActivity<String>() {
        val pages = Pages()
        /**
         * This layout holds the baseRecycler and refreshLayout views that pageThrough looks up.
         */
        override fun getLayoutId() = R.layout.layout_base_recycler
        override fun initView(savedInstanceState: Bundle?) {
            super.initView(savedInstanceState)
            // A RecyclerView lays out no children, not even the empty view, until it has a layout
            // manager.
            mBaseRecycler.layoutManager = LinearLayoutManager(this)
            mAdapter = Rows()
            mPresenter = pages
            setRefreshListener()
            setLoadMoreListener()
            setEmptyView()
        }
        /**
         * Replaces the adapter's rows, as a presenter would after loading a page.
         */
        fun show(rows: List<String>) = mAdapter.setNewData(rows.toMutableList())
    }

    class ListPart : BaseListFragment<String>() {
        val pages = Pages()
        override fun initView() {
            super.initView()
            mBaseRecycler.layoutManager = LinearLayoutManager(context)
            mAdapter = Rows()
            mPresenter = pages
            setRefreshListener()
            setLoadMoreListener()
            setEmptyView()
        }
        fun show(rows: List<String>) = mAdapter.setNewData(rows.toMutableList())
    }

    class HiddenPart : BaseHiddenFragment() {
        /**
         * Counts initData calls; the hidden-fragment test expects one call after two shows.
         */
        var loads = 0
        var shownArguments: Bundle? = null
        override val layoutId = R.layout.layout_empty_view
        override fun initView() {
            // Keeps what mBundle holds each time the view is made, for the arguments test.
            shownArguments = mBundle
        }
        override fun initData() {
            loads++
        }
    }

    /** Empty view first; a pull asks for page 1 and its end stops the spinner; the list's end asks for 2, then 3. */
    private fun pageThrough(root: android.view.View, pages: Pages, refresh: SwipeRefreshLayout.OnRefreshListener,
                            view: BaseListContract.View<String>, show: (List<String>) -> Unit) {
        val recycler = root.findViewById<RecyclerView>(R.id.baseRecycler)
        val spinner = root.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // Before any data, the empty view is the recycler's only child; waitFor runs the looper
        // until it is laid out.
        waitFor("empty view") { recycler.childCount == 1 }
        assertEquals("暂无数据", (recycler.getChildAt(0) as TextView).text)

        // The spinner is turned on by hand, as a user's pull would, so that loadComplete can be
        // seen turning it off.
        spinner.isRefreshing = true
        refresh.onRefresh()
        view.loadComplete()
        assertEquals(listOf(1), pages.asked)
        assertFalse(spinner.isRefreshing)

        // Reaching the end of the shown rows triggers the adapter's load-more, which should ask
        // for page 2.
        show((1..3).map { "row $it" })
        waitFor("page 2 asked") { pages.asked == listOf(1, 2) }
        // loadComplete ends the pending load so the list's next end can ask again; with six rows,
        // page 3 follows.
        view.loadComplete()
        show((1..6).map { "row $it" })
        waitFor("page 3 asked") { pages.asked == listOf(1, 2, 3) }
    }

    @Test
    fun listActivityRefreshesPagesAndShowsItsEmptyView() {
        val screen = start(ListScreen::class.java)
        // The activity is the refresh listener and the list view at once, with its decor view as
        // the root.
        pageThrough(screen.window.decorView, screen.pages, screen, screen, screen::show)
    }

    @Test
    fun listFragmentRefreshesPagesAndShowsItsEmptyView() {
        // A plain AppCompatActivity hosts the fragment, so only the fragment base is under test.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val part = ListPart()
        // commitNow adds the fragment and creates its view synchronously, so requireView works
        // right after.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, part).commitNow()
        pageThrough(part.requireView(), part.pages, part, part, part::show)
    }

    @Test
    fun hiddenFragmentLoadsOnItsFirstShowOnly() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val part = HiddenPart()
        // Added and hidden in one transaction, so it is never shown before the loop and nothing
        // has loaded yet.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, part).hide(part).commitNow()
        assertEquals(0, part.loads)
        // Two show-hide rounds; loading on the first show only gives 1.
        repeat(2) {
            host.supportFragmentManager.beginTransaction().show(part).commitNow()
            host.supportFragmentManager.beginTransaction().hide(part).commitNow()
        }
        assertEquals(1, part.loads)
    }

    @Test
    fun fragmentKeepsItsArgumentsWhenItsViewIsMadeAgain() {
        val fragments = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager
        // Arguments are set before adding. Detach drops the view and attach builds it again, so
        // initView runs a second time.
        val part = HiddenPart().apply { arguments = Bundle().apply { putString("line", "L1") } }
        fragments.beginTransaction().add(android.R.id.content, part).commitNow()
        fragments.beginTransaction().detach(part).commitNow()
        fragments.beginTransaction().attach(part).commitNow()
        // After the rebuild, mBundle still holds the arguments.
        assertEquals("L1", part.shownArguments?.getString("line"))
    }
}
