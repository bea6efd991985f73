/*
 * Compares the installed versionCode with the one the server reports for this app type, through
 * HiApi and HICallback. A newer code opens an AlertDialog whose button hands the version URL to an
 * ACTION_VIEW intent. Every other outcome, errors included, calls unNeedUpdate on the listener, so
 * the listener must be set before checkUpdate to hear it.
 */
package com.example.haixing_driver.manager.upgrade

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

import cn.com.syrabex.common.utils.JsonUtils

import com.example.haixing_driver.bean.VersionInfo
import com.example.haixing_driver.http.HICallback
import com.example.haixing_driver.http.HiApi

import retrofit2.Call

/**
 * Asks the server for the newest version of the app. A newer one is offered; a required one
 * can't be dismissed. Otherwise the listener hears that no update is needed.
 */
class CheckUpdateManager(private val context: Context, showToast: Boolean) {

    interface OnCheckUpdateManagerListener {
        fun unNeedUpdate()
    }

    private var listener: OnCheckUpdateManagerListener? = null

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setUpdateListner(listener: OnCheckUpdateManagerListener) {
        this.listener = listener
    }

    fun checkUpdate() {
        // With 12 installed, a server code of 13 shows the dialog, while 12 or lower counts as no
        // update.
        val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        HiApi.instance.apiService.getVersionInfo(versionCode, ORG_ID, APP_TYPE).enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                // Empty data parses to null, which also counts as no update.
                val info = JsonUtils.parse(data, VersionInfo::class.java)
                if (info != null && info.versionCode > versionCode) {
                    showUpdateDialog(info)
                } else {
                    listener?.unNeedUpdate()
                }
            }

            // Failures of any kind are treated like no update, so the listener still hears back.
            override fun onError(call: Call<String>, code: Int, msg: String?) {
                listener?.unNeedUpdate()
            }
        })
    }

    private fun showUpdateDialog(info: VersionInfo) {
        // Only the character '1' marks a required update. The dialog then can't be cancelled and
        // gets no later button, so updating is the only choice.
        val must = info.isMustUpgrade == '1'
        val builder = AlertDialog.Builder(context)
            .setTitle("发现新版本 ${info.versionName}")
            .setMessage(info.versionDesc)
            .setCancelable(!must)
            .setPositiveButton("立即更新") { _, _ ->
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.versionUrl)))
            }
        // The later button is added only for an optional update; its null listener just lets the
        // dialog close.
        if (!must) builder.setNegativeButton("以后再说", null)
        builder.show()
    }

    companion object {
        const val ORG_ID = ""
        /** The driver's app, as the server tells its apps apart. */
        const val APP_TYPE = "2"
    }
}
