package com.example.haixing_driver

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatCheckBox
import org.robolectric.RuntimeEnvironment

import cn.com.syrabex.common.HiActivityStack
import cn.com.syrabex.common.api.Api
import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.ui.login.AccountLoginActivity
import cn.com.syrabex.tripbus.ui.start.StartActivity
import com.example.haixing_driver.application.App

import java.time.Duration

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import stub.backend.BusServer

/**
 * Each test has its own stand-in backend, with the app's API setting pointed at it, and starts as
 * the app does: StartActivity has set APP_STATUS.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BusServer
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startBackend() {
        server = BusServer.start()
        System.setProperty(Api.URL_SETTING, server.baseUrl())
        LoginManager.getInstance(app).clearLoginState()
        HiActivityStack.getInstance().appExit()
        App.APP_STATUS = 1
    }

    @After
    fun stopBackend() = server.stop()

    /** Runs the main looper, its clock going on, until the condition holds, while the network answers. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(5)
        }
        assertTrue("timed out waiting for $what", condition())
    }

    fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.showedToast(text) }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The intent that the activity started last, or fails. */
    fun next(from: Activity): Intent = shadowOf(from).nextStartedActivity!!

    fun latestPopup(): PopupWindow? = shadowOf(app).latestPopupWindow

    /** Picks the row of the shown list popup whose text is given. */
    fun pick(text: String) {
        val list = latestPopup()!!.contentView as ListView
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == text }
        list.performItemClick(null, position, position.toLong())
    }

    /** The driver logs in on the login screen, as after the splash, and lands on the home screen. */
    fun login(phone: String = "13800138000", password: String = "123456", plate: String = "豫A12345"): Intent {
        val login = start(AccountLoginActivity::class.java)
        fill(login, phone, password, plate, agree = true)
        waitFor("home screen") { shadowOf(login).peekNextStartedActivity() != null }
        return next(login)
    }

    fun fill(login: Activity, phone: String, password: String, plate: String, agree: Boolean) {
        login.findViewById<EditText>(R.id.edit_name).setText(phone)
        login.findViewById<EditText>(R.id.edit_pass).setText(password)
        login.findViewById<EditText>(R.id.edit_plate_num).setText(plate)
        login.findViewById<AppCompatCheckBox>(R.id.cb_agreement).isChecked = agree
        login.findViewById<android.view.View>(R.id.button_login).performClick()
    }

    fun launcher(): StartActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        App.APP_STATUS = 0
        return start(StartActivity::class.java, intent)
    }
}
