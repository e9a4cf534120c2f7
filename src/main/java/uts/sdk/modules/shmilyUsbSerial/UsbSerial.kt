/*
 * Wraps a USB-serial driver library in one stateful object that finds a port by vendor and product
 * id, opens it and exchanges data with it. connect either opens the port at once or registers
 * usbPermissionReceiver and asks the system for permission; in both cases the outcome is reported
 * through globalConnectCallback. Once mSerialPort is set, data can be read on demand (read,
 * readExact), streamed by a SerialInputOutputManager that subscribe starts, or written with
 * sendBytes and sendHex. The port, connection, IO manager, options and callbacks are instance
 * fields shared by all methods. disconnect stops the IO manager before closing the connection and
 * the port.
 */
package uts.sdk.modules.shmilyUsbSerial

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.os.Build
import android.widget.Toast

import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber
import com.hoho.android.usbserial.util.HexDump
import com.hoho.android.usbserial.util.SerialInputOutputManager

import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console
import io.dcloud.uts._uO
import io.dcloud.uts.numberEquals
import io.dcloud.uts.compareTo
import io.dcloud.uts.plus
import io.dcloud.uts.substring
import io.dcloud.uts.toUpperCase
import io.dcloud.uts.and
import io.dcloud.uts.ushr

import java.nio.charset.Charset

/**
 * USB串口工具类
 */
open class UsbSerial {

    // 相关变量
    // --------------------------------------------
    private var mSerialPort: UsbSerialPort? = null
    /**
     * Non-null only between startTask and stopTask. While it is set, startTask returns early, so a
     * repeated subscribe keeps the running manager and its original buffer size.
     */
    private var mUsbIoManager: SerialInputOutputManager? = null
    /**
     * Assigned only in the constructor, and only when an application context is available.
     */
    private var mUsbManager: UsbManager? = null
    var mUsbConnection: UsbDeviceConnection? = null
    /**
     * "HEX" selects spaced uppercase hex output; any other value decodes the bytes as ISO-8859-1.
     * read, readExact and subscribe each overwrite it with the format passed to them.
     */
    var dataType: String = "ASCII"
    /**
     * Chosen by subscribe and applied only when startTask creates a new IO manager.
     */
    var mReadBufferSize: Number = 0
    /**
     * Stored by connect together with deviceConnectOptions as soon as a matching port is found,
     * whether or not permission is already granted.
     */
    var devicePort: UsbSerialPort? = null
    var deviceConnectOptions: IConnectOptions? = null  // 设备连接配置（用于权限申请回调）
    /**
     * stopTask clears this, so after unsubscribe, disconnect or a read error nothing is delivered
     * until subscribe stores a new callback.
     */
    var globalMsgCallback: ((bytes: String) -> Unit)? = null  // 全局消息回调
    var globalUsbAttachCallback: ((data: Boolean) -> Unit)? = null  // 全局设备拔插回调
    /**
     * openUsbDevice reports through this field, so a result reaches whichever callback the most
     * recent connect stored.
     */
    var globalConnectCallback: ((data: IOperData) -> Unit)? = null  // 全局打开回调
    var globalCloseCallback: ((res: IOperData) -> Unit)? = null  // 全局关闭回调

    // 权限广播监听器：用于接收USB权限申请结果
    var usbPermissionReceiver: UsbPermissionBroadcastReceiver = UsbPermissionBroadcastReceiver(this)
    // 拔插广播监听器：用于接收USB设备拔插事件
    var deviceAttachReceiver: DeviceAttachBroadcastReceiver = DeviceAttachBroadcastReceiver(this)

    // --------------------------------------------

    /**
     * 构造函数（初始化UsbManager）
     */
    constructor() {
        // If no context is returned, mUsbManager stays null and getDeviceList returns an empty
        // array.
        val context = UTSAndroid.getAppContext()
        if (context != null) {
            mUsbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        }
    }

    /* 获取设备列表 */
    fun getDeviceList(): UTSArray<IDeviceItem> {
        if (this.mUsbManager != null) {
            // 获取所有插入的USB设备
            val deviceList = mUsbManager!!.deviceList
            val arr = UTSArray<IDeviceItem>()
            for ((_, device) in deviceList) {
                // Every attached USB device is listed, including ones no serial driver supports;
                // the map keys are ignored.
                arr.push(IDeviceItem(device.deviceName, device.deviceId, device.vendorId, device.productId, device.productName))
            }
            return arr
        }

        return UTSArray<IDeviceItem>()
    }

