package uts.sdk.modules.shmilyUsbSerial

import io.dcloud.uts.UTSJSONObject

class IReadOptionsJSONObject() : UTSJSONObject() {

    /**
     * Reading dataType before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var dataType: String

    var bufferSize: Number? = null
}
