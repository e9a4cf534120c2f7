package uts.sdk.modules.shmilyUsbSerial

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Result of an operation: status and msg are always set; code and err may be omitted.
 */
class IOperData(
    var data: Any?,
    @JsonNotNull
    var status: Boolean, // 是否成功
    @JsonNotNull
    var msg: String,

    var code: Number? = null, // 错误码
    var err: Any? = null, // 错误信息
) : UTSObject()
