/*
 * Shows a full-screen start image that fades in over three seconds while an image address prefix
 * is fetched in the background. When the fade ends, the shared "user_aggrement" preference (0 not
 * agreed, 1 agreed) decides between the agreement popup and going straight to login. Declining
 * opens a second popup that can reopen the agreement or close the activity. Each popup dims the
 * activity window through lightOff and restores it through lightOn, including on dismiss. The
 * login screen is opened through requestPermission, which finishes this activity.
 */
package cn.com.syrabex.tripbus.ui.start

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.ui.login.AccountLoginActivity

import com.example.haixing_driver.R
import com.example.haixing_driver.application.App
import com.example.haixing_driver.http.HICallback
import com.example.haixing_driver.http.HiApi
import com.example.haixing_driver.http.HiService
import com.example.haixing_driver.ui.login.WebActivity

import retrofit2.Call

class StartActivity : Activity() {

    var mLoginManager: LoginManager? = null
    var mService: HiService? = null
    /**
     * Only a permission result carrying this code is handled in onRequestPermissionsResult; other
     * codes fall through after the super call.
     */
    private val PERMISSION_REQUEST_CODE = 600
    private val permissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION")


    /**
     * The order matters: window features must be set before setContentView, and mService must be
     * assigned before initView, because updateImageUrl returns early while it is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.APP_STATUS = 1
        beforeSetContentView()
        setContentView(R.layout.activity_start)
        mLoginManager = LoginManager.getInstance(this)
        mService = HiApi.instance.apiService
        initView(savedInstanceState)
    }

    fun beforeSetContentView() {
        // requestWindowFeature has to run before any content is set on the window, so this method
        // is called ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun initView(savedInstanceState: Bundle?){
        updateImageUrl()
        // The fade runs from 30% to full opacity over 3000 ms, and all further navigation waits
        // for its end callback.
        val anim = AlphaAnimation(0.3f, 1.0f)
        anim.duration = 3000
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // A missing key reads as the default 0, so a first launch and a user who declined
                // earlier both see the agreement popup again.
                if (PreferencesUtils.get(applicationContext, "user_aggrement", 0) == 0) {
                    showPoupUserAgreement()
                } else {
                    requestPermission()
                }

            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
        findViewById<ImageView>(R.id.start).startAnimation(anim)
    }

    private fun updateImageUrl(){
        // If no service instance exists, nothing is fetched and any stored suffix stays as it was.
        val service = mService ?: return
        val call = service.imageUrl()
        call.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>?, data: String?) {
                if (data.isNullOrEmpty()) {
                    return
                }
                // The stored value always ends with a slash: "img" becomes "img/", while "img/" is
                // kept unchanged. A null or empty reply stores nothing.
                val s = if (data.endsWith("/")) {
                    data
                } else {
                    "$data/"
                }
                App.set("image_suffix", s)
            }

            // A failed request stores nothing.
            override fun onError(call: Call<String>?, code: Int, msg: String?) {

            }
        })
    }

    /**
     * 初始化协议
     */
    private fun initProtocol(user_tip: TextView) {
        // The string must contain both 《 and 》. The span runs from the opening bracket to just
        // past the closing one, so for "read 《Terms》" both brackets are included. If 《 is missing,
        // start is -1 and setSpan fails.
        val string = getString(R.string.user_tip)
        val start = string.indexOf("《")
        val end = string.indexOf("》") + 1
        val builder = SpannableStringBuilder(string)

        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(applicationContext, WebActivity::class.java)
                    .putExtra("extra_title", "用户协议及隐私政策").putExtra("web_type", 1))
            }

            override fun updateDrawState(ds: TextPaint) {
                // The link colour is used with no underline, and the colour span below paints the
                // same range in the primary colour.
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(OutdatedUtils.getColor(applicationContext, cn.com.syrabex.common.R.color.colorPrimary)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        user_tip.movementMethod = LinkMovementMethod.getInstance()
        user_tip.setText(builder)
    }

    private fun goToLogin() {
        startActivity(Intent(App.getContext(), AccountLoginActivity::class.java))
        finish()
    }

    private fun showPoupUserAgreement() {
        val view = LayoutInflater.from(this).inflate(R.layout.popup_user_aggrement, null)
        val tv_btn_agree = view.findViewById<TextView>(R.id.tv_btn_agree)
        val tv_btn_unagree = view.findViewById<TextView>(R.id.tv_btn_unagree)
        val user_tip = view.findViewById<TextView>(R.id.user_tip)
        // The popup covers the whole screen.
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow.isFocusable = false
        initProtocol(user_tip)
        popupWindow.isClippingEnabled = false
        popupWindow.isOutsideTouchable = false
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                lightOn()
            }
        })
        // A freshly built window is not showing yet, so on every call the popup is shown, the
        // window is dimmed and the preference is reset to 0.
        if (!popupWindow.isShowing) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0)
            lightOff()
            //记录该用户没有同意
            PreferencesUtils.put(this, "user_aggrement", 0)
        }

        tv_btn_agree.setOnClickListener {
            //记录该用户已经同意，下次打开即不再提示
            PreferencesUtils.put(this, "user_aggrement", 1)
            // requestPermission opens login and finishes this activity; the popup is dismissed
            // afterwards.
            requestPermission()
            popupWindow.dismiss()
            lightOn()
        }

        tv_btn_unagree.setOnClickListener {
            //记录该用户没有同意
            PreferencesUtils.put(this, "user_aggrement", 0)
            popupWindow.dismiss()
            lightOn()
            // The dismiss listener has already restored the light, and the follow-up popup dims it
            // again when it shows.
            showPoupUserUnAgreement()
        }
    }

    private fun showPoupUserUnAgreement() {
        val view = LayoutInflater.from(this).inflate(R.layout.popup_user_unaggrement, null)
        val tv_btn_agree_continue = view.findViewById<TextView>(R.id.tv_btn_agree_continue)
        val tv_btn_unagree_continue = view.findViewById<TextView>(R.id.tv_btn_unagree_continue)
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow.isFocusable = false
        popupWindow.isClippingEnabled = false
        popupWindow.isOutsideTouchable = false
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                lightOn()
            }
        })
        if (!popupWindow.isShowing) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0)
            lightOff()
            //记录该用户没有同意
            PreferencesUtils.put(this, "user_aggrement", 0)
        }

        tv_btn_agree_continue.setOnClickListener {
            //记录该用户没有同意
            PreferencesUtils.put(this, "user_aggrement", 0)
            // The new agreement popup dims the window, then dismissing this one runs lightOn
            // through its listener, so lightOff is called again to keep the window dimmed behind
            // the popup still showing.
            showPoupUserAgreement()
            popupWindow.dismiss()
            lightOff()
        }

        tv_btn_unagree_continue.setOnClickListener {
            //记录该用户没有同意
            PreferencesUtils.put(this, "user_aggrement", 0)
            // Declining a second time closes the start screen without opening login.
            finish()
            popupWindow.dismiss()
            lightOn()
        }
    }


    private fun lightOff() {
        // The window attributes are changed on a copy, and assigning them back is what applies the
        // new alpha. 0.3 leaves the activity faint behind the popup.
        val lp = window.attributes
        lp.alpha = 0.3f
        window.attributes = lp
    }

    private fun lightOn() {
        val lp = window.attributes
        lp.alpha = 1.0f
        window.attributes = lp
    }


    /**
     * Both paths out of the agreement flow end here, and this method goes straight to login.
     */
    private fun requestPermission() {
        goToLogin()
    }

    /**
     * The check stops at the first permission that is not granted; an empty array returns true.
     */
    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(App.getContext(), it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Whether or not every permission was granted, the user reaches login; when any is missing, a
     * toast first asks them to grant the permissions in the app settings.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            var hasAllGranted = true
            grantResults.forEach {
                if (it != PackageManager.PERMISSION_GRANTED) {
                    hasAllGranted = false
                    return@forEach
                }
            }

            if (hasAllGranted) {
                goToLogin()
            } else {
                val info = "您好，当前应用缺少必要权限，请到 “应用信息 -> 权限” 中授予所需权限。"
                CustomToast.info(this@StartActivity, info)
                goToLogin()
            }
        }
    }
}
