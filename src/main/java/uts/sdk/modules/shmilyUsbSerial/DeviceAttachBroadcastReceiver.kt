/*
 * Handles the system broadcasts for a USB device being plugged in or pulled out, and hands true
 * (attached) or false (detached) to UsbSerial's attach callback, when one is set.
 */
package uts.sdk.modules.shmilyUsbSerial

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager

/**
 * 接收USB设备拔插的广播
 *
 * @constructor
 */
class DeviceAttachBroadcastReceiver(private var outerSerial: UsbSerial):BroadcastReceiver() {
	override fun onReceive(_context: Context, intent: Intent): Unit {
		var callback = outerSerial.globalUsbAttachCallback
		if (callback != null) {
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED == intent.getAction()) { // 插入
				callback(true)
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED == intent.getAction()) { // 拔出
				callback(false)
			}
		}
	}
}
