/*
 * Converts the search SDK's LatLonPoints to map LatLngs, one point or a whole list, copying
 * latitude and longitude; a null point gives null.
 */
package com.example.haixing_driver.map

import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint

/** Between the search SDK's points and the map's. */
object AMapUtil {
    fun convertToLatLng(point: LatLonPoint?): LatLng? =
        point?.let { LatLng(it.latitude, it.longitude) }

    fun convertArrList(points: List<LatLonPoint>): ArrayList<LatLng> =
        points.mapTo(ArrayList()) { LatLng(it.latitude, it.longitude) }
}
