/*
 * Holds one app version record and passes it between Android components as a Parcelable;
 * writeToParcel and the Parcel constructor, reached through CREATOR, must keep the same field
 * order.
 */
package com.example.haixing_driver.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 应用版本信息类，需要实现Parcelable
 */
data class VersionInfo(
    var versionCode: Int,
    var versionName: String,
    var versionDesc: String,
    var versionUrl: String,
    var isMustUpgrade: Char
) :
    Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly; a null string fails at the !! check.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readByte().toChar()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(versionCode)
        dest.writeString(versionName)
        dest.writeString(versionDesc)
        dest.writeString(versionUrl)
        // Only the low byte of the Char's code is stored, so codes above 255 don't survive the
        // round trip.
        dest.writeByte(isMustUpgrade.code.toByte())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionInfo> = object : Parcelable.Creator<VersionInfo> {
            override fun createFromParcel(source: Parcel): VersionInfo = VersionInfo(source)
            override fun newArray(size: Int): Array<VersionInfo?> = arrayOfNulls(size)
        }
    }
}
