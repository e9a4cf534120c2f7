/*
 * Replacement for the USB serial driver library's I/O manager: between start and stop a background
 * thread reads the port and hands each non-empty chunk to the listener; a read that throws goes to
 * onRunError and ends the thread.
 */
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

public class SerialInputOutputManager {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private static final int READ_TIMEOUT = 200;

    private final UsbSerialPort port;
    private volatile Listener listener;
    private volatile Thread thread;
    private int readBufferSize = 4096;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void setReadBufferSize(int bufferSize) {
        readBufferSize = bufferSize;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        thread = new Thread(this::run, "SerialInputOutputManager");
        thread.start();
    }

    /** Ends the thread, waking it from a read that waits. */
    public void stop() {
        Thread running = thread;
        thread = null;
        if (running != null) {
            running.interrupt();
        }
    }

    private void run() {
        Thread self = Thread.currentThread();
        try {
            byte[] buffer = new byte[readBufferSize];
            while (thread == self) {
                int count = port.read(buffer, READ_TIMEOUT);
                Listener current = listener;
                if (count > 0 && current != null) {
                    current.onNewData(Arrays.copyOf(buffer, count));
                }
            }
        } catch (Exception e) {
            Listener current = listener;
            if (thread == self && current != null) {
                current.onRunError(e);
            }
        }
    }
}
