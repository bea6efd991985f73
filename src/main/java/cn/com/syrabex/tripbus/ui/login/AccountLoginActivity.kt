/*
 * Shows the login screen for phone, password and plate number. Creating AccountLoginPresenter in
 * initView makes the presenter call setPresenter back, so mPresenter is set before any click. The
 * login button runs onBeforeLogin, which validates the fields, shows a progress dialog and hands
 * them to the presenter. The presenter answers through loginSuccess or loginFailure, and both
 * dismiss the dialog. On success the user is saved to disk through mLoginManager and MainActivity
 * is started.
 */
package cn.com.syrabex.tripbus.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.RegexUtils
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.manager.LoginManager

import com.example.haixing_driver.MainActivity
import com.example.haixing_driver.R
import com.example.haixing_driver.bean.User
import com.example.haixing_driver.ui.login.WebActivity

class AccountLoginActivity : BaseActivity(), AccountLoginContract.View , View.OnClickListener{


    private lateinit var mPresenter : AccountLoginContract.Presenter


    override fun initView(savedInstanceState: Bundle?) {

        // The translucent status bar and fitsSystemWindows = false let the content draw under the
        // status bar. The toolbar's top margin is then set to the status bar height so it sits
        // just below it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val contentView: ViewGroup = window.decorView.findViewById(android.R.id.content)
        contentView.getChildAt(0).fitsSystemWindows = false

        val mTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(mTitle, R.string.user_login)

        val statusbarHeight: Int = DensityUtils.getStatusBarHeight(mContext)
        val constraintLayoutParams = findViewById<Toolbar>(R.id.toolbar).layoutParams as ConstraintLayout.LayoutParams
        constraintLayoutParams.topMargin = statusbarHeight
        findViewById<Toolbar>(R.id.toolbar).layoutParams = constraintLayoutParams

        findViewById<AppCompatImageView>(R.id.action_close).setOnClickListener(this)
        findViewById<TextView>(R.id.user_aggrement).setOnClickListener(this)
        findViewById<Button>(R.id.button_login).setOnClickListener(this)
        // The presenter's init block calls setPresenter(this), which is what assigns mPresenter.
        // Without this line, the lateinit field would throw on the first login attempt.
        AccountLoginPresenter(this)
        initdata()
    }

    private fun initdata() {
        // The fields are prefilled only when the returned user has isLogin set. A copy stored by
        // LoginManager.saveUser has a blank ownerPassword, so the password field then gets an
        // empty string.
        val loginUser = mLoginManager?.getUser()
        if(loginUser != null && loginUser.isLogin) {
            findViewById<EditText>(R.id.edit_name).setText(loginUser.ownerPhone)
            findViewById<EditText>(R.id.edit_pass).setText(loginUser.ownerPassword)
            findViewById<EditText>(R.id.edit_plate_num).setText(loginUser.busPlate)
        }
    }

    override fun setPresenter(presenter: AccountLoginContract.Presenter) {
        mPresenter = presenter
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 登陆前做字段校验
     */
    override fun onBeforeLogin() {
        val edit_name =  findViewById<EditText>(R.id.edit_name).text.toString()
        val edit_pass =  findViewById<EditText>(R.id.edit_pass).text.toString()
        val edit_plate =  findViewById<EditText>(R.id.edit_plate_num).text.toString()
        // The checks run in a fixed order: phone empty, phone format, password, plate, agreement.
        // The first failure shows a toast, focuses its field (except for the agreement) and
        // returns before any dialog or request.
        if(TextUtils.isEmpty(edit_name)){
            showToast("请输入您的手机号码！")
            findViewById<EditText>(R.id.edit_name).requestFocus()
            return
        }
        if(!RegexUtils.checkMobile(edit_name)){
            showToast("请输入正确的手机号码！")
            findViewById<EditText>(R.id.edit_name).requestFocus()
            return
        }
        if(TextUtils.isEmpty(edit_pass)){
            showToast("请输入密码！")
            findViewById<EditText>(R.id.edit_pass).requestFocus()
            return
        }
        if(TextUtils.isEmpty(edit_plate)){
            showToast("请输入车牌号！")
            findViewById<EditText>(R.id.edit_plate_num).requestFocus()
            return
        }
        val check = findViewById<AppCompatCheckBox>(R.id.cb_agreement)
        if(!check.isChecked){
            showToast("请阅读并同意用户协议和隐私政策")
            return
        }
        // The dialog is shown only after every check passes; loginSuccess or loginFailure
        // dismisses it.
        showProgressDialog("登录中...")
        mPresenter.login(edit_name,edit_pass,edit_plate)
    }

    override fun loginSuccess(user: User) {
        showToast("登录成功！")
        // With saveToDisk true, the stored state is cleared and the user is written back with the
        // password blanked.
        mLoginManager?.saveUser(user,true)


        dismissProgressDialog()
        val intent = Intent(mContext, MainActivity::class.java)
        // This activity is not finished, so it stays on the back stack beneath MainActivity.
        startActivity(intent)
        dismissProgressDialog()
    }

    override fun loginFailure() {
        dismissProgressDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {

        // A null view matches no branch, so nothing happens.
        when(v?.id){
            R.id.action_close -> {
                finish()
            }
            R.id.button_login ->{
                onBeforeLogin()
            }
            R.id.user_aggrement ->{
                val intent = Intent(mContext, WebActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_login
    }
}
