package uts.sdk.modules.shmilyUsbSerial

import android.app.Activity
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class UsbSerialByJsTest {
    private lateinit var activity: Activity
    private lateinit var usbManager: UsbManager
    private lateinit var usb: UsbSerialByJs

    /** The page's function as the host hands it in; it records each argument, and must run on the main thread. */
    private class Recorder : UTSCallback() {
        val calls = CopyOnWriteArrayList<Any?>()
        override fun invoke(vararg args: Any?) {
            assertSame(Looper.getMainLooper(), Looper.myLooper())
            calls.add(args[0])
        }
        val msgs get() = calls.map { (it as IOperData).msg }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        usbManager = activity.getSystemService(UsbManager::class.java)!!
        usb = UsbSerialByJs()
    }

    @After
    fun tearDown() {
        usb.unsubscribeByJs()
    }

    private fun attach(hasPermission: Boolean = true) =
        attachSerialDevice(usbManager, "/dev/bus/usb/001/002", 0x1A86, 0x7523, "USB Serial", hasPermission)

    private fun options(vendorId: Number = 0x1A86) = IConnectOptionsJSONObject().apply {
        this.vendorId = vendorId; productId = 0x7523; baudRate = 115200; dataBits = 8; stopBits = 1; parity = 0
    }

    private fun connect(options: IConnectOptionsJSONObject = options()) = Recorder().also { usb.connectByJs(options, it) }

    private fun readExact(length: Number, timeout: Number? = null) = usb.readExactByJs(
        IReadExactOptionsJSONObject().apply { this.length = length; dataType = "HEX"; this.timeout = timeout })

    private fun subscribe(dataType: String, callback: Recorder) =
        usb.subscribeByJs(IReadOptionsJSONObject().apply { this.dataType = dataType }, callback)

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 3000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun permissionAnswer(device: UsbDevice, granted: Boolean) {
        activity.sendBroadcast(Intent(ACTION_USB_PERMISSION)
            .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listsAttachedDevices() {
        val devices = listOf(attach(), attachSerialDevice(usbManager, "/dev/bus/usb/002/005", 0x0403, 0x6001, null, false))
        val items = usb.getDeviceListByJs().sortedBy { it.deviceName }
        assertEquals(listOf("/dev/bus/usb/001/002", "/dev/bus/usb/002/005"), items.map { it.deviceName })
        assertEquals(devices.map { it.deviceId }, items.map { it.deviceId })
        assertEquals(listOf(0x1A86, 0x0403), items.map { it.vendorId })
        assertEquals(listOf(0x7523, 0x6001), items.map { it.productId })
        assertEquals(listOf("USB Serial", null), items.map { it.productName })
    }

    @Test
    fun connectsByVendorAndProductIdOnce() {
        attach()
        assertEquals(listOf("未找到串口设备或没有驱动"), connect(options(vendorId = 1)).msgs)
        assertEquals(listOf("未知异常:Unsupported baud rate 0"), connect(options().apply { baudRate = 0 }).msgs)
        assertFalse(usb.devicePort!!.isOpen())
        val first = connect()
        assertEquals(listOf("设备打开成功"), first.msgs)
        assertTrue(usb.isConnectByJs())
        val again = connect()
        assertEquals(listOf("设备已打开"), again.msgs)
        assertTrue((again.calls[0] as IOperData).status)
    }

    @Test
    fun grantedPermissionOpensThePort() {
        val device = attach(hasPermission = false)
        val result = connect()
        assertTrue(result.calls.isEmpty())
        usbManager.grantPermission(device)
        permissionAnswer(device, true)
        assertEquals(listOf("设备打开成功"), result.msgs)
        assertTrue(usb.isConnectByJs())
    }

    @Test
    fun deniedPermissionReportsCode1AndUnregisters() {
        val device = attach(hasPermission = false)
        val result = connect()
        permissionAnswer(device, false)
        assertEquals(listOf("USB权限被拒绝，请重新授权"), result.msgs)
        assertEquals(1, (result.calls[0] as IOperData).code)
        assertEquals("USB权限被拒绝", ShadowToast.getTextOfLatestToast())
        permissionAnswer(device, false)
        assertEquals(1, result.calls.size)
        assertFalse(usb.isConnectByJs())
    }

    @Test
    fun openingANullPortReportsNoDevice() {
        val result = connect(options(vendorId = 1))
        usb.openUsbDeviceByJs(null, options())
        assertEquals(listOf("未找到串口设备或没有驱动", "未找到串口设备或没有驱动"), result.msgs)
    }

    @Test
    fun sendsTextAndReadsItOnce() {
        usb.sendBytesByJs("AT")
        assertEquals("设备未打开", ShadowToast.getTextOfLatestToast())
        assertEquals("设备未打开，请先打开设备", usb.readByJs("ASCII").msg)
        attach()
        connect()
        usb.sendBytesByJs("AT")
        assertEquals("AT\r\n", usb.readByJs("ASCII").data)
        usb.sendBytesByJs("OK\n")
        val hex = usb.readByJs("HEX")
        assertTrue(hex.status)
        assertEquals("4F 4B 0A", hex.data)
    }

    @Test
    fun sendsHexAndReadsAnExactLength() {
        attach()
        connect()
        usb.sendHexByJs("01 02 03 04")
        assertEquals("01 02 03 04", readExact(4).data)
        usb.sendHexByJs("05")
        val short = readExact(3, 300)
        assertFalse(short.status)
        val partial = short.data as UTSJSONObject
        assertEquals(listOf(1, 3, "05"), listOf(partial["actualLength"], partial["expectedLength"], partial["partial"]))
        assertEquals("目标读取长度必须大于0", readExact(0).msg)
    }

    @Test
    fun subscriptionDeliversUntilUnsubscribed() {
        attach()
        connect()
        val received = Recorder()
        assertTrue(subscribe("HEX", received).status)
        usb.sendBytesByJs("hi")
        idleUntil { received.calls.size == 1 }
        subscribe("ASCII", received)
        usb.sendBytesByJs("ok")
        idleUntil { received.calls.size == 2 }
        assertEquals(listOf("68690D0A", "ok\r\n"), received.calls)
        usb.unsubscribeByJs()
        Thread.sleep(300)
        usb.sendBytesByJs("no")
        assertEquals("no\r\n", usb.readByJs("ASCII").data)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, received.calls.size)
    }

    @Test
    fun readErrorStopsTheReaderAndANewSubscriptionDelivers() {
        attach()
        connect()
        subscribe("ASCII", Recorder())
        usb.devicePort!!.close()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("读取数据失败：Port not open", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("设备打开成功"), connect().msgs)
        val received = Recorder()
        subscribe("ASCII", received)
        usb.sendBytesByJs("again")
        idleUntil { received.calls.isNotEmpty() }
        assertEquals(listOf("again\r\n"), received.calls)
    }

    @Test
    fun reportsAttachAndDetachUntilUnregistered() {
        val events = Recorder()
        usb.registerUsbAttachByJs(events)
        activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED))
        activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED))
        shadowOf(Looper.getMainLooper()).idle()
        usb.unregisterUsbAttachByJs()
        activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), events.calls)
    }

    @Test
    fun disconnectClosesThePort() {
        attach()
        connect()
        val closed = Recorder()
        usb.disconnectByJs(closed)
        assertFalse(usb.isConnectByJs())
        usb.disconnectByJs(closed)
        assertEquals(listOf("设备关闭成功", "设备关闭成功"), closed.msgs)
    }

    @Test
    fun modemLinesComeBackThroughTheDevice() {
        assertEquals(listOf(false, false, false, false),
            listOf(usb.setDTRByJs(true), usb.getDSRByJs(), usb.setRTSByJs(true), usb.getCTSByJs()))
        attach()
        connect()
        assertTrue(usb.setDTRByJs(true))
        assertEquals(listOf(true, false), listOf(usb.getDSRByJs(), usb.getCTSByJs()))
        usb.setDTRByJs(false)
        usb.setRTSByJs(true)
        assertEquals(listOf(false, true), listOf(usb.getDSRByJs(), usb.getCTSByJs()))
    }

    @Test
    fun maxPacketSizeIsTheReadEndpoints() {
        assertEquals(-1, usb.getMaxPacketSizeByJs())
        attach()
        connect()
        assertEquals(PACKET_SIZE, usb.getMaxPacketSizeByJs())
    }

    @Test
    fun hexHelpers() {
        assertEquals("ABC", UsbSerialByJs.hexToAsciiByJs("41 42 43"))
        assertEquals("ABC", UsbSerialByJs.hexToAsciiByJs("414243"))
        assertEquals("0A FF", UsbSerialByJs.bytesToHexByJs(byteArrayOf(10, -1)))
    }
}
