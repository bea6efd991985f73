/*
 * Exercises the home screen after login: driver and bus details, the day's line on the map, bus
 * state changes, the update check, location delivery, the navigation buttons, double back to exit,
 * and the redirect when no splash has run. The tests seed the AppTest server's state JSON and read
 * it back to see what the app sent. Results that arrive later are awaited with waitFor or
 * waitForToast before asserting.
 */
package com.example.haixing_driver

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import java.time.Duration

import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.manager.LoginManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps2d.MapView
import com.example.haixing_driver.application.App
import com.example.haixing_driver.ui.OrderRecord.OrderRecordActivity
import com.example.haixing_driver.ui.addorder.AddOrderActivity
import com.example.haixing_driver.ui.drive.DriveInfoActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

class MainTest : AppTest() {

    /**
     * Logs in with the given account and starts MainActivity from the intent that login returns.
     * The defaults are the driver whose bus has a line.
     */
    private fun home(phone: String = "13800138000", password: String = "123456", plate: String = "豫A12345") =
        start(MainActivity::class.java, login(phone, password, plate))

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun busState() = server.state.getAsJsonArray("buses")[0].asJsonObject["runState"].asString

    @Test
    fun homeShowsTheDriverAndPutsTheDaysLineOnTheMap() {
        val main = home()
        assertEquals("用户名称：张师傅", text(main, R.id.home_name))
        assertEquals("车辆信息：宇通客车 33座", text(main, R.id.home_car))
        assertEquals("运营中", text(main, R.id.tv_cart_state))
        // The line text and the map fill in only after their requests return, so they are awaited
        // rather than asserted at once.
        waitFor("line") { text(main, R.id.home_lines) == "行驶路线：城东客运站--城西客运站" }
        val map = main.findViewById<MapView>(R.id.home_map).map
        waitFor("route drawn") { map.mapScreenMarkers.size == 4 }
        assertEquals(33.76, map.cameraPosition.target.latitude, 0.05)
        assertEquals("L1", LoginManager.getInstance(app).getUser()!!.lineId)
        // The shift id is the line id joined to today's date without dashes; for example, line L1
        // on 2026-11-03 gives L1-20261103.
        val shiftId = "L1-" + DateUtils.getCurrentDate().replace("-", "")
        assertEquals(shiftId, PreferencesUtils.get(app, "shiftId", ""))

        // Tapping the line text reloads it behind a progress dialog, which must close once the
        // refresh toast appears.
        main.findViewById<View>(R.id.home_lines).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitForToast("刷新完成")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun busWithoutStationsSaysSo() {
        // This account's bus has no stations, so the line keeps its tap-to-refresh text.
        val main = home("13900139000", "654321", "豫A67890")
        waitForToast("该车辆无班次信息")
        assertEquals("行驶路线：点击刷新", text(main, R.id.home_lines))
    }

    @Test
    fun busStateOffersTheOtherStatesAndSendsThePick() {
        val main = home()
        main.findViewById<View>(R.id.tv_cart_state).performClick()
        waitFor("state list") { latestPopup()?.isShowing == true }
        // Picking a state from the popup list sends it, and the server then holds 3 for this
        // choice.
        pick("检修中")
        waitFor("new state") { text(main, R.id.tv_cart_state) == "检修中" }
        assertEquals("3", busState())
    }

    @Test
    fun stopStateIsSentOnlyOnConfirm() {
        val main = home()
        // Cancel runs first, then confirm. In both rounds runState is checked before the button
        // press, so the second round's "1" proves that cancel sent nothing.
        for (button in listOf(R.id.tv_btn_cancel, R.id.tv_btn_confirm)) {
            main.findViewById<View>(R.id.tv_cart_state).performClick()
            waitFor("state list") { latestPopup()?.isShowing == true }
            pick("停运")
            assertEquals("1", busState())
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("亲，你现在是运营中状态，确定停运吗？", dialog.findViewById<TextView>(R.id.tv_dialog_desc).text)
            dialog.findViewById<View>(button).performClick()
            assertFalse(dialog.isShowing)
        }
        // Only after confirm does the label change and the server hold 2.
        waitFor("stopped") { text(main, R.id.tv_cart_state) == "停运" }
        assertEquals("2", busState())
    }

    @Test
    fun updateCheckOffersANewerVersionElseStartsLocation() {
        // With the seeded version no update is needed, so the app starts locating; that fails here
        // and shows the failure toast.
        home()
        waitForToast("对不起，定位失败！")

        val version = server.state.getAsJsonObject("version")
        // The test expects a versionCode of 2 to count as newer, so an update offer appears.
        version.addProperty("versionCode", 2)
        val main = home()
        waitFor("update dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        // An optional update can be dismissed, and its positive button opens the download link
        // through an ACTION_VIEW intent.
        assertTrue(shadowOf(offer).isCancelable)
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("download page") { shadowOf(main).peekNextStartedActivity() != null }
        val download = next(main)
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("http://localhost/GGCX/app.apk", download.dataString)

        // Marking the upgrade as required yields a dialog that cannot be cancelled and hides its
        // negative button.
        version.addProperty("isMustUpgrade", "1")
        home()
        // The new dialog is also an AlertDialog, so the wait compares it by identity with the
        // earlier offer rather than by type.
        waitFor("required update") { ShadowDialog.getLatestDialog() !== offer }
        val required = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(shadowOf(required).isCancelable)
        assertEquals(View.GONE, required.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }

    /** A screen on BaseActivity that asks for its location, as MainActivity does once no update is needed. */
    class LocatingActivity : BaseActivity() {
        /**
         * Holds the last location handed to onLocationSuccess. It stays null until the first fix
         * arrives, and the test polls it.
         */
        var fix: AMapLocation? = null
        override fun getLayoutId() = R.layout.layout_empty_view
        override fun initView(savedInstanceState: Bundle?) {
            initLocation()
            // There is no network to locate by here, so the client is set to take the fix from GPS alone.
            mLocationClient!!.stopLocation()
            mLocationClient!!.setLocationOption(AMapLocationClientOption().apply {
                locationMode = AMapLocationClientOption.AMapLocationMode.Device_Sensors
                isOnceLocation = true
            })
            // The client is stopped before the option is swapped and started again after it, so
            // the request runs under the GPS-only single-fix option.
            mLocationClient!!.startLocation()
        }

        override fun onLocationSuccess(location: AMapLocation) {
            fix = location
        }
    }

    @Test
    fun locationFixReachesOnLocationSuccess() {
        // Location permissions are granted up front so that the screen's location request is not
        // blocked.
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val screen = start(LocatingActivity::class.java)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 33.7425; longitude = 114.2637; accuracy = 5f
        }
        val manager = app.getSystemService(LocationManager::class.java)
        waitFor("fix") {
            // Each poll moves the clock by 2 s, stamps the fix with the new elapsed time and
            // simulates it again, so every delivered fix carries the current time. The loop ends
            // once the activity holds a fix.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
            location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            shadowOf(manager).simulateLocation(location)
            screen.fix != null
        }
        assertEquals(33.74, screen.fix!!.latitude, 0.01)
    }

    @Test
    fun homeButtonsOpenTheirScreens() {
        val main = home()
        // The drive and passenger icons both open DriveInfoActivity and differ only by the type
        // extra.
        val targets = mapOf(
            R.id.home_drive_icon to DriveInfoActivity::class.java, R.id.home_passenger_icon to DriveInfoActivity::class.java,
            R.id.home_addorder_icon to AddOrderActivity::class.java, R.id.home_order_icon to OrderRecordActivity::class.java)
        val types = mutableListOf<Int>()
        for ((id, screen) in targets) {
            main.findViewById<View>(id).performClick()
            val intent = next(main)
            assertEquals(screen.name, intent.component!!.className)
            if (screen == DriveInfoActivity::class.java) types.add(intent.getIntExtra("type", 0))
        }
        // mapOf keeps insertion order, so the drive icon's type comes first: 1 for drive, then 3
        // for passengers.
        assertEquals(listOf(1, 3), types)
    }

    @Test
    fun backTwiceClosesEveryActivity() {
        val main = home()
        val other = start(AddOrderActivity::class.java)
        // The first back press only warns with a toast. The second, on the same screen, finishes
        // it and the other open activity as well.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
        assertTrue(other.isFinishing)
    }

    @Test
    fun screenOpenedBeforeTheSplashHandsOverToHome() {
        // With APP_STATUS at 0, opening AddOrderActivity hands over to MainActivity with
        // key_home_action 0 and never sets up its own layout, so its submit button is not found.
        App.APP_STATUS = 0
        val screen = start(AddOrderActivity::class.java)
        val intent = next(screen)
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(0, intent.getIntExtra("key_home_action", -1))
        assertNull(screen.findViewById(R.id.addOrder_submit))
    }
}
