/*
 * Pairs the account login screen with its presenter: login takes phone, password and plate number,
 * and the view has loginSuccess with a User and loginFailure.
 */
package cn.com.syrabex.tripbus.ui.login

import com.example.haixing_driver.bean.User

interface AccountLoginContract {

    interface View {
        fun setPresenter(presenter: Presenter)
        fun showToast(message: String)
        fun onBeforeLogin()
        fun loginSuccess(user: User)
        fun loginFailure()
    }

    interface Presenter {
        fun start()
        fun login(phone: String, pass: String, plate_num: String)
        fun loginCard(user: User)
    }
}
