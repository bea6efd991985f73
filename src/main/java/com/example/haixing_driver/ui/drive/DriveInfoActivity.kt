/*
 * Shows the stations of the driver's current line on a map and the booked passengers in a list,
 * and lets the driver mark a passenger as boarded. For source type 1, initView starts a line query
 * for the user's bus, line and today's date. Its success path fills the station lists, sets start
 * and end points, draws markers and starts a drive route search, then saves the first station's
 * shiftId and fetches that shift's orders into the adapter. The route result draws a polyline
 * through the stations and, for type 1, fits the camera to them. The activity forwards its
 * lifecycle to the map view and is itself the listener for route results and list clicks.
 */
package com.example.haixing_driver.ui.drive

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.base.BaseActivity

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.maps2d.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.haixing_driver.R
import com.example.haixing_driver.adapter.DriveAdapter
import com.example.haixing_driver.bean.LineInfoBean
import com.example.haixing_driver.bean.MapBean
import com.example.haixing_driver.bean.orderInfoBean
import com.example.haixing_driver.http.HICallback
import com.example.haixing_driver.map.AMapUtil
import com.example.haixing_driver.ui.recorddetail.RecordDetailActivity
import com.example.haixing_driver.utils.SpUtils

import kotlinx.android.synthetic.main.activity_drive_info.*

import retrofit2.Call

/**
 * Listens to its own RouteSearch and adapter, so initRv and setupMap must have run before any
 * result or click can be handled.
 */
