package uts.sdk.modules.shmilyUsbSerial

import android.app.Activity
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Plays the host: starts an Activity, hands it to UTSAndroid, attaches one USB serial device and
 * calls UsbSerialByJs as a page's script would, printing each call and its result.
 * Run with: mvn -B -q test -Dtest=UsbSerialExample
 */
@RunWith(RobolectricTestRunner::class)
class UsbSerialExample {

    private fun show(value: Any?): String = when (value) {
        is IOperData -> "{data: ${show(value.data)}, status: ${value.status}, msg: ${value.msg}, code: ${value.code}, err: ${value.err}}"
        is IDeviceItem -> "{deviceName: ${value.deviceName}, deviceId: ${value.deviceId}, vendorId: ${value.vendorId}, productId: ${value.productId}, productName: ${value.productName}}"
        is List<*> -> value.joinToString(", ", "[", "]") { show(it) }
        is String -> "\"" + value.replace("\r", "\\r").replace("\n", "\\n") + "\""
        else -> value.toString()
    }

    /** A page's function, as the host hands it in. */
    private fun pageFunction(name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?) {
            println("  $name callback <- ${show(args[0])}")
        }
    }

    private fun call(name: String, block: () -> Any?) {
        println("$name")
        val result = block()
        if (result != Unit) println("  returns ${show(result)}")
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        val usbManager = activity.getSystemService(UsbManager::class.java)!!
        val device = attachSerialDevice(usbManager, "/dev/bus/usb/001/002", 0x1A86, 0x7523, "USB Serial", false)
        val usb = UsbSerialByJs()

        call("getDeviceListByJs()") { usb.getDeviceListByJs() }
        call("registerUsbAttachByJs(callback)") { usb.registerUsbAttachByJs(pageFunction("attach")) }
        call("system broadcast USB_DEVICE_ATTACHED") { activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)) }

        val options = IConnectOptionsJSONObject().apply {
            vendorId = 0x1A86; productId = 0x7523; baudRate = 115200; dataBits = 8; stopBits = 1; parity = 0
        }
        call("connectByJs({vendorId: 0x1A86, productId: 0x7523, baudRate: 115200, dataBits: 8, stopBits: 1, parity: 0}, callback)") {
            usb.connectByJs(options, pageFunction("connect"))
        }
        call("user grants USB permission (system broadcast)") {
            usbManager.grantPermission(device)
            activity.sendBroadcast(Intent(ACTION_USB_PERMISSION)
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        }
        call("isConnectByJs()") { usb.isConnectByJs() }

        call("subscribeByJs({dataType: \"ASCII\"}, callback)") {
            usb.subscribeByJs(IReadOptionsJSONObject().apply { dataType = "ASCII" }, pageFunction("subscribe"))
        }
        call("sendBytesByJs(\"hello\")") { usb.sendBytesByJs("hello") }
        call("unsubscribeByJs()") { usb.unsubscribeByJs() }

        call("sendHexByJs(\"DE AD BE EF\")") { usb.sendHexByJs("DE AD BE EF") }
        call("readExactByJs({length: 4, dataType: \"HEX\", timeout: 1000})") {
            usb.readExactByJs(IReadExactOptionsJSONObject().apply { length = 4; dataType = "HEX"; timeout = 1000 })
        }
        call("sendBytesByJs(\"ping\")") { usb.sendBytesByJs("ping") }
        call("readByJs(\"ASCII\")") { usb.readByJs("ASCII") }

        call("setDTRByJs(true)") { usb.setDTRByJs(true) }
        call("getDSRByJs()") { usb.getDSRByJs() }
        call("setRTSByJs(false)") { usb.setRTSByJs(false) }
        call("getCTSByJs()") { usb.getCTSByJs() }
        call("getMaxPacketSizeByJs()") { usb.getMaxPacketSizeByJs() }

        call("disconnectByJs(callback)") { usb.disconnectByJs(pageFunction("disconnect")) }
        call("isConnectByJs()") { usb.isConnectByJs() }
        usb.unregisterUsbAttachByJs()
    }
}
