package com.example.haixing_driver.bean

import com.amap.api.services.core.LatLonPoint

/** A station on the map: its place and its name. */
class MapBean {
    var latLonPoint: LatLonPoint? = null
    var title: String? = null
}
