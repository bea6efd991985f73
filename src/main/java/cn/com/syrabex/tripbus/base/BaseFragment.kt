/*
 * Provides a base fragment that keeps the host context from onAttach and the arguments bundle,
 * inflates the subclass's layoutId, and then calls initView once the view exists. When the
 * fragment is restored from saved state, onRestartInstance runs before initView. One LoadingDialog
 * is created on first use and shared by showProgressDialog and dismissProgressDialog, and
 * onDestroyView releases it. Other helpers show toasts, build an empty-list view and start
 * activities with a slide-in animation.
 */
package cn.com.syrabex.tripbus.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.com.syrabex.common.R
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.common.widget.LoadingDialog

abstract class BaseFragment : Fragment(), View.OnClickListener {
    /**
     * Set in onAttach; because it is lateinit, calling the toast or dialog helpers before attach
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var mContext: Context
    /**
     * Assigned only in onCreateView, so it is unavailable before the first view is built.
     */
    protected lateinit var mInflater: LayoutInflater
    protected var mBundle: Bundle? = null

    // 自定义加载对话框
    private var progressDialog: LoadingDialog? = null

    //获取布局ID
    protected abstract val layoutId: Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBundle = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mInflater = inflater
        // onDestroyView drops mBundle, and a view made again from the back stack comes without
        // onCreate.
        mBundle = arguments
        // Runs after mBundle is refreshed and before inflation, so the hook can read the
        // arguments.
        onBeforeCreateView()

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-null bundle means the fragment is being rebuilt after recreation, and restoring
        // state before initView lets the view be built from it.
        if (savedInstanceState != null) {
            // 此处是activity被回收后重新启动，在这里处理
            onRestartInstance(savedInstanceState)
        }

        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        mBundle = null

        // The dialog is dismissed and dropped with the view, so the next showProgressDialog builds
        // a fresh one from mContext.
        if (progressDialog != null) {
            dismissProgressDialog()

            progressDialog = null
        }

    }

    /**
     * 初始化数据
     */
    protected open fun initData() {}

    fun showToast(message: String) {
        CustomToast.normal(mContext, message)
    }

    fun showInfoToast(message: String) {
        CustomToast.info(mContext, message)
    }

    fun showErrorToast(message: String) {
        CustomToast.error(mContext, message)
    }

    /**
     * The default color is read from mContext at call time. An existing dialog is reused and only
     * its message and color change, so a second call while it is visible just updates the text.
     * The dialog is shown only while the host activity exists and is not finishing.
     */
    protected fun showProgressDialog(msg: String, color: Int = OutdatedUtils.getColor(mContext, R.color.base_text)) {
        if (progressDialog == null) {
            progressDialog = LoadingDialog(mContext)
            progressDialog!!.setMessage(msg)
            progressDialog!!.setCanceled(false)
            progressDialog!!.setMessageColor(color)
        } else {
            progressDialog!!.setMessage(msg)
            progressDialog!!.setMessageColor(color)
        }

        activity?.apply {
            if (!this.isFinishing) {
                if (!progressDialog!!.isShowing) {
                    progressDialog!!.show()
                }
            }
        }
    }

    protected fun dismissProgressDialog() {
        // Does nothing if no dialog was ever created or if it is already hidden.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    protected abstract fun initView()

    protected open fun onBeforeCreateView() {}

    protected open fun onRestartInstance(bundle: Bundle) {
        // 此处是activity被回收后重新启动，在这里处理您的逻辑
    }

    override fun onClick(v: View?) {
        //设置统一的点击监听
    }

    protected fun getEmptyView(message: String): View {
        // With a null parent, the layout_* attributes on the root of adapter_no_more are not
        // applied.
        val view = layoutInflater.inflate(R.layout.adapter_no_more, null)
        view.findViewById<TextView>(R.id.adapter_no_more_text).text = message
        return view
    }

    protected fun pushActivity(clazz: Class<*>) {
        startActivity(Intent(context, clazz))
        // Called right after startActivity so the slide animation applies to this transition; it
        // is skipped when the fragment has no activity.
        activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    protected fun pushActivity(i: Intent) {
        startActivity(i)
        activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    protected fun pushActivity(i: Intent, code: Int) {
        // The result is delivered to this fragment's onActivityResult with the given request code.
        startActivityForResult(i, code)
        activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }
}
