package uts.sdk.modules.shmilyUsbSerial

import io.dcloud.uts.UTSJSONObject

class IConnectOptionsJSONObject() : UTSJSONObject() {

    /**
     * Reading any field before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var vendorId: Number

    lateinit var productId: Number

    lateinit var baudRate: Number

    lateinit var dataBits: Number

    lateinit var stopBits: Number

    lateinit var parity: Number
}
