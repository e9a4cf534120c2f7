package uts.sdk.modules.shmilyUsbSerial

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * One attached USB device; productName may be null.
 */
class IDeviceItem(
    @JsonNotNull
    var deviceName: String,
    @JsonNotNull
    var deviceId: Number,
    @JsonNotNull
    var vendorId: Number,
    @JsonNotNull
    var productId: Number,

    var productName: String? = null, // 产品名称
) : UTSObject()
