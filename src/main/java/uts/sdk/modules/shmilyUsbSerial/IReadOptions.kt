package uts.sdk.modules.shmilyUsbSerial

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * dataType must be non-null in JSON; bufferSize may be omitted.
 */
class IReadOptions(
    @JsonNotNull
    var dataType: String,

    var bufferSize: Number? = null, // 可选分包接收长度
) : UTSObject()
