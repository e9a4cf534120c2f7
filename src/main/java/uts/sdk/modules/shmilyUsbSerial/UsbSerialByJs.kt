/*
 * Exposes UsbSerial's device listing, connection, reading, writing, subscription, attach events
 * and modem-line control to JS by forwarding each call to the inherited method. Methods that take
 * a JSON object copy its fields into the typed option classes (IConnectOptions, IReadExactOptions,
 * IReadOptions) before delegating. Each UTSCallback argument is wrapped once into a Kotlin lambda
 * stored on the callback's fnJS and reused on later calls, so passing the same callback again
 * hands the base class the same function. The companion forwards the hex helpers without needing
 * an instance.
 */
package uts.sdk.modules.shmilyUsbSerial

import com.hoho.android.usbserial.driver.UsbSerialPort
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback

/**
 * 为 JS 赋能而提供的封装类
 */
open class UsbSerialByJs : UsbSerial() {

    open fun getDeviceListByJs(): UTSArray<IDeviceItem> {
        return this.getDeviceList();
    }

    open fun isConnectByJs(): Boolean {
        return this.isConnect();
    }

    open fun openUsbDeviceByJs(device: UsbSerialPort?, options: IConnectOptionsJSONObject) {
        // The caller-supplied port may be null and is passed through unchanged; option fields are
        // copied in the constructor order vendorId, productId, baudRate, dataBits, stopBits,
        // parity.
        this.openUsbDevice(device,IConnectOptions(options.vendorId,options.productId,options.baudRate,options.dataBits,options.stopBits,options.parity));
    }

    open fun connectByJs(options: IConnectOptionsJSONObject, callback: UTSCallback? = null) {
        this.connect(
            IConnectOptions(options.vendorId,options.productId,options.baudRate,options.dataBits,options.stopBits,options.parity),
            if (callback == null) {
                null
            } else {
                if (callback.fnJS != null) {
                    callback.fnJS
                } else {
                    // The wrapper forwards the IOperData result of the connect attempt to the JS
                    // callback.
                    callback.fnJS = { data: IOperData ->
                        callback(data);
                    }
                    callback.fnJS
                };
            } as ((data: IOperData) -> Unit)?
        );
    }

    open fun readByJs(dataType: String): IOperData {
        return this.read(dataType);
    }

    open fun readExactByJs(options: IReadExactOptionsJSONObject): IOperData {
        // length and dataType are lateinit, so reading them before they are assigned throws;
        // timeout may stay null and is passed as is.
        return this.readExact(IReadExactOptions(options.length,options.dataType, options.timeout))
    }

    open fun sendBytesByJs(str: String) {
        this.sendBytes(str);
    }

    open fun sendHexByJs(str: String) {
        this.sendHex(str);
    }

    open fun getMaxPacketSizeByJs(): Number {
        return this.getMaxPacketSize();
    }

    /**
     * Unlike connect and disconnect, the callback here is required, receives each chunk as a
     * String, and the result of subscribe itself is returned.
     */
    open fun subscribeByJs(options: IReadOptionsJSONObject, callback: UTSCallback): IOperData {
        return this.subscribe(IReadOptions(options.dataType,options.bufferSize),
            if (callback.fnJS != null) {
                callback.fnJS
            } else {
                callback.fnJS = { data:String ->
                    callback(data);
                }
                callback.fnJS
            } as ((data: String) -> Unit)
        );
    }

    open fun unsubscribeByJs() {
        this.unsubscribe();
    }

    open fun registerUsbAttachByJs(callback: UTSCallback) {
        this.registerUsbAttach(
            if (callback.fnJS != null) {
                callback.fnJS
            } else {
                callback.fnJS = { action: Boolean ->
                    callback(action);
                }
                callback.fnJS
            } as ((action: Boolean) -> Unit)
        );
    }

    open fun unregisterUsbAttachByJs() {
        this.unregisterUsbAttach();
    }

    /**
     * Same null-or-cached wrapping as connectByJs, here delivering the disconnect result.
     */
    open fun disconnectByJs(callback: UTSCallback?) {
        this.disconnect(if (callback == null) {
            null
        } else {
            if (callback.fnJS != null) {
                callback.fnJS;
            } else {
                callback.fnJS = { data: IOperData ->
                    callback(data);
                };
                callback.fnJS;
            };
        } as ((data: IOperData) -> Unit)?);
    }

    open fun setDTRByJs(on: Boolean): Boolean {
        return this.setDTR(on);
    }

    open fun getDSRByJs(): Boolean {
        return this.getDSR();
    }

    open fun setRTSByJs(on: Boolean): Boolean {
        return this.setRTS(on);
    }

    open fun getCTSByJs(): Boolean {
        return this.getCTS();
    }

    companion object {
        fun hexToAsciiByJs(hex: String): String {
            return UsbSerial.hexToAscii(hex);
        }
        fun bytesToHexByJs(bytes: ByteArray): String  {
            return UsbSerial.bytesToHex(bytes);
        }
    }
}
