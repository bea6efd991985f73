/*
 * Driver home screen: it shows the logged-in user's details, loads today's line stations, and then
 * plots them on the map. It also lets the driver change the car's run state. When the screen
 * starts, requestLineData fetches the stations and stores them in passedByPoints and latLngs.
 * initMapData then adds markers and starts an async drive route search, and onDriveRouteSearched
 * draws the polyline and fits the camera. The run-state flow goes queryCarState, then
 * showListPopulWindow, then updateCarState, and the state label's text is what decides which
 * option counts as current. An update check runs on the first onResume, and its no-update callback
 * starts location.
 */
package com.example.haixing_driver

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.widget.ListPopupWindow
import androidx.constraintlayout.widget.ConstraintLayout

import cn.com.syrabex.common.HiActivityStack
import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.common.widget.MyDialog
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
import com.example.haixing_driver.bean.CartBean
import com.example.haixing_driver.bean.LineInfoBean
import com.example.haixing_driver.bean.MapBean
import com.example.haixing_driver.http.HICallback
import com.example.haixing_driver.manager.upgrade.CheckUpdateManager
import com.example.haixing_driver.map.AMapUtil
import com.example.haixing_driver.ui.OrderRecord.OrderRecordActivity
import com.example.haixing_driver.ui.addorder.AddOrderActivity
import com.example.haixing_driver.ui.drive.DriveInfoActivity
import com.example.haixing_driver.utils.SpUtils

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call

