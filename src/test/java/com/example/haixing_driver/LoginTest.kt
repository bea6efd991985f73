/*
 * Checks the driver login flow through the real screens: a good login, each input check, a
 * rejected password, a lost connection and the refill of a saved driver. The tests use helpers and
 * a server inherited from AppTest, and the replies decide which toasts appear.
 */
package com.example.haixing_driver

import android.widget.EditText

import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.ui.login.AccountLoginActivity
import com.example.haixing_driver.ui.login.WebActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    @Test
    fun goodLoginSavesTheDriverAndOpensHome() {
        // login() returns the intent of the screen opened after success, so its component shows
        // where the driver lands.
        val home = login()
        assertTrue(ShadowToast.showedToast("登录成功！"))
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        val user = LoginManager.getInstance(app).getUser()!!
        assertTrue(user.isLogin)
        assertEquals("B1", user.busId)
        assertEquals("张师傅", user.owner)
        // The stored user must not carry the password, so the string saved under user_spf is
        // searched for the password that was typed.
        assertFalse(LoginManager.getInstance(app).mPreferences.getString("user_spf", "")!!.contains("123456"))
    }

    @Test
    fun eachFieldIsCheckedInOrderBeforeAnyRequest() {
        val login = start(AccountLoginActivity::class.java)
        // Each case breaks one field and keeps the earlier ones valid, so the toast shows which
        // check fires first: empty phone, short phone, empty password, empty plate.
        val cases = listOf(
            arrayOf("", "123456", "豫A12345", "请输入您的手机号码！"),
            arrayOf("12345", "123456", "豫A12345", "请输入正确的手机号码！"),
            arrayOf("13800138000", "", "豫A12345", "请输入密码！"),
            arrayOf("13800138000", "123456", "", "请输入车牌号！"))
        for ((phone, pass, plate, toast) in cases) {
            fill(login, phone, pass, plate, agree = true)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        fill(login, "13800138000", "123456", "豫A12345", agree = false)
        assertEquals("请阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())
        // No progress dialog and no started screen show that none of these attempts sent anything.
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndClosesTheProgress() {
        val login = start(AccountLoginActivity::class.java)
        fill(login, "13800138000", "000000", "豫A12345", agree = true)
        // The progress dialog is up while the request runs and must close once the server's
        // rejection arrives as a toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitForToast("密码错误")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun networkFailureReachesTheDriverWithAMessage() {
        val login = start(AccountLoginActivity::class.java)
        // Stopping the server first makes the request fail at the connection rather than with a
        // reply, so only the toast's prefix is matched.
        server.stop()
        fill(login, "13800138000", "123456", "豫A12345", agree = true)
        waitFor("error toast") { ShadowToast.getTextOfLatestToast()?.startsWith("网络连接失败") == true }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun savedDriverIsFilledInAndTheScreenLinksAndCloses() {
        login()
        val login = start(AccountLoginActivity::class.java)
        assertEquals("13800138000", login.findViewById<EditText>(R.id.edit_name).text.toString())
        // Phone and plate come back from the saved driver, while the password field stays blank.
        assertEquals("", login.findViewById<EditText>(R.id.edit_pass).text.toString())
        assertEquals("豫A12345", login.findViewById<EditText>(R.id.edit_plate_num).text.toString())
        login.findViewById<android.view.View>(R.id.user_aggrement).performClick()
        assertEquals(WebActivity::class.java.name, next(login).component!!.className)
        login.findViewById<android.view.View>(R.id.action_close).performClick()
        assertTrue(login.isFinishing)
    }
}
