/*
 * Holds the logged-in driver in one process-wide instance, backed by a private SharedPreferences
 * file where the user is stored as JSON under a single key. getUser re-reads that JSON on each
 * call and falls back to the in-memory user when nothing parses. isLogin() counts the driver as
 * logged in only when that user has a non-empty busId. saveUser(user, saveToDisk) first wipes the
 * stored state, then either persists the user or keeps it only in memory.
 */
package cn.com.syrabex.tripbus.manager

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import cn.com.syrabex.common.utils.JsonUtils

import com.example.haixing_driver.bean.User
import com.google.gson.Gson

class LoginManager private constructor(context: Context) {

    val mPreferences: SharedPreferences = context.getSharedPreferences(spfName,Context.MODE_PRIVATE)


    companion object {
        private const val spfName = "user_spf"

        @Volatile
        private var instance: LoginManager? = null

        // Uses double-checked locking on the @Volatile field. It stores the application context,
        // so the singleton never keeps the caller's Activity.
        fun getInstance(context: Context): LoginManager {
            if (null == instance) {
                synchronized(LoginManager::class.java) {
                    if (null == instance) {
                        instance =
                            LoginManager(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    private var mUser: User? = null

    /**
     * isLogin() does not read this field; it checks mUser's busId instead.
     */
    private var isLogin = false


    fun getUser(): User? {
        return getCurrentUser(User::class.java)
    }

    private fun getCurrentUser(clazz: Class<User>): User? {
        // A user kept only in memory (saveUser with saveToDisk false) stays while nothing is stored.
        mUser = JsonUtils.parse(
            mPreferences.getString(spfName, ""),
            clazz
        ) ?: mUser
        return mUser
    }
    fun isLogin(): Boolean {
        mUser = getUser()
        return mUser != null && !TextUtils.isEmpty(mUser!!.busId)
    }

    fun saveUser(user: User) {
        user.isLogin = true
        val editor = mPreferences.edit()

        val gson = Gson()
        // The password is left out of what is stored, so it never stays on the device in plain
        // text.
        editor.putString(spfName, gson.toJson(user.copy(ownerPassword = "").also { it.id = user.id })).commit()

        this.mUser = user
        this.isLogin = user.isLogin

    }

    fun saveUser(user: User, saveToDisk: Boolean) {

        // clearLoginState clears the whole preferences file, so even the memory-only path removes
        // any previously stored user.
        clearLoginState()
        if (saveToDisk) {
            saveUser(user)
        } else {
            user.isLogin = true
            mUser = user
            isLogin = user.isLogin
        }
    }

    fun clearLoginState() {
        val editor = mPreferences.edit()
        // commit() writes synchronously, so a following getUser already sees the cleared file.
        editor.clear().commit()
        mUser = null
        isLogin = false
    }

}
