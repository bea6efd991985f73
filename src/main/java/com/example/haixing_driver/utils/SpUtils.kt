/*
 * Puts values through PreferencesUtils with the application context, so holding the wrapper keeps
 * no activity alive; each getInstance call makes a new wrapper.
 */
package com.example.haixing_driver.utils

import android.content.Context

import cn.com.syrabex.common.utils.PreferencesUtils

/** The app's stored values, kept through PreferencesUtils. */
class SpUtils private constructor(private val context: Context) {

    fun put(key: String, value: Any) {
        PreferencesUtils.put(context, key, value)
    }

    companion object {
        fun getInstance(context: Context) = SpUtils(context.applicationContext)
    }
}
