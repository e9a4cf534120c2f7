package uts.sdk.modules.shmilyUsbSerial

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * All connection fields must be non-null in JSON.
 */
class IConnectOptions(
    @JsonNotNull
    var vendorId: Number,
    @JsonNotNull
    var productId: Number,
    @JsonNotNull
    var baudRate: Number, // 波特率
    @JsonNotNull
    var dataBits: Number, // 数据位
    @JsonNotNull
    var stopBits: Number, // 停止位
    @JsonNotNull
    var parity: Number, // 校验位
) : UTSObject()
