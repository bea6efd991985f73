package com.example.haixing_driver.application

import android.app.Application
import android.content.Context

import cn.com.syrabex.common.utils.PreferencesUtils

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        /** 0 until StartActivity runs: activities then hand over to MainActivity (BaseActivity). */
        @JvmField
        var APP_STATUS = 0

        private lateinit var context: Context

        fun getContext(): Context = context

        /** Keeps an app-wide value in the preferences. */
        fun set(key: String, value: Any) {
            PreferencesUtils.put(context, key, value)
        }
    }
}