class DriveInfoActivity : BaseActivity(), RouteSearch.OnRouteSearchListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Holds every station after a line query; initMapData then trims the first and last, leaving
     * only intermediate stations for markers.
     */
    private var passedByPoints = mutableListOf<MapBean>()
    private lateinit var aMap: AMap
    /**
     * Default start and end points; requestLineData replaces them with the first and last station
     * before initMapData reads them.
     */
    var startLonPoint :LatLonPoint = LatLonPoint(33.742492, 114.263664)
    var endLonPoint :LatLonPoint  = LatLonPoint(33.785804, 114.378532)
    /**
     * Source from the intent: 1 loads line data and zooms the map, 3 only sets the title, 4 makes
     * row clicks open RecordDetailActivity; other values leave the title empty.
     */
    private var type = 1 //来源
    private var title = "" //标题
    private lateinit var mAdapter: DriveAdapter
    private lateinit var routeSearch: RouteSearch

    /**
     * The list bound to the adapter; onItemChildClick indexes it by the clicked position, so it
     * must be the same list the adapter shows.
     */
    private var mData: MutableList<orderInfoBean> = mutableListOf()
    /**
     * Every station in list order, first and last included; it is appended to on each line-data
     * success and feeds both the polyline and zoomToSpan.
     */
    var latLngs: MutableList<LatLonPoint> = mutableListOf()//经纬度

    override fun getLayoutId(): Int = R.layout.activity_drive_info

    override fun initView(savedInstanceState: Bundle?) {
        // The map view must receive onCreate with the saved state before its map object is read on
        // the next line.
        drive_map.onCreate(savedInstanceState)
        aMap = drive_map.map
        // A missing extra falls back to 1, the ticket-check path.
        type = intent.getIntExtra("type", 1) //不同来源
        when (type) {
            1 -> {
                //获取车次信息 默认
                title = "验票"
                // Called before initRv and setupMap, yet its callback uses mAdapter and
                // routeSearch; this works because the enqueued result is delivered after initView
                // has returned.
                requestLineData()
            }
            3 -> {
                title = "乘客站点信息"
            }
        }
        initActionBar(drive_toolbar, R.drawable.icon_back, false)
        setToolBarTitle(drive_title, title)
        initRv()
        setupMap()
    }

    private fun initData() {
        mAdapter.setNewData(mData)
    }

    private fun initRv() {
        drive_recycer.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        mAdapter = DriveAdapter(R.layout.item_drive_rv)
        mAdapter.onItemClickListener = this
        mAdapter.bindToRecyclerView(drive_recycer)
        mAdapter.onItemChildClickListener = this
    }

    /**
     * 配置默认定位按钮的相关资源
     */
    private fun setupMap() {
        val locationStyle = MyLocationStyle()
        locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        aMap.setMyLocationStyle(locationStyle)

        aMap.uiSettings.isMyLocationButtonEnabled = false
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.isMyLocationEnabled = false

        // initMapData calls calculateDriveRouteAsyn on this instance, so setupMap must run before
        // any line data is handled.
        routeSearch = RouteSearch(this)
        routeSearch.setRouteSearchListener(this)
    }

    /**
     * 获取车辆信息
     */
    private fun requestLineData() {
        showProgressDialog("加载中...")
        val mUser = mLoginManager?.getUser()
        // Without a logged-in user the bus and line ids become empty strings and the query is
        // still sent.
        val busId = mUser?.busId ?: ""
        val mLineId = mUser?.lineId ?: ""
        // If no current date is available the method returns before any request is made.
        val date = DateUtils.getCurrentDate() ?: return
        mService?.queryline(busId, mLineId, date)?.enqueue(object :HICallback(){
            override fun onSuccess(call: Call<String>, data: String) {
                dismissProgressDialog()
                val dataList = JsonUtils.parseList(data, LineInfoBean::class.java)
                // An empty station list shows the empty view and stops; no markers are drawn and
                // no orders are requested.
                if (dataList.size == 0) {
                    empty_view_drver.visibility = View.VISIBLE
                    drive_recycer.visibility = View.GONE
                    showToast("该车辆无班次信息")
                    return
                }
                //线路起点经纬度
                val startLon = dataList[0].sitelon
                val startLat = dataList[0].sitelat
                //线路终点经纬度
                val endLon = dataList[dataList.size - 1].sitelon
                val endLat = dataList[dataList.size - 1].sitelat
                // LatLonPoint takes latitude first; with a single station, start and end become
                // the same point.
                startLonPoint = LatLonPoint(startLat, startLon)
                endLonPoint = LatLonPoint(endLat, endLon)
                //经过的站点经纬度
                passedByPoints.clear()
                // Each station goes both into passedByPoints (for markers) and latLngs (for the
                // polyline and zoom).
                dataList.forEach {
                    val mapBean = MapBean()
                    mapBean.latLonPoint = LatLonPoint(it.sitelat, it.sitelon)
                    mapBean.title = it.siteName
                    passedByPoints.add(mapBean)
                    latLngs.add(LatLonPoint(it.sitelat, it.sitelon))
                }
                // Must follow the loop above, since initMapData reads passedByPoints and the start
                // and end points set here.
                initMapData()
                // The shift of the first station is saved and used for the order list.
                SpUtils.getInstance(mActivity).put("shiftId", dataList[0].shiftId)
                requestUserList(dataList[0].shiftId)
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                dismissProgressDialog()
                // Clears every marker and polyline already on the map.
                aMap.clear()

                // With no message the empty view is shown without a toast.
                if (TextUtils.isEmpty(msg)) {
                    empty_view_drver.visibility = View.VISIBLE
                    drive_recycer.visibility = View.GONE
                    return
                }
                showToast(msg!!)
                empty_view_drver.visibility = View.VISIBLE
                drive_recycer.visibility = View.GONE
            }
        })

    }

    /**
     * 获取预约用户列表
     */
    private fun requestUserList(shiftId: String) {
        showProgressDialog("加载中...")
        val busId = mLoginManager?.getUser()?.busId
        // With no bus id no order request is sent.
        busId?.let {
            mService?.getOrderList(busId, shiftId)?.enqueue(object :HICallback(){
                override fun onSuccess(call: Call<String>, data: String) {
                    dismissProgressDialog()
                    val dataList = JsonUtils.parseList(data, orderInfoBean::class.java)
                    if (dataList.size == 0) {
                        empty_view_drver.visibility = View.VISIBLE
                        drive_recycer.visibility = View.GONE
                        return
                    }
                    empty_view_drver.visibility = View.GONE
                    drive_recycer.visibility = View.VISIBLE
                    // Every order is given type 1 before it reaches the adapter.
                    dataList.forEach { item ->
                        item.type = 1
                    }
                    // mData is replaced, not refilled, so later clicks index the list the adapter
                    // now holds.
                    mData = dataList
                    //设置旅客上车信息
                    mAdapter.setNewData(mData)
                }

                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    empty_view_drver.visibility = View.VISIBLE
                    drive_recycer.visibility = View.GONE
                    dismissProgressDialog()
                }

            })
        }

    }

    /**
     * 初始化地图
     */
    private fun initMapData() {
        // 起点和终点单独标记，不算作途经站点
        if (passedByPoints.size > 0) {
            // Example: five stations leave three after both removals; a single station is removed
            // here and the inner check skips the second removal on the now-empty list.
            passedByPoints.removeAt(0)
            if (passedByPoints.size > 0) {
                passedByPoints.removeAt(passedByPoints.size-1)
            }
        }

        passedByPoints.forEach{
            val markerOption = MarkerOptions()
            markerOption.position(AMapUtil.convertToLatLng(it.latLonPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.site_position))
                .title(it.title)
            aMap.addMarker(markerOption)
        }

        // //添加起始点
        val start = MarkerOptions()
        start.position(AMapUtil.convertToLatLng(startLonPoint))
            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_start))
            .title(getString(R.string.start))
        aMap.addMarker(start)
        // //添加终点
        val end = MarkerOptions()
        end.position(AMapUtil.convertToLatLng(endLonPoint))
            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_end))
            .title(getString(R.string.end))
        aMap.addMarker(end)
        //设置规划线路查询条件，包括起点，终点，模式
        val fromAndTo = RouteSearch.FromAndTo(startLonPoint, endLonPoint)
        // Default single-route driving between start and end, with no waypoints, no avoid areas
        // and an empty avoid-road name; the result comes back in onDriveRouteSearched.
        val query = RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, "")
        routeSearch.calculateDriveRouteAsyn(query)//驾车路径规划

    }

    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
        TODO("not implemented")
    }

    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
        TODO("not implemented")
    }

    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
        TODO("not implemented")
    }

    /**
     * 驾车路径规划结果
     */
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        // Only the paths of the result are logged; result may be null, in which case null is
        // logged.
        HILog.i("驾车线路", result?.paths)
        // The line is drawn through the station coordinates in list order, not from the returned
        // paths, which are only logged. It is drawn whatever errorCode holds.
        aMap.addPolyline(
            PolylineOptions()
                .addAll(AMapUtil.convertArrList(latLngs))
                .width(18F)
                .color(Color.parseColor("#537edc"))
        )
        //如果是验票,地图中心点显示所有坐标点
        if (type ==1 ){
            // Only the ticket-check source fits the camera to all stations.
            zoomToSpan(latLngs)
        }
    }

    /**
     * 坐标点显示在中心
     * @param coordin List<LatLonPoint> 坐标点
     */
    fun zoomToSpan(coordin: List<LatLonPoint>) {
        // The bounds grow to cover every point in coordin.
        val bounds = LatLngBounds.builder()
        for (i in coordin.indices) {
            bounds.include(LatLng(coordin[i].latitude, coordin[i].longitude))
        }
        // Animates to the bounds with 50 pixels of padding on each side.
        aMap.animateCamera(
            CameraUpdateFactory.newLatLngBounds(bounds.build(), 50)
        )
    }

    /**
     * Each lifecycle call is forwarded to the map view after the base class handles it.
     */
    override fun onResume() {
        super.onResume()
        drive_map.onResume()
    }

    override fun onPause() {
        super.onPause()
        drive_map.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        drive_map.onDestroy()
    }

    /**
     * 点击上车事件
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Guards against clicks while no orders are loaded.
        if (mData.size == 0 ) return
        // The clicked row's orderId is sent as the boarding update.
        val id = mData[position].orderId
        mService?.updateOrderState(id)?.enqueue(
            object :HICallback(){
                override fun onSuccess(call: Call<String>, data: String) {
                    dismissProgressDialog()
                    //更改为已上车
                    val btn = adapter?.getViewByPosition(position, R.id.item_drive_btn) as Button?
                    val phone = adapter?.getViewByPosition(position, R.id.item_drive_phone) as TextView?
                    if (btn != null) {
                        // Rows are restyled only when the button view is found by position in the
                        // bound RecyclerView; the button is disabled so the same row cannot send
                        // the update twice.
                        btn.isEnabled = false
                        btn.text = "已上车"
                        btn.setTextColor(resources.getColor(R.color.blue_text))
                        phone?.setTextColor(resources.getColor(R.color.green_text_phone))
                    }
                }

                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    // A failed update only shows a toast; the row keeps its current look.
                    showToast("验票失败")
                    dismissProgressDialog()

                }

            }
        )

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Only source type 4 reacts to row clicks, and the clicked position is not passed on.
        when (type){
            4->{
                /*
                车辆行驶历史记录
                */
                startActivity(Intent(mContext, RecordDetailActivity::class.java))
            }
        }
    }

}
