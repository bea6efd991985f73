/*
 * Checks the launcher entry: the package's launch intent names StartActivity, and the splash it
 * starts shows its image and a popup whose tip mentions the privacy policy.
 */
package com.example.haixing_driver

import android.widget.ImageView
import android.widget.TextView

import cn.com.syrabex.tripbus.ui.start.StartActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LauncherTest : AppTest() {

    @Test
    fun launcherIntentStartsTheSplashWithItsImage() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(StartActivity::class.java.name, intent.component!!.className)
        // launcher() resets APP_STATUS to 0 before starting, as on a cold start.
        val splash = launcher()
        assertNotNull(splash.findViewById<ImageView>(R.id.start).drawable)
        val tip = latestPopup()!!.contentView.findViewById<TextView>(R.id.user_tip)
        assertTrue(tip.text.contains("《用户隐私政策》"))
    }
}