    /* 检查是否连接 */
    fun isConnect(): Boolean {
        if (this.mSerialPort != null) {
            // mSerialPort is assigned only after open and setParameters succeed, and disconnect
            // clears it, so this reflects a configured port.
            return mSerialPort!!.isOpen()
        }
        return false
    }

    /**
     * 检查USB权限并申请权限
     * @param port 串口设备
     */
    private fun checkAndRequestUsbPermission(port: UsbSerialPort) {
        // 构建权限申请的PendingIntent（广播动作为自定义常量）
        // Android 12+ requires a mutability flag. The system adds the device and the answer as
        // extras, so the intent must be mutable, and a mutable one must name this app's package.
        val flags = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
        val usbPermissionIntent = PendingIntent.getBroadcast(UTSAndroid.getAppContext(), 0, Intent(ACTION_USB_PERMISSION).setPackage(UTSAndroid.getAppContext()!!.packageName), flags)
        // The answer comes back as an ACTION_USB_PERMISSION broadcast. connect registers
        // usbPermissionReceiver before calling this so that the answer is not missed.
        this.mUsbManager!!.requestPermission(port.driver.getDevice(), usbPermissionIntent)
    }

    /**
     * 打开USB设备（权限已授予）
     * @param port 串口设备
     * @param options 设备连接配置
     */
    fun openUsbDevice(port: UsbSerialPort?, options: IConnectOptions) {
        if (port != null) {
            // 连接USB设备
            this.mUsbConnection = this.mUsbManager!!.openDevice(port.driver.getDevice())

            // On failure the port and connection are released and the exception is rethrown.
            // connect's catch turns it into a failed callback prefixed "未知异常", and mSerialPort
            // stays unset, so isConnect remains false.
            try {
                // 打开串口
                port.open(mUsbConnection)

                // 设置串口参数：波特率，数据位，停止位，校验位
                port.setParameters(options.baudRate.toInt(), options.dataBits.toInt(), options.stopBits.toInt(), options.parity.toInt())
            } catch (error: Exception) {
                // 打开失败：释放串口和USB连接，异常交给调用方回调
                if (port.isOpen()) port.close()
                this.mUsbConnection?.close()
                throw error
            }
            // 设置串口为全局对象
            mSerialPort = port
            // 设置打开回调
            val result: IOperData = IOperData(null, true, "设备打开成功")
            // mSerialPort is assigned before this call, so a callback that calls isConnect already
            // sees true.
            globalConnectCallback?.invoke(result)

        } else {
            // 设置打开回调
            val result: IOperData = IOperData(null, false, "未找到串口设备或没有驱动")
            globalConnectCallback?.invoke(result)
        }
    }

