/*
 * Sends the login request through the shared HiApi service and turns the reply into view calls.
 * Constructing it registers it with the view via setPresenter. A successful body is parsed as JSON
 * into a User and passed through loginCard to the view's loginSuccess. An error shows its message
 * if there is one, then calls loginFailure.
 */
package cn.com.syrabex.tripbus.ui.login

import cn.com.syrabex.common.utils.JsonUtils

import com.example.haixing_driver.bean.User
import com.example.haixing_driver.http.HICallback
import com.example.haixing_driver.http.HiApi

import retrofit2.Call

class AccountLoginPresenter(view: AccountLoginContract.View) : AccountLoginContract.Presenter {

    private val mView: AccountLoginContract.View = view

    private val mService = HiApi.instance.apiService

    init {
        mView.setPresenter(this)
    }

    override fun start() {

    }
    override fun loginCard(user: User) {
        mView.loginSuccess(user)
    }
    override fun login(phone: String, pass: String, plate_num: String) {

        mService
            .login(phone, pass, plate_num)
            .enqueue(object : HICallback(){

                override fun onSuccess(
                    call: Call<String>,
                    data: String
                ) {
                    val user: User = JsonUtils.parse(data, User::class.java)
                    // loginCard only forwards, so the view receives the parsed User unchanged.
                    loginCard(user)
                }

                // The toast appears only when a message exists, but loginFailure is always called
                // so the view can dismiss its progress dialog.
                override fun onError(call: Call<String>, code: Int, msg : String?) {
                    if(msg != null) {
                        mView.showToast(msg)
                    }
                    mView.loginFailure()
                }
            })

    }

}
