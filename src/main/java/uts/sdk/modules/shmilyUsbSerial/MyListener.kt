/*
 * Passes bytes read from the USB serial port to UsbSerial's shared message callback, and sends
 * read errors to UsbSerial's single error handler. The I/O manager calls both methods off the main
 * thread, so the message callback is posted to the "main" dispatcher. The callback and dataType
 * are read fresh on each chunk.
 */
package uts.sdk.modules.shmilyUsbSerial

import com.hoho.android.usbserial.util.HexDump
import com.hoho.android.usbserial.util.SerialInputOutputManager

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

/**
 * 实现SerialInputOutputManager.Listener的"监听器我的" ， 接收监听数据，还有异常监听
 * @property outerSerial UsbSerial 自定义串行类
 * @constructor
 */
class MyListener(private var outerSerial: UsbSerial):SerialInputOutputManager.Listener {
	//实现 在SerialInputOutputManager 写入流里有监听此接口，调用这里的Listener
	//在此处实现数据接收的监听处理 ，原样返回
	override fun onNewData(data: ByteArray): Unit {
		val globalMsgCallback = outerSerial.globalMsgCallback
		val dataType = outerSerial.dataType
		// Every chunk is hex-encoded first. Any dataType other than "HEX" then turns that hex
		// back into an ASCII string.
		val hex = HexDump.toHexString(data) //接收到的数据，转成hex字符串
		if (globalMsgCallback != null) {
			if (dataType == "HEX") { //hex
				UTSAndroid.getDispatcher("main").async {
					globalMsgCallback(hex)
				}
			} else {
				//ascii,把hex转换成 ascii字符串
				val asciiStr = UsbSerial.hexToAscii(hex)
				UTSAndroid.getDispatcher("main").async {
					globalMsgCallback(asciiStr)
				}
			}
		}
	}
	
	//以下是实现 onRunError
	override fun onRunError(e: Exception): Unit {
		console.log(e)
		// A missing message becomes "unknown", so the handler always gets a string.
		val msg = e.message ?: "unknown"
		outerSerial.handleIoRunError(msg) //把错误信息，交给外面处理，统一在一处处理错误
	}
}