    /* 连接到串口 */
    fun connect(options: IConnectOptions, callback: ((data: IOperData) -> Unit)? = null) {
        // 全局保存连接回调
        globalConnectCallback = callback
        // An open port short-circuits the call and the new options are ignored, so calling again
        // with a different baud rate does not reconfigure the port.
        if (isConnect()) {
            // 设置打开回调
            val result: IOperData = IOperData(null, true, "设备已打开")
            globalConnectCallback?.invoke(result)
            return
        }

        // Returns the first port, in driver and port order, whose device ids match; every port of
        // a multi-port device shares those ids.
        val bestDevice = findSerialPort(options.vendorId, options.productId)
        if (bestDevice != null) {
            // 是否有设备和驱动
            if (this.mUsbManager != null) {
                try {
                    // 是否有USB权限
                    val hasPermission = this.mUsbManager!!.hasPermission(bestDevice.driver.getDevice())
                    deviceConnectOptions = options
                    devicePort = bestDevice
                    // With permission already granted the device opens synchronously; otherwise
                    // the result arrives later through the registered receiver.
                    if (!hasPermission) {
                        // 无权限：注册权限广播监听器
                        val filter = IntentFilter(ACTION_USB_PERMISSION)
                        if (Build.VERSION.SDK_INT >= 33) {
                            // 适配Android 13+的动态广播注册
                            UTSAndroid.getUniActivity()!!.registerReceiver(this.usbPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
                        } else {
                            UTSAndroid.getUniActivity()!!.registerReceiver(this.usbPermissionReceiver, filter)
                        }

                        // 发起权限申请
                        checkAndRequestUsbPermission(bestDevice)
                    } else {
                        // 有USB权限，打开USB设备
                        openUsbDevice(bestDevice, options)
                    }
                } catch (error: Exception) {
                    // 设置打开回调
                    val result: IOperData = IOperData(null, false, "未知异常:" + error.message)
                    globalConnectCallback?.invoke(result)
                }
                // Returns after either branch. Execution falls through to the "not found" failure
                // only when no port matched or mUsbManager is null.
                return
            }
        }
        // 设置打开回调
        val result: IOperData = IOperData(null, false, "未找到串口设备或没有驱动")
        globalConnectCallback?.invoke(result)
    }

    /* 查找串口设备 */
    private fun findSerialPort(vendorId: Number, productId: Number): UsbSerialPort? {
        val prober: UsbSerialProber = UsbSerialProber.getDefaultProber()

        // Only devices that the default prober has a driver for appear here, so a connected device
        // with unknown ids yields null.
        val drivers: List<UsbSerialDriver> = prober.findAllDrivers(mUsbManager)

        if (drivers.isEmpty()) {
            return null // 无可用设备
        }

        for (driver in drivers) {
            val ports: List<UsbSerialPort> = driver.ports
            for (port in ports) {
                // 获取底层UsbDevice，判断VID/PID是否匹配
                val device = port.driver.device
                // numberEquals compares the Int ids of the device with the Number parameters by
                // numeric value.
                if (numberEquals(device.vendorId, vendorId) && numberEquals(device.productId, productId)) {
                    // 找到目标设备的串口
                    return port
                }
            }
        }

        return null // 未找到匹配设备
    }

    /* 收发管理器启动 */
    private fun startTask() {
        if (mUsbIoManager != null) {
            return
        }
        // The buffer size must be set before start; mReadBufferSize comes from the bufferSize
        // passed to subscribe or from the packet size.
        mUsbIoManager = SerialInputOutputManager(mSerialPort, MyListener(this))
        this.mUsbIoManager!!.setReadBufferSize(mReadBufferSize.toInt())
        this.mUsbIoManager!!.start()
    }

    /* 收发管理器停止 */
    private fun stopTask() {
        // The listener is detached and the callback cleared before stop, so no data is delivered
        // while the manager shuts down.
        mUsbIoManager?.setListener(null)
        globalMsgCallback = null
        mUsbIoManager?.stop()
        mUsbIoManager = null
    }

    /* 单次读取（缓冲区大小为串口的最大包字节） */
    fun read(dataType: String): IOperData {
        // 未打开设备
        if (this.mSerialPort == null) {
            return IOperData(null, false, "设备未打开，请先打开设备")
        }
        try {
            this.dataType = dataType
            // 分配缓冲区
            val buffer: ByteArray = ByteArray(this.getMaxPacketSize().toInt())
            // 读取数据（超时2000毫秒）
            val numBytesRead: Int = mSerialPort!!.read(buffer, 2000)
            // For example, if the packet size is 64 and 10 bytes arrive, only those 10 bytes are
            // kept.
            val temp = buffer.copyOf(numBytesRead)
            var data: String = ""
            if (this.dataType == "HEX") {
                data = bytesToHex(temp)
            } else {
                // ISO-8859-1 maps each byte 0–255 to exactly one char, so no byte values are lost
                // in the string.
                data = temp.toString(Charset.forName("ISO8859-1"))
            }
            return IOperData(data, true, "读取成功")
        } catch ( error: Exception ) {
            return IOperData(null, false, "读取数据失败：" + error.message)
        }
    }

    /* 精准读取（可能调用多次串口读取，直到读满目标长度或超时） */
    fun readExact(options: IReadExactOptions): IOperData {
        // 未打开设备
        if (this.mSerialPort == null) {
            return IOperData(null, false, "设备未打开，请先打开设备")
        }
        // Any length that is not positive collapses to 0 and is rejected on the next line.
        val targetLength: Int = if (options.length > 0) options.length.toInt() else 0
        if (targetLength <= 0) {
            return IOperData(null, false, "目标读取长度必须大于0")
        }
        try {
            this.dataType = options.dataType
            // 单次读取的最小缓冲字节（至少64）
            val minChunkSize: Int = Math.max(getMaxPacketSize(), 64).toInt()
            // 超时时间（默认5000毫秒），读取不足目标长度直到超时则返回错误
            val optionTimeout = options.timeout
            // A missing, zero or negative timeout falls back to 5000 ms.
            val timeout: Number = if (optionTimeout != null && optionTimeout > 0) optionTimeout else 5000
            // 截止时间戳
            val deadline = (System.currentTimeMillis() + timeout.toInt())
            // 累加读入的目标缓冲区
            val collected: ByteArray = ByteArray(targetLength)
            // 已经读取的字节（累加）
            var totalRead = 0

            // Stops when the target is filled or the deadline passes; reads returning 0 bytes just
            // loop again.
            while (totalRead < targetLength && System.currentTimeMillis() < deadline) {
                // 本次缓冲区：剩余目标数量（上限4096），但不小于默认最大包字节数
                val chunkSize: Int = Math.max(minChunkSize, Math.min((targetLength - totalRead), 4096).toInt()).toInt()
                // Each read waits 80–400 ms. With 1000 ms left it waits 400 ms; with 30 ms left it
                // still waits 80 ms, so the last read can run past the deadline.
                val timeoutForEachRead: Int = Math.min(400, Math.max(80, deadline - System.currentTimeMillis())).toInt()
                val temp = ByteArray(chunkSize)
                val readoutSize: Int = mSerialPort!!.read(temp, timeoutForEachRead)
                // 不等0时，累加串口数据（超出目标长度的部分丢弃）
                if (readoutSize > 0) {
                    // For example, if 3 bytes are still needed and 64 arrive, only 3 are copied.
                    val copySize = minOf(readoutSize, targetLength - totalRead)
                    temp.copyInto(collected, totalRead, 0, copySize)
                    totalRead += copySize
                }
                // 为0时继续读取，直到超时
            }

            // copySize never lets totalRead exceed targetLength, so this holds only when the
            // buffer is exactly full.
            if (totalRead >= targetLength) {
                // 已收集完所有字节
                val readBuffer = collected.copyOf(targetLength)
                val data = when (this.dataType) {
                    "HEX" -> bytesToHex(readBuffer)
                    else -> readBuffer.toString(Charset.forName("ISO8859-1"))
                }
                return IOperData(data, true, "读取成功")
            }

            val partialBytes = if (totalRead > 0) {
                collected.copyOf(totalRead)
            } else {
                ByteArray(0)
            }
            // 已读取的部分数据始终以HEX返回
            val partialData = if (totalRead > 0) bytesToHex(partialBytes) else ""

            // For example, if 8 bytes were expected and 3 arrived, the result is a failure with
            // actualLength 3, expectedLength 8 and those 3 bytes as hex, whatever dataType is.
            return IOperData(_uO(
                "actualLength" to totalRead,
                "expectedLength" to targetLength,
                "partial" to partialData
            ), false, "读取超时，期望 $targetLength 字节，实际 $totalRead 字节")
        } catch ( error: Exception ) {
            return IOperData(null, false, "读取数据失败：" + error.message)
        }
    }

    /**
     * Failures are shown as a Toast and nothing is returned, so callers cannot detect a failed
     * send.
     */
    fun sendBytes(str: String) {
        if (!this.isConnect()) {
            Toast.makeText(UTSAndroid.getUniActivity(), "设备未打开", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            var data: String = str
            // 检测是否有换行符，没有则追加\r\n
            if (!data.contains("\n") && !data.contains("\r")) {
                // A CR or LF anywhere in the string suppresses the suffix. "AT" becomes "AT\r\n",
                // while "A\nB" is sent unchanged.
                data += "\r\n"
            }
            // 转换为字节数组并发送
            mSerialPort!!.write(data.toByteArray(), 2000)
        } catch ( e: Exception ) {
            console.log(e)
            Toast.makeText(UTSAndroid.getUniActivity(), "发送数据失败：" + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The parsed bytes are written as given; no line ending is appended, unlike sendBytes.
     */
    fun sendHex(str: String) {
        if (!this.isConnect()) {
            Toast.makeText(UTSAndroid.getUniActivity(), "设备未打开", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            val data = HexDump.hexStringToByteArray(str)
            mSerialPort!!.write(data, 2000)
        } catch ( e: Exception ) {
            console.log(e)
            Toast.makeText(UTSAndroid.getUniActivity(), "发送数据失败：" + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /* 获取串口允许的单次能读取的最大字节 */
    fun getMaxPacketSize(): Number {
        // -1 signals no open port. readExact then uses max(-1, 64) = 64 as its chunk floor.
        if (!this.isConnect()) {
            Toast.makeText(UTSAndroid.getAppContext(), "设备未打开", Toast.LENGTH_LONG).show()
            return -1
        }
        // 获取读端点的最大包大小
        if (mSerialPort != null) {
            return mSerialPort!!.getReadEndpoint().getMaxPacketSize()
        }
        return -1
    }

    /* 订阅串口数据 */
    fun subscribe(options: IReadOptions, callback: (bytes: String) -> Unit): IOperData {
        if (this.mSerialPort == null) {
            return IOperData(null, false, "设备未打开，请先打开设备")
        }

        // 判断是否确认返回数据格式,分包接收长度
        val bufferSize = options.bufferSize
        this.dataType = options.dataType
        // A positive bufferSize overrides the endpoint packet size as the read buffer size for the
        // IO manager.
        if (bufferSize != null && bufferSize > 0) {
            // 自定义接收包长度
            this.mReadBufferSize = bufferSize
        } else {
            // 自动获取接收包长度
            this.mReadBufferSize = this.getMaxPacketSize()
        }
        // 设置全局串口数据监听回调
        this.globalMsgCallback = callback
        try {
            // 启动串口热数据接收
            this.startTask()
            // If a manager is already running, the new callback and dataType take effect but the
            // new buffer size does not.
            return IOperData(null, true, "订阅成功")
        } catch ( error: Throwable ) {
            return IOperData(null, false, "订阅失败：" + error.message)
        }
    }

    /* 取消订阅 */
    fun unsubscribe() {
        this.stopTask()
    }

    /* 读取异常统一处理（读取线程已结束，停止收发管理器并提示） */
    fun handleIoRunError(msg: String) {
        // The manager is stopped first, so no further data is delivered. The Toast is posted to
        // the main dispatcher because the reading thread has ended and this code is not assumed to
        // run on the main thread.
        this.stopTask()
        UTSAndroid.getDispatcher("main").async {
            Toast.makeText(UTSAndroid.getAppContext(), "读取数据失败：" + msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * 注册USB设备状态监听（插拔监听）
     * 方法说明：
     * 1. 初始化监听回调与广播意图过滤规则
     * 2. Android 13+ 使用RECEIVER_NOT_EXPORTED注册广播
     */
    fun registerUsbAttach(callback: (data: Boolean) -> Unit) {
        // 全局保存拔插回调
        this.globalUsbAttachCallback = callback

        // 配置USB设备插拔事件过滤意图
        val filter: IntentFilter = IntentFilter()
        // Both actions go to the same receiver; the receiver's handling is not part of this class.
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)

        // 兼容Android不同版本的广播注册方式
        if (Build.VERSION.SDK_INT >= 33) {
            // 适配Android 13+的动态广播注册
            UTSAndroid.getUniActivity()!!.registerReceiver(this.deviceAttachReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            UTSAndroid.getUniActivity()!!.registerReceiver(this.deviceAttachReceiver, filter)
        }
    }

    /* 取消注册 */
    fun unregisterUsbAttach() {
        // This only checks that registerUsbAttach ran once; the callback is not cleared
        // afterwards. Unregistering again throws, and the exception is caught and logged.
        if (this.globalUsbAttachCallback == null) {
            return
        }
        try {
            // 取消usb广播监听
            UTSAndroid.getUniActivity()!!.unregisterReceiver(this.deviceAttachReceiver)
        } catch ( error: Exception ) {
            console.log(error)
        }
    }

    fun disconnect(callback: ((res: IOperData) -> Unit)?) {
        this.globalCloseCallback = callback;
        // With no port open, the call still reports success.
        if (this.mSerialPort == null) {
            // 设置关闭回调
            val result: IOperData = IOperData(null, true, "设备关闭成功")
            globalCloseCallback?.invoke(result)
        } else {
            try {
                // 关闭资源释放（先停止读取线程，它不会在已关闭的串口上读取）
                this.stopTask()
                // 关闭USB连接
                if (this.mUsbConnection != null) {
                    // If any close step throws, mSerialPort is left set and the failure is
                    // reported through the close callback.
                    this.mUsbConnection!!.close()
                }
                // 串口资源释放
                this.mSerialPort!!.close()
                this.mSerialPort = null
                // 设置关闭回调
                val result: IOperData = IOperData(null, true, "设备关闭成功")
                globalCloseCallback?.invoke(result)
            } catch ( error: Exception ) {
                console.log(error)
                // 设置关闭回调
                val result: IOperData = IOperData(null, false, "设备关闭失败")
                globalCloseCallback?.invoke(result)
            }
        }
    }

    /**
     * 设置DTR（数据终端就绪）信号的逻辑电平
     * @param value 期望的逻辑电平，true为逻辑高电平，false为逻辑低电平
     * @return 逻辑电平设置是否成功
     */
    fun setDTR(value: Boolean): Boolean {
        // Returns false both when no port is open and when the driver throws; the two cases are
        // not distinguished.
        if (this.isConnect()) {
            try {
                this.mSerialPort!!.setDTR(value)
                return true
            } catch ( error: Exception ) {
                console.log(error)
                return false
            }
        }
        return false
    }

    /**
     * 获取当前DSR（数据装置就绪）信号的逻辑电平
     * @return 当前DSR信号的逻辑电平（`true`为逻辑高，`false`为逻辑低）
     */
    fun getDSR(): Boolean {
        if (this.isConnect()) {
            try {
                return this.mSerialPort!!.getDSR()
            } catch ( error: Exception ) {
                console.log(error)
                return false
            }
        }
        return false
    }

    /**
     * 设置RTS（请求发送）信号的逻辑电平
     * @param value 期望的逻辑电平，true为逻辑高，false为逻辑低
     * @return 逻辑电平设置是否成功
     */
    fun setRTS(value: Boolean): Boolean {
        if (this.isConnect()) {
            try {
                this.mSerialPort!!.setRTS(value)
                return true
            } catch ( error: Exception ) {
                console.log(error)
                return false
            }
        }
        return false
    }

    /**
     * 获取CTS（清除发送）信号的逻辑电平
     * @return CTS信号的逻辑电平，true为逻辑高电平，false为逻辑低电平
     */
    fun getCTS(): Boolean {
        if (this.isConnect()) {
            try {
                return this.mSerialPort!!.getCTS()
            } catch (e: Exception) {
                console.log(e)
                return false
            }
        }
        return false
    }

    companion object {
        /**
         * 16进制字符串转ASCII字符串（支持空格/无分隔符）
         * @param hex 输入的16进制字符串（例：41 42 43 或 414243）
         * @return 转换后的ASCII字符串（例："ABC"）
         */
        fun hexToAscii(hex: String): String {
            // All whitespace is removed, then each pair of hex digits becomes one char. For
            // example, "41 42" becomes "4142", which becomes "AB".
            val cleanHex = Regex("\\s").replace(hex, "")
            val sb = StringBuilder("")
            var i: Number = 0
            while (i < cleanHex.length) {
                sb.append(cleanHex.substring(i, i + 2).toInt(16).toChar())
                i = i + 2
            }
            return sb.toString()
        }

        /* 字节数组转大写16进制字符串（空格分隔） */
        fun bytesToHex(bytes: ByteArray): String {
            // n bytes need 2n digits plus n−1 spaces, which is 3n−1; maxOf keeps the capacity at 0
            // for an empty array.
            val sb = StringBuilder(maxOf(bytes.size * 3 - 1, 0))
            for (i in bytes.indices) {
                // The mask removes sign extension, so byte −1 becomes 255 and prints "FF". Byte
                // 0x0A prints "0a", which is uppercased to "0A".
                val v: Number = bytes[i].and(255)
                sb.append(Integer.toHexString(v.ushr(4).toInt()))
                sb.append(Integer.toHexString(v.and(15).toInt()))
                if (i < bytes.size - 1) {
                    sb.append(" ")
                }
            }
            return sb.toString().toUpperCase()
        }
    }
}
