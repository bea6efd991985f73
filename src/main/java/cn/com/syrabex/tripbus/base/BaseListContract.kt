package cn.com.syrabex.tripbus.base

/** A list screen and the presenter that loads its pages. */
interface BaseListContract {

    interface View<T> {
        fun setRefreshListener()
        fun setLoadMoreListener()
        fun setEmptyView()
        fun loadComplete()
        fun finishView() {}
    }

    interface Presenter<T> {
        fun initData(page: Int)
    }
}
