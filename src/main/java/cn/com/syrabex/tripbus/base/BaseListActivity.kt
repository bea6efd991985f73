/*
 * Links a SwipeRefreshLayout and a BaseQuickAdapter to a list presenter through the page counter
 * mPage. A refresh resets the counter to page 1, while a load-more request advances it before
 * calling mPresenter.initData. When a load ends, loadComplete uses mPage to decide whether to stop
 * the refresh spinner or the load-more footer. The layout must contain refreshLayout and
 * baseRecycler. Subclasses must assign mAdapter and mPresenter before the listener, empty-view or
 * refresh calls run.
 */
package cn.com.syrabex.tripbus.base

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.syrabex.common.utils.OutdatedUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.haixing_driver.R

abstract class BaseListActivity<T> : BaseActivity(), BaseListContract.View<T>, SwipeRefreshLayout.OnRefreshListener,
BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener {
    protected var mPage = 1
    protected lateinit var mAdapter: BaseQuickAdapter<T, BaseViewHolder>
    protected lateinit var mList: List<T>
    protected lateinit var mBaseRecycler: RecyclerView

    protected lateinit var mPresenter: BaseListContract.Presenter<T>
    private lateinit var mRefreshLayout: SwipeRefreshLayout


    override fun finishView() {
        // The qualified super call runs the BaseListContract.View implementation of finishView.
        super<BaseListContract.View>.finishView()
    }

    override fun initView(savedInstanceState: Bundle?) {
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mBaseRecycler = findViewById(R.id.baseRecycler)

        mRefreshLayout.setColorSchemeColors(
                OutdatedUtils.getColor(mContext, cn.com.syrabex.common.R.color.holo_blue_bright),
                OutdatedUtils.getColor(mContext, cn.com.syrabex.common.R.color.holo_green_light),
                OutdatedUtils.getColor(mContext, cn.com.syrabex.common.R.color.holo_orange_light),
                OutdatedUtils.getColor(mContext, cn.com.syrabex.common.R.color.holo_red_light)
        )
    }

    override fun setRefreshListener() {
        // The pull-to-refresh gesture is enabled here, together with the listener.
        mRefreshLayout.isEnabled = true
        mRefreshLayout.setOnRefreshListener(this)
    }


    override fun setLoadMoreListener() {
        mAdapter.setOnLoadMoreListener(this, findViewById(R.id.baseRecycler))
    }

    override fun setEmptyView() {
        //使用layout中的EmptyView
        mAdapter.setEmptyView(R.layout.layout_empty_view)
    }

    override fun loadComplete() {
        // For example, after a refresh mPage is 1, so only the spinner stops. After the second
        // load-more request mPage is 3, so the adapter's footer is completed instead, and only if
        // a load is in progress.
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

    override fun onRefresh() {
        // Resetting to 1 also makes loadComplete treat the reply as a refresh.
        mPage = 1
        mPresenter.initData(mPage)
    }

    override fun onLoadMoreRequested() {
        mPage++
        mPresenter.initData(mPage)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }
}
