/*
 * Carries an exact-read request: required length and data type, optional timeout.
 */
package uts.sdk.modules.shmilyUsbSerial

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

class IReadExactOptions(
    @JsonNotNull
    var length: Number,
    @JsonNotNull
    var dataType: String,

    var timeout: Number? = null, // 可选超时
) : UTSObject()
