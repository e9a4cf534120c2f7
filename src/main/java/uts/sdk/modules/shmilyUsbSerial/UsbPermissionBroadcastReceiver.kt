/*
 * Handles the system broadcast that carries the user's answer to a USB permission request. On a
 * grant with a device present, it reopens the port using the port and options that UsbSerial saved
 * before asking. A denial, a missing device or a thrown exception reports failure through the
 * connect callback with code 1. Every handled broadcast ends by unregistering the receiver held in
 * UsbSerial.
 */
package uts.sdk.modules.shmilyUsbSerial

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.widget.Toast

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

// USB权限申请结果的广播动作
const val ACTION_USB_PERMISSION = "uts.sdk.modules.shmilyUsbSerial.USB_PERMISSION"

/**
 * 接收用户点击 同意或取消 授权的情况
 *
 * @constructor
 */
class UsbPermissionBroadcastReceiver(private var outerSerial: UsbSerial):BroadcastReceiver() {
	override fun onReceive(_context: Context, intent: Intent): Unit {
		if (ACTION_USB_PERMISSION == intent.getAction()) { // 收到USB授权结果的广播
			try {
				// The device comes from the broadcast extras and may be null. Only its presence is
				// checked; the reopened port comes from UsbSerial.
				val theDevice = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE) //获取USB设备信息
				//EXTRA_PERMISSION_GRANTED 判断用户是否同意了权限
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					// 同意
					if (theDevice != null) { //设备信息不为空
						// If no connect options were saved, a grant does nothing and no callback
						// runs.
						if (outerSerial.deviceConnectOptions != null) { //且连接参数不为空
							val devicePort = outerSerial.devicePort
							val deviceConnectOptions = outerSerial.deviceConnectOptions!!
							outerSerial.openUsbDevice(devicePort, deviceConnectOptions)
						}
					} else {
						val callback = outerSerial.globalConnectCallback
						if (callback != null) {
							callback(IOperData(null, false, "获取USB权限失败", 1, null))
						}
						Toast.makeText(UTSAndroid.appContext, "获取USB权限失败", Toast.LENGTH_LONG).show()
					}
				} else {
					// 拒绝
					val callback = outerSerial.globalConnectCallback
					if (callback != null) {
						callback(IOperData(null, false, "USB权限被拒绝，请重新授权", 1, null))
					}
					Toast.makeText(UTSAndroid.appContext, "USB权限被拒绝", Toast.LENGTH_LONG).show()
				}
			} catch (e: Exception) {
				console.log(e)
				val callback = outerSerial.globalConnectCallback
				if (callback != null) {
					callback(IOperData(null, false, "打开串口失败：" + (e.message ?: "未知异常"), 1, null))
				}
			} finally { //最后，需要从系统Activity中注销广播，不然活动都结束了，还在广播ACTION_USB_PERMISSION
				// Unregistering has its own try, so a failure here, such as a null activity from
				// the !!, is only logged and never reaches the callback.
				try {
					//注销广播
					val activity: Activity = UTSAndroid.getUniActivity()!!
					activity.unregisterReceiver(outerSerial.usbPermissionReceiver)
				} catch (e: Exception) {
					console.log(e)
				}
			}
		}
	}
}
