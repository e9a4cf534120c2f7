package uts.sdk.modules.shmilyUsbSerial

import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import org.robolectric.Shadows.shadowOf

const val PACKET_SIZE = 32

/** Attaches a USB serial device (one interface with a bulk IN and a bulk OUT endpoint) to Robolectric's UsbManager. */
fun attachSerialDevice(usbManager: UsbManager, name: String, vendorId: Int, productId: Int, productName: String?, hasPermission: Boolean): UsbDevice {
    val usbInterface = UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_CDC_DATA, 0, 0)
    usbInterface.setEndpoints(arrayOf(
        UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET_SIZE, 0),
        UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET_SIZE, 0)))
    val configuration = UsbConfiguration(1, "serial", 0, 50)
    configuration.setInterfaces(arrayOf(usbInterface))
    val device = UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "maker", productName, "1.0",
        arrayOf(configuration), "0001", false, false, false, false, false).build(IUsbSerialReader.Default())
    shadowOf(usbManager).addOrUpdateUsbDevice(device, hasPermission)
    return device
}
