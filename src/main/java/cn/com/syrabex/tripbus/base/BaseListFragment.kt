/*
 * Backs a paged list screen. Pulling to refresh reloads page 1, and the adapter's load-more
 * callback asks for the next page, both through the presenter's initData. mPage is the shared
 * state: loadComplete reads it to decide whether to stop the refresh spinner or end the adapter's
 * load-more. mAdapter and mPresenter are lateinit, so a subclass must assign them before the
 * listener setters, setEmptyView or a refresh run.
 */
package cn.com.syrabex.tripbus.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.syrabex.common.utils.OutdatedUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.haixing_driver.R

abstract class BaseListFragment<T> : BaseFragment(), BaseListContract.View<T>
    , SwipeRefreshLayout.OnRefreshListener,BaseQuickAdapter.RequestLoadMoreListener,
    BaseQuickAdapter.OnItemClickListener{

    /**
     * Page of the most recent request: 1 after a refresh, one higher after each load-more.
     */
    protected var mPage = 1

    protected lateinit var mList: List<T>
    protected lateinit var mPresenter: BaseListContract.Presenter<T>

    protected lateinit var mAdapter: BaseQuickAdapter<T, BaseViewHolder>

    private lateinit var mRefreshLayout: SwipeRefreshLayout
    protected lateinit var mBaseRecycler: RecyclerView


    override fun initView() {

        // view!! needs the fragment's view to exist, so initView must run after the layoutId
        // layout has been inflated.
        mRefreshLayout = view!!.findViewById(R.id.refreshLayout)
        mBaseRecycler = view!!.findViewById<RecyclerView>(R.id.baseRecycler)

        mRefreshLayout.setColorSchemeColors(
            OutdatedUtils.getColor(
                mContext,
                cn.com.syrabex.common.R.color.holo_blue_bright
            ),
            OutdatedUtils.getColor(mContext, cn.com.syrabex.common.R.color.holo_green_light),
            OutdatedUtils.getColor(mContext, cn.com.syrabex.common.R.color.holo_orange_light),
            OutdatedUtils.getColor(mContext, cn.com.syrabex.common.R.color.holo_red_light))
    }

    /**
     * The refresh gesture only starts working once this is called, because it enables the layout
     * as well as attaching the listener.
     */
    override fun setRefreshListener() {
        mRefreshLayout.isEnabled = true
        mRefreshLayout.setOnRefreshListener(this)
    }

    override fun setLoadMoreListener() {
        mAdapter.setOnLoadMoreListener(this, view!!.findViewById(R.id.baseRecycler))
    }

    override fun setEmptyView() {
        mAdapter.setEmptyView(R.layout.layout_empty_view)
    }

    /**
     * mPage == 1 means the last request came from a refresh, so only the spinner is stopped. Any
     * higher page means it came from load-more; for example, after two load-more calls mPage is 3
     * and only the adapter's loading state is ended.
     */
    override fun loadComplete() {
        if (mPage == 1) {
            if (mRefreshLayout.isRefreshing) {
                mRefreshLayout.isRefreshing = false
            }

        } else {
            if (mAdapter.isLoadMoreEnable && mAdapter.isLoading) {
                mAdapter.loadMoreComplete()
            }
        }
    }
    override val layoutId: Int get() {
        return R.layout.layout_base_recycler
    }

    override fun onRefresh() {
        mPage = 1
        mPresenter.initData(mPage)
    }

    override fun onLoadMoreRequested() {
        // The page is advanced before the request, so a first load-more after a refresh asks for
        // page 2.
        mPage = mPage + 1
        mPresenter.initData(mPage)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

}
