/*
 * Replacement for the USB serial driver library's driver: one device and its one port.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;

import java.util.Collections;
import java.util.List;

public class UsbSerialDriver {
    private final UsbDevice device;
    private final List<UsbSerialPort> ports;

    UsbSerialDriver(UsbDevice device, UsbEndpoint readEndpoint) {
        this.device = device;
        this.ports = Collections.singletonList(new UsbSerialPort(this, readEndpoint));
    }

    public UsbDevice getDevice() {
        return device;
    }

    public List<UsbSerialPort> getPorts() {
        return ports;
    }
}
