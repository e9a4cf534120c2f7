/*
 * JSON-object form of the exact-read arguments, which readExactByJs copies into IReadExactOptions.
 */
package uts.sdk.modules.shmilyUsbSerial

import io.dcloud.uts.UTSJSONObject

class IReadExactOptionsJSONObject() : UTSJSONObject() {

    lateinit var length: Number

    lateinit var dataType: String

    var timeout: Number? = null
}
