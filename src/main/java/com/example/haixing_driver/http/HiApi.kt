/*
 * Each read of instance builds a new HiApi typed on HiService, with one fixed base address.
 */
package com.example.haixing_driver.http

import cn.com.syrabex.common.api.Api

class HiApi private constructor() : Api<HiService>("https://bus-api.example/GGCX/") {
    companion object {
        val instance: HiApi
            get() = HiApi()
    }
}
