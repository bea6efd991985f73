/*
 * Base screen for the app's activities: onCreate checks App.APP_STATUS and either forwards to
 * MainActivity (0) or sets up shared services, inflates getLayoutId() and calls initView (1).
 * Subclasses provide the layout and initView and may override hooks such as beforeSetContentView,
 * isShowBacking, onTitleBack and the two location callbacks. initLocation starts a one-shot AMap
 * fix, and the listener sends the result to onLocationSuccess or onLocationFailure. Toasts, the
 * lazily created loading dialog and startActivity(Class) read mContext, so they need the status-1
 * setup to have run. getResources pins fontScale to 1 on every call.
 */
package cn.com.syrabex.tripbus.base

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.common.HiActivityStack
import cn.com.syrabex.common.R
import cn.com.syrabex.common.utils.AppUtils
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.StatusBarUtil
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.common.widget.LoadingDialog
import cn.com.syrabex.tripbus.manager.LoginManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.amap.api.location.AMapLocationListener
import com.example.haixing_driver.MainActivity
import com.example.haixing_driver.application.App
import com.example.haixing_driver.http.HiApi
import com.example.haixing_driver.http.HiService

/**
 * Also implements View.OnClickListener, so subclasses can pass this to setOnClickListener and
 * handle clicks in one onClick override.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Assigned only in the status-1 branch of onCreate. Reading it before then, or after the
     * status-0 path, throws because it is lateinit.
     */
    lateinit var mContext: Context
        protected set
    protected lateinit var mActivity: Activity

    /** 用户管理服务  */
    var mLoginManager: LoginManager? = null

    /** API接口服务 */
    var mService: HiService? = null
    /** 输入法管理服务  */
    var inputMethodManager: InputMethodManager? = null
    /** 等待进度加载框  */
    private var progressDialog: LoadingDialog? = null

    /** 高德定位服务:客户端 */
    protected var mLocationClient: AMapLocationClient? = null
    /** 高德定位服务:配置 */
    private val mLocationOption = AMapLocationClientOption()
    /** 高德定位服务:定位监听 */
    private val mLocationListener = AMapLocationListener { location ->
        if (location != null) {
            // An errorCode of 0 counts as success. A null location is dropped without calling
            // either callback.
            if (location.errorCode == 0) {
                onLocationSuccess(location)
            } else {
                //定位失败
                onLocationFailure(location.errorCode, location.errorInfo)
            }
        }
    }

    /**
     * 初始化定位（ 不需要重写 ）
     */
    protected fun initLocation() {
        // Each call creates a new client in place of the one before. The listener and options are
        // set before startLocation so the single fix reaches onLocationSuccess or onLocationFailure.
        mLocationClient?.onDestroy()
        mLocationClient = AMapLocationClient(applicationContext)
        //设置定位回调监听
        mLocationClient!!.setLocationListener(mLocationListener)

        //高精度定位
        mLocationOption.locationMode = AMapLocationMode.Hight_Accuracy
        //仅定位一次
        mLocationOption.isOnceLocation = true
        //返回地址信息
        mLocationOption.isNeedAddress = true
        //设置定位参数
        mLocationClient!!.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient!!.startLocation()
    }

    /**
     * 定位成功（在 initLocation 时会回调）
     *
     * @param location Location
     */
    open fun onLocationSuccess(location: AMapLocation) {}

    /**
     * 定位失败（在 initLocation 时会回调）
     *
     * @param code 失败码
     * @param info 失败信息
     */
    open fun onLocationFailure(code: Int, info: String) {
        // An override that skips super loses this dismiss and the error toast.
        dismissProgressDialog()
        showErrorToast("对不起，定位失败！")
    }

    open fun beforeSetContentView() {}

    /**
     * App APP_STATUS标志
     *
     * 0 App会回到首页
     * 1 App 正常执行 Activity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs only on API 26 exactly. For translucent or floating activities it calls
        // fixOrientation before super.onCreate; setRequestedOrientation below applies the same
        // check.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (AppUtils.isTranslucentOrFloating(this)) {
                AppUtils.fixOrientation(this)
            }
        }
        super.onCreate(savedInstanceState)
        // Any value other than 0 or 1 falls to the empty branch, so no layout is set and initView
        // is never called.
        when (App.APP_STATUS) {
            0 -> {
                // No setup runs on this path, so mContext, mActivity and the services stay unset.
                // The intent passes the status on as "key_home_action".
                protectApp()
            }
            1 -> {
                mActivity = this@BaseActivity
                mContext = this@BaseActivity
                // Paired with the finishActivity call in onDestroy.
                HiActivityStack.getInstance().addActivity(mActivity)
                mLoginManager = LoginManager.getInstance(mContext)
                inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
                mService = HiApi.instance.getApiService()
                // Runs before setContentView, so subclasses can change window features that must
                // be set before content exists.
                beforeSetContentView()
                setContentView(getLayoutId())
                initView(savedInstanceState)
            }
            else -> {
            }
        }
    }

    /**
     * 被保护的容器ACTIVITY
     */
    open fun protectApp() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("key_home_action", App.APP_STATUS)
        startActivity(intent)
    }

    /**
     * 定义Activity需要加载的布局文件id（必须实现）
     *
     * @return 布局文件id
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 定义Activity需要初始化的数据（必须实现）
     *
     * @param savedInstanceState
     */
    protected abstract fun initView(savedInstanceState: Bundle?)
    /**
     * 初始化toolbar,设置返回点击事件，设置状态栏颜色等
     *
     * @param mToolbar     防止重复创建，需要传入已经创建好的toolbar
     * @param backRes      返回箭头图标
     * @param changeStatus 是否设置状态栏颜色
     */
    protected fun initActionBar(mToolbar: Toolbar, backRes: Int, changeStatus: Boolean = true) {
        /*消除原Title部分*/
        mToolbar.title = ""
        mToolbar.subtitle = ""
        mToolbar.isEnabled = true
        // The title and subtitle are cleared before the toolbar becomes the action bar, so no
        // default title text is shown. Titles go through setToolBarTitle into a separate TextView.
        setSupportActionBar(mToolbar)
        val actionBar: ActionBar? = supportActionBar
        // Defaults to true. When false, no navigation icon or listener is set.
        if (isShowBacking()) {
            actionBar?.setDisplayHomeAsUpEnabled(true)
            mToolbar.setNavigationIcon(backRes)
            mToolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onTitleBack()
                }
            })
        } else {
            actionBar?.setDisplayHomeAsUpEnabled(false)
        }

        //设置状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && changeStatus) {
            // Applied only when changeStatus is true and API is 21 or higher.
            StatusBarUtil.setStatusBarColor(mActivity, R.color.colorPrimary)
            StatusBarUtil.StatusBarLightMode(mActivity, StatusBarUtil.StatusBarLightMode(mActivity))
        }
    }

    /**
     * 是否需要显示返回箭头
     *
     * @return
     */
    open fun isShowBacking(): Boolean {
        return true
    }

    /**
     * 监听标题返回箭头
     */
    open fun onTitleBack() {
        // Hides the keyboard before finishing, so it does not stay open over the previous screen.
        hideSoftKeyboard()
        popActivity()
    }

    /**
     * 重写onBackPressed方法时，保证输入法被关闭
     */
    override fun onBackPressed() {
        // super is not called, so the hardware back button and the toolbar arrow share one path
        // through onTitleBack and popActivity.
        onTitleBack()
    }

    /**
     * 设置 toolBarTitle 标题
     *
     * @param mToolbarTitle toolBarTitle
     * @param title         标题文本
     */
    fun setToolBarTitle(mToolbarTitle: TextView?, title: CharSequence) {
        // A null view makes this a no-op. The resId overload resolves the string first and then
        // delegates here.
        mToolbarTitle?.text = title
    }

    /**
     * 设置 toolBarTitle 标题
     *
     * @param mToolbarTitle toolBarTitle
     * @param resId         标题文本ID
     */
    fun setToolBarTitle(mToolbarTitle: TextView, resId: Int) {
        setToolBarTitle(mToolbarTitle, getString(resId))
    }

    /**
     * Activity生命周期（onDestroy）
     */
    override fun onDestroy() {
        super.onDestroy()
        // The dialog is dismissed before the window goes away. The location client is then
        // destroyed, so a pending fix cannot reach the callbacks.
        if (progressDialog != null) {
            dismissProgressDialog()
        }
        hideSoftKeyboard()
        mLocationClient?.onDestroy()
        HiActivityStack.getInstance().finishActivity(this)
    }

    /**
     * 关闭输入法
     *
     * 开发者调用此方法需要根据情况确定关闭方式
     *
     * 主动关闭使用：hideSoftKeyboard()
     * 被动关闭使用：onBackPressed
     */
    fun hideSoftKeyboard() {
        val window = window
        // Skipped only when softInputMode equals SOFT_INPUT_STATE_HIDDEN exactly. It also needs a
        // focused view, whose window token the IME call uses, and does nothing while
        // inputMethodManager is null.
        if (window.attributes.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (currentFocus != null) {
                inputMethodManager?.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }
        }
    }

    /**
     * 显示普通Toast
     *
     * @param message
     */
    fun showToast(message: String) {
        // All three toast helpers use mContext, so they need the status-1 setup.
        CustomToast.normal(mContext, message)
    }

    fun showInfoToast(message: String) {
        CustomToast.info(mContext, message)
    }

    fun showErrorToast(message: String) {
        CustomToast.error(mContext, message)
    }

    /**
     * 显示等待进度加载框
     */
    @JvmOverloads
    fun showProgressDialog(msg: String, color: Int = OutdatedUtils.getColor(mContext, R.color.base_text)) {
        // Created once and reused. setCanceled(false) is applied only at creation; later calls
        // just update the message and color.
        if (progressDialog == null) {
            progressDialog = LoadingDialog(mContext)
            progressDialog!!.setMessage(msg)
            progressDialog!!.setCanceled(false)
            progressDialog!!.setMessageColor(color)
        } else {
            progressDialog!!.setMessage(msg)
            progressDialog!!.setMessageColor(color)
        }
        // Shown only while the app process is in the foreground, and never shown twice.
        if (isOnForeground() && !progressDialog!!.isShowing()) {
            progressDialog!!.show()
        }
    }

    /**
     * 隐藏等待进度加载框
     */
    fun dismissProgressDialog() {
        // No-op when the dialog was never created or is already hidden. The instance is kept for
        // the next showProgressDialog.
        if (progressDialog != null && progressDialog!!.isShowing()) {
            progressDialog!!.dismiss()
        }
    }

    protected fun getEmptyView(message: String): View {
        // Inflated without a parent, so the caller attaches the view. The message is written into
        // adapter_no_more_text.
        val view: View = layoutInflater.inflate(R.layout.adapter_no_more, null)
        val textView = view.findViewById<TextView>(R.id.adapter_no_more_text)
        textView.text = message
        return view
    }
    /**
     * 判断App是否处于前台
     *
     * @return boolean
     */
    protected fun isOnForeground(): Boolean {
        // Returns a list of application processes that are running on the device
        val activityManager = applicationContext
                .getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val packageName = applicationContext.packageName

        // A null process list counts as background.
        val appProcesses = activityManager.runningAppProcesses ?: return false
        // Matches only the process whose name equals the package name and whose importance is
        // IMPORTANCE_FOREGROUND.
        for (appProcess in appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName == packageName
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1f) {//非默认值
            // Reading the property calls the overridden getResources, which resets fontScale to 1
            // before super handles the change.
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * finish 当前Activity
     */
    fun popActivity() {
        // Closes with the right-slide animations. The push methods use the left-slide pair.
        finish()
        System.gc()
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out)
    }

    /**
     * 跳转下一个界面
     *
     * @param intent Intent
     */
    fun pushActivity(intent: Intent) {
        startActivity(intent)
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    /**
     * 跳转下一个界面
     *
     * @param i    Intent
     * @param code 跳转标志
     */
    fun pushActivity(i: Intent, code: Int) {
        startActivityForResult(i, code)
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    /**
     * 启动Activity
     *
     * @param clazz Activity
     */
    protected fun startActivity(clazz: Class<*>) {
        // Builds the intent from mContext, so this also depends on the status-1 setup.
        val intent = Intent(mContext, clazz)
        startActivity(intent)
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // On API 26, translucent or floating activities return early after logging, and the
        // requested orientation is not applied.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {   //8.0
            //Only fullscreen opaque activities can request orientation
            if (AppUtils.isTranslucentOrFloating(this)) {
                HILog.i("avoid calling setRequestedOrientation when Oreo.")
                return
            }
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    /**
     * 为了点击事件不报错，添加事件到这个方法里
     *
     * @param v 各种事件View
     */
    override fun onClick(v: View?) {}

    /**
     * 重写getResources 防止字体随系统设置改变
     */
    override fun getResources(): Resources {
        val resources: Resources = super.getResources()
        if (resources.configuration != null) {
            val configuration: Configuration = resources.configuration
            // For example, a system fontScale of 1.3 is set to 1 here, so sp sizes render as they
            // would at the default scale.
            if (configuration.fontScale != 1f) {//非默认值
                configuration.fontScale = 1f
                // Writes the changed configuration back into the Resources. Because this runs on
                // every getResources call, the value stays at 1.
                resources.updateConfiguration(configuration, resources.displayMetrics)
            }
        }
        return resources
    }
}
