/*
 * Replacement for the USB serial driver library's port. The device behind it is a plain stand-in,
 * a serial loopback plug: bytes written come back to read in order, DTR is wired to DSR and RTS to
 * CTS.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UsbSerialPort {
    private final UsbSerialDriver driver;
    private final UsbEndpoint readEndpoint;
    private UsbDeviceConnection connection;
    private final ByteArrayOutputStream loopback = new ByteArrayOutputStream();
    private boolean dtr;
    private boolean rts;

    UsbSerialPort(UsbSerialDriver driver, UsbEndpoint readEndpoint) {
        this.driver = driver;
        this.readEndpoint = readEndpoint;
    }

    public UsbSerialDriver getDriver() {
        return driver;
    }

    public UsbEndpoint getReadEndpoint() {
        return readEndpoint;
    }

    public synchronized void open(UsbDeviceConnection connection) throws IOException {
        if (connection == null) {
            throw new IOException("Connection is null");
        }
        if (this.connection != null) {
            throw new IOException("Already open");
        }
        this.connection = connection;
    }

    public synchronized void close() {
        connection = null;
        loopback.reset();
        notifyAll();
    }

    public synchronized boolean isOpen() {
        return connection != null;
    }

    private void checkOpen() throws IOException {
        if (connection == null) {
            throw new IOException("Port not open");
        }
    }

    public synchronized void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        checkOpen();
        if (baudRate <= 0) {
            throw new IllegalArgumentException("Unsupported baud rate " + baudRate);
        }
    }

    /** Waits up to timeout ms for bytes; returns how many it gave, 0 when none came. */
    public synchronized int read(byte[] dest, int timeout) throws IOException {
        long deadline = System.currentTimeMillis() + timeout;
        checkOpen();
        while (loopback.size() == 0) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return 0;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            checkOpen();
        }
        byte[] pending = loopback.toByteArray();
        int count = Math.min(dest.length, pending.length);
        System.arraycopy(pending, 0, dest, 0, count);
        loopback.reset();
        loopback.write(pending, count, pending.length - count);
        return count;
    }

    public synchronized void write(byte[] src, int timeout) throws IOException {
        checkOpen();
        loopback.write(src, 0, src.length);
        notifyAll();
    }

    public synchronized void setDTR(boolean value) throws IOException {
        checkOpen();
        dtr = value;
    }

    public synchronized boolean getDSR() throws IOException {
        checkOpen();
        return dtr;
    }

    public synchronized void setRTS(boolean value) throws IOException {
        checkOpen();
        rts = value;
    }

    public synchronized boolean getCTS() throws IOException {
        checkOpen();
        return rts;
    }
}
