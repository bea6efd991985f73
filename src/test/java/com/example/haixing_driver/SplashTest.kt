/*
 * Checks the splash screen's privacy-agreement popup: agreeing stores the choice and moves on to
 * login, declining twice closes the app, and the policy link opens the in-app web page. The splash
 * dims its window to 0.3 while a popup is up and restores it afterwards. click taps a view inside
 * the newest popup that latestPopup returns.
 */
package com.example.haixing_driver

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView

import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.tripbus.ui.login.AccountLoginActivity
import com.example.haixing_driver.ui.login.WebActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SplashTest : AppTest() {

    private fun click(id: Int) = latestPopup()!!.contentView.findViewById<View>(id).performClick()

    @Test
    fun firstLaunchAgreesAndReachesLoginThenLaterLaunchesGoStraightThere() {
        val splash = launcher()
        assertTrue(latestPopup()!!.isShowing)
        assertEquals(0.3f, splash.window.attributes.alpha)
        // The image path prefix is saved from a server reply, so it is awaited before agreeing.
        waitFor("image prefix") { PreferencesUtils.get(app, "image_suffix", "") == "http://localhost/GGCX/upload/" }
        click(R.id.tv_btn_agree)
        // Agreeing stores 1 under user_aggrement, and the second launch below goes straight to
        // login.
        assertEquals(1, PreferencesUtils.get(app, "user_aggrement", 0))
        assertEquals(AccountLoginActivity::class.java.name, next(splash).component!!.className)
        assertTrue(splash.isFinishing)
        assertEquals(1.0f, splash.window.attributes.alpha)

        val again = launcher()
        assertEquals(AccountLoginActivity::class.java.name, next(again).component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun decliningTwiceClosesTheAppWithoutLogin() {
        val splash = launcher()
        val first = latestPopup()!!
        // The first decline replaces the popup with a second one. Continuing from that returns to
        // the agreement popup, which is still dimmed.
        click(R.id.tv_btn_unagree)
        assertFalse(first.isShowing)
        click(R.id.tv_btn_agree_continue)
        assertTrue(latestPopup()!!.contentView.findViewById<View>(R.id.user_tip) != null)
        assertEquals(0.3f, splash.window.attributes.alpha)
        // Declining again and confirming finishes the splash without starting any screen, and the
        // stored choice stays at 0.
        click(R.id.tv_btn_unagree)
        click(R.id.tv_btn_unagree_continue)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals(0, PreferencesUtils.get(app, "user_aggrement", 0))
    }

    @Test
    fun agreementLinkOpensTheAgreementPage() {
        val splash = launcher()
        val tip = latestPopup()!!.contentView.findViewById<TextView>(R.id.user_tip)
        val link = tip.text as Spanned
        // The tip text holds exactly one clickable span, and it covers the policy title.
        val span = link.getSpans(0, link.length, ClickableSpan::class.java).single()
        assertEquals("《用户隐私政策》", link.subSequence(link.getSpanStart(span), link.getSpanEnd(span)).toString())
        span.onClick(tip)
        // The web screen is built from the intent that the span started, so its extras reach
        // WebActivity.
        val page = start(WebActivity::class.java, next(splash))
        assertEquals("用户协议及隐私政策", page.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val web = page.findViewById<WebView>(R.id.webView)
        val shadow = shadowOf(web)
        assertEquals("https://agreement.example/GGCX/app/personMent.ap", shadow.lastLoadedUrl)
        // The page refuses mixed content, and the progress bar follows the client's page start and
        // page finish callbacks.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        val progress = page.findViewById<View>(R.id.progressBar)
        shadow.webViewClient.onPageStarted(web, shadow.lastLoadedUrl, null)
        assertEquals(View.VISIBLE, progress.visibility)
        shadow.webViewClient.onPageFinished(web, shadow.lastLoadedUrl)
        assertEquals(View.GONE, progress.visibility)

        // Started without that intent's extras, the screen falls back to a slightly different
        // title.
        val plain = start(WebActivity::class.java)
        assertEquals("用户协议和隐私政策", plain.findViewById<TextView>(R.id.toolbar_title).text.toString())
    }
}