class MainActivity : BaseActivity(), RouteSearch.OnRouteSearchListener,
    CheckUpdateManager.OnCheckUpdateManagerListener {

    /**
     * Created lazily on the first onResume only, with this activity as its listener.
     */
    private var checkUpdateManager: CheckUpdateManager? = null
    /**
     * Taken from home_map in initView after the map view's onCreate, and used by every drawing
     * method below.
     */
    private lateinit var aMap: AMap
    /**
     * Stays true for 2000 ms after a first back press; a second press inside that window exits the
     * app.
     */
    private var mIsExit = false
    private lateinit var routeSearch: RouteSearch
    /**
     * Gates the update check to the first onResume; it is set to false after every resume.
     */
    private var isFirst = true
    /**
     * Run states from the last query minus the one currently shown; its indices match the popup's
     * positions.
     */
    private var list = mutableListOf<CartBean>()
    private var parseList = mutableListOf<CartBean>()
    /**
     * Stations from the last line response; initMapData strips the first and last, so only
     * intermediate stops get waypoint markers.
     */
    private var passedByPoints: MutableList<MapBean> = mutableListOf()
    /**
     * Filled in the same order as the response and never trimmed, so the polyline and camera
     * bounds cover every station, including both ends.
     */
    var latLngs: MutableList<LatLonPoint> = mutableListOf()//所有路线点
    /**
     * A new dialog is built each time the driver picks the state whose value is "2".
     */
    private lateinit var mDialog:MyDialog

    /**
     * Called by the update manager when no update is needed, so location starts only after the
     * first-resume check answers.
     */
    override fun unNeedUpdate() {
        initLocation()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }
    /**
     * setupMap must run before initdata, because the line callback reaches initMapData, which uses
     * the lateinit routeSearch.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //设置状态栏全透明
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The content's first child is allowed to draw under the translucent status bar; the
        // toolbar is then pushed down by the status bar height.
        val rootView = window
            .decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0);
        rootView.fitsSystemWindows = false
        //设置Toolbar标题
        setToolBarTitle(home_title, "首页")
        //获取状态栏高度
        val statusBarHeight = DensityUtils.getStatusBarHeight(mContext)
        val params = home_toolbar.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = statusBarHeight
        // The params are assigned back so the new top margin takes effect.
        home_toolbar.layoutParams = params
        // The map view must get onCreate before its map is read on the next line.
        home_map.onCreate(savedInstanceState)
        aMap = home_map.map
        setupMap()
        initLisenter()
        initdata()
    }

    private fun initdata() {
        val user = mLoginManager?.getUser()
        home_name.text = "用户名称：${user?.owner}"
        home_car.text = "车辆信息：${user?.busTypeName}"
        tv_cart_state.text = "${user?.runStateName}"
        // With no stored line name, the label invites a tap, and that tap calls
        // requestLineData(1).
        if (user?.lineName .isNullOrEmpty()){
            home_lines.text = "行驶路线：点击刷新"
        }else{
            home_lines.text = "行驶路线：${user?.lineName}"
        }
        // Flag 0 loads silently, with no progress dialog and no "refresh done" toast.
        requestLineData(0)
    }

    override fun onResume() {
        super.onResume()
        // The map view needs the activity's resume, pause and destroy calls forwarded to it.
        home_map.onResume()
        if (isFirst){
            this.checkUpdateManager = CheckUpdateManager(mContext, false)
            checkUpdateManager?.setUpdateListner(this)
            checkUpdateManager?.checkUpdate()
        }
        isFirst = false
    }

    override fun onPause() {
        super.onPause()
        home_map.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        home_map.onDestroy()
    }

    private fun initLisenter() {
        home_drive_icon.setOnClickListener(this)
        home_passenger_icon.setOnClickListener(this)
        home_addorder_icon.setOnClickListener(this)
        home_order_icon.setOnClickListener(this)
        home_lines.setOnClickListener(this)
        //修改车辆状态
        tv_cart_state.setOnClickListener(this)

    }

    /**
     * Both DriveInfoActivity launches open the same screen and differ only in the "type" extra, 1
     * or 3.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            home_drive_icon -> {
                startActivity(
                    Intent(mContext, DriveInfoActivity::class.java)
                        .putExtra("type", 1)
                )
            }
            home_passenger_icon -> {
                startActivity(
                    Intent(mContext, DriveInfoActivity::class.java)
                        .putExtra("type", 3)
                )
            }
            home_addorder_icon -> {
                startActivity(
                    Intent(mContext, AddOrderActivity::class.java)
                )
            }
            home_order_icon -> {
                startActivity(
                    Intent(mContext, OrderRecordActivity::class.java)
                )
            }
            //修改车辆状态操作
            tv_cart_state -> {
                queryCarState()
            }
            home_lines -> {
                requestLineData(1)
            }
        }
    }

    /**
     * Fetches the run-state options and shows those that differ from the label's text. For
     * example, options A, B, C with B showing give a popup of A and C. An empty response shows
     * nothing.
     */
    private fun queryCarState() {
        val service = mService
        val call = service?.checkCartState()
        call?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                dismissProgressDialog()
                parseList = JsonUtils.parseList(data, CartBean::class.java)
                if (parseList.isNotEmpty()){
                     list.clear()
                    for (b in parseList) {//去除当前所处的状态
                        // The label holds either runStateName or a dictName set by updateCarState,
                        // so this comparison is on display text.
                        if (b.dictName != tv_cart_state.text.toString()){
                            list.add(b)
                        }
                    }
                    showListPopulWindow(list, tv_cart_state)
                }
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                dismissProgressDialog()
                if (!msg.isNullOrEmpty()) {
                    showToast(msg)
                }
            }
        })
    }

    //修改车辆状态
    fun updateCarState(
        textView: TextView,
        items: MutableList<String>,
        index: Int,
        popupWindow: ListPopupWindow,
        runState: String?
    ) {
        // Returns silently without a request if the user has no busId or the picked option has no
        // value.
        val busId = mLoginManager?.getUser()?.busId
        if (busId == null || runState == null) {
            return
        }
        val service = mService
        val call = service?.updateCartState(busId, runState)
        call?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                // items and index come from the popup, so the label takes the chosen option's
                // dictName only after the server accepts it.
                textView.text = items[index]
                popupWindow.dismiss()
                dismissProgressDialog()
            }

            // On failure the popup stays open and the label is unchanged.
            override fun onError(call: Call<String>, code: Int, msg: String?) {
                dismissProgressDialog()
                if (!msg.isNullOrEmpty()) {
                    showToast(msg)
                }
            }
        })
    }
    /**
     * 请求车辆行驶路线
     */
    private fun requestLineData(flag: Int) {
        // A nonzero flag means a user-triggered refresh, so a progress dialog and a completion
        // toast are shown.
        if (flag != 0) showProgressDialog("刷新中...")
        val user = mLoginManager?.getUser()
        // Missing bus or line ids are sent as empty strings rather than skipping the request.
        val cartId = user?.busId ?: ""
        val hireLineId = user?.lineId ?: ""
        val date = DateUtils.getCurrentDate()
        if (date == null) {
            return
        }
        val service = mService
        val call = service?.queryline(cartId, hireLineId, date)
        call?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {//班次信息
                dismissProgressDialog()
                val lineInfoBeans = JsonUtils.parseList(data, LineInfoBean::class.java)
                // An empty station list leaves the existing markers and line on the map and keeps
                // the stored lineId.
                if (lineInfoBeans.size ==0){
                    showToast("该车辆无班次信息")
                    return
                }else{
                    if (flag != 0) showToast("刷新完成")
                }
                // The first entry's lineId is written back into the user and persisted, so the
                // next request uses that line.
                user?.lineId = lineInfoBeans[0].lineId
                if (user != null) {
                    mLoginManager?.saveUser(user, true)
                }
                SpUtils.getInstance(mActivity).put("shiftId",lineInfoBeans[0].shiftId)//记录出车信息的shiftId
                // The first entry is taken as the start and the last as the end. With five
                // stations, index 0 is the start, index 4 the end, and indices 1 to 3 become
                // waypoints.
                val startLon = lineInfoBeans[0].sitelon
                val startLat = lineInfoBeans[0].sitelat
                val endLon = lineInfoBeans.last().sitelon
                val endLat = lineInfoBeans.last().sitelat
                home_lines.text = "行驶路线：${lineInfoBeans[0].siteName}--${ lineInfoBeans.last().siteName}"
                //上车点
                startLonPoint = LatLonPoint(startLat, startLon)
                //下车点
                endLonPoint = LatLonPoint(endLat, endLon)
                passedByPoints.clear()
                latLngs.clear()
                // The map and both point lists are cleared before repopulating, so repeated
                // refreshes don't stack markers or lines.
                aMap.clear()
                //站点数据
                lineInfoBeans.forEach { b->
                    val bean= MapBean()
                    bean.latLonPoint = LatLonPoint(b.sitelat, b.sitelon)
                    bean.title = b.siteName
                    passedByPoints.add(bean)
                    latLngs.add(LatLonPoint(b.sitelat, b.sitelon))
                }
                initMapData()
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                dismissProgressDialog()
                aMap.clear()
                if (!msg.isNullOrEmpty()) {
                    showToast(msg)
                }
            }
        })
    }

    private fun setupMap() {
        // 自定义系统定位蓝点
        val myLocationStyle = MyLocationStyle()
        // Only the location style is set here; the location layer itself is switched off below.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle)
        //去掉定位按钮和缩放按钮
        aMap.uiSettings.isMyLocationButtonEnabled = false
        aMap.uiSettings.isZoomControlsEnabled = false
        // 关闭定位图层
        aMap.isMyLocationEnabled = false
        //初始化搜索对象
        routeSearch = RouteSearch(this)
        // Results arrive asynchronously in the on…RouteSearched callbacks below, and the drive
        // search is the one initMapData starts.
        routeSearch.setRouteSearchListener(this)
    }

    /**
     * Called only after requestLineData has set startLonPoint and endLonPoint and filled
     * passedByPoints.
     */
    private fun initMapData() {
        val markerOptions = MarkerOptions()
        if (passedByPoints.size > 0) {
            // The end stations are removed because they get their own start and end markers. With
            // a single station, only one removal happens, and start and end share a point.
            passedByPoints.removeAt(0)
            if (passedByPoints.size > 0) {
                passedByPoints.removeAt(passedByPoints.size - 1)
            }
        }
        //添加途径点
        for (station in passedByPoints) {
            val wayMarker = MarkerOptions()
            wayMarker.position(AMapUtil.convertToLatLng(station.latLonPoint))
                .icon(
                    BitmapDescriptorFactory.fromResource(R.mipmap.site_position)
                )
                .title(station.title)
            aMap.addMarker(wayMarker)
        }
        //添加起点
        markerOptions.position(AMapUtil.convertToLatLng(startLonPoint))
            .icon(
                BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_start)
            ).title(getString(R.string.start))
        aMap.addMarker(markerOptions)
        //添加终点
        aMap.addMarker(
            MarkerOptions()
                .position(AMapUtil.convertToLatLng(endLonPoint))
                .icon(
                    BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_end)
                ).title(getString(R.string.end))
        )
        // Drive query from start to end with the default single-route strategy; no waypoints,
        // avoid areas or avoid road are given.
        val query = RouteSearch.DriveRouteQuery(
            RouteSearch.FromAndTo(startLonPoint, endLonPoint),
            RouteSearch.DRIVING_SINGLE_DEFAULT,
            null,
            null,
            ""
        )
        routeSearch.calculateDriveRouteAsyn(query)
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
     * These initial points are replaced in requestLineData before initMapData, the only reader,
     * runs.
     */
    var startLonPoint= LatLonPoint(33.742492, 114.263664)
    var endLonPoint= LatLonPoint(33.785804, 114.378532)
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        HILog.i("驾车线路",result?.paths)
        // The line is drawn straight through the station points in latLngs, not along the returned
        // drive paths. result is only logged, and errorCode is not checked, so the line and camera
        // move happen whatever the search result is.
        aMap.addPolyline(
            PolylineOptions()
                .addAll(AMapUtil.convertArrList(latLngs))
                .width(18f)
                .color(Color.parseColor("#537edc"))
        )
        // Runs after the polyline is added, so the camera fits the drawn line.
        zoomToSpan(latLngs)
    }
    /**
     * 可以显示所有定义覆盖物的地图的缩放比例。
     *
     * @param coordin：兴趣点集合
     */
    fun zoomToSpan(coordin: List<LatLonPoint>) {
        val builder = LatLngBounds.builder()
        val size = coordin.size
        for (i in 0 until size) {
            builder.include(
                LatLng(
                    coordin[i].latitude,
                    coordin[i].longitude
                )
            )
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50))
    }

    /**
     * The back key is always consumed. The first press arms mIsExit and shows a toast, and a
     * second press within 2000 ms exits through HiActivityStack.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsExit) HiActivityStack.getInstance().appExit() else {
                showToast("再按一次退出")
                mIsExit = true
                // Handler() binds to the calling thread's looper, here the main thread, which
                // later resets the flag.
                Handler().postDelayed({ mIsExit = false }, 2000)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 展示自定义popupwindow
     */
    fun showListPopulWindow(
        list: MutableList<CartBean>,
        mtextview: TextView
    ) {
        val popupWindow = ListPopupWindow(this)
        // Built in the same order as list, so a popup position indexes both list and listString.
        val listString = mutableListOf<String>()//转化为列表数据
        for (s in list) {
            listString.add(s.dictName)
        }
        //将适配器装载到ListPopupWindow中
        popupWindow.setAdapter(
            //创建适配器
            ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1, listString
            )
        )
        popupWindow.anchorView = mtextview
        //是否设为模态，如果模态，背景变灰，且事件集中在popUpWindow上
        popupWindow.isModal = true
        //选中后修改车辆状态
        popupWindow.setOnItemClickListener() { parent, view, position, id ->
            if (list[position].value == "2"){//停运
                mDialog = MyDialog(
                    this,
                    R.layout.layout_common_dialgo,
                    intArrayOf(R.id.tv_btn_cancel, R.id.tv_btn_confirm,R.id.tv_dialog_desc)
                )
                mDialog.show()
                // The message quotes the state currently shown on the label.
                mDialog.setMessage("亲，你现在是${tv_cart_state.text}状态，确定停运吗？",2)
                mDialog.setOnCenterItemClickListener(object : MyDialog.OnCenterItemClickListener{
                    override fun OnCenterItemClick(dialog: MyDialog?, view: View?) {
                        when(view?.id){
                            R.id.tv_btn_confirm->{
                                updateCarState(
                                    mtextview,
                                    listString,
                                    position,
                                    popupWindow,
                                    list[position].value
                                )
                            }
                        }
                    }
                })
            }else{
                // Every other value is sent straight away; the popup closes only when
                // updateCarState succeeds.
                updateCarState(
                    mtextview,
                    listString,
                    position,
                    popupWindow,
                    list[position].value
                )
            }

        }
        popupWindow.show()
    }

}
