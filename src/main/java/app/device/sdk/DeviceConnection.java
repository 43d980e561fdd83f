/*
 * Holds one Bluetooth serial link at a time. connect opens it on a new thread, and that thread
 * then stays in read until the stream ends. write sends bytes only while connected, and stop
 * closes the link. Socket and state change only under the object's lock, and the handler gets a
 * message whenever setState runs.
 */
package app.device.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import app.device.protocol.HexCodec;

/**
 * 与设备的蓝牙串口连接（SPP）。状态 0 未连接、2 连接中、3 已连接，变化时发消息 MESSAGE_STATE_CHANGE（arg1 为状态）；
 * 设备的应答按线上格式 '#' + 帧的十六进制文字 + '\n' 读入，解成帧字节后发消息 MESSAGE_READ（obj 为 byte[]）。
 */
public class DeviceConnection {

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;

    private final Handler handler;
    private int state = STATE_NONE;
    private BluetoothSocket socket;

    public DeviceConnection(Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized BluetoothSocket getSocket() {
        return socket;
    }

    /**
     * Any earlier link is closed first. The new socket is stored before its blocking connect so
     * that stop on another thread can close it and end the attempt.
     */
    public synchronized void connect(final BluetoothDevice device) {
        stop();
        setState(STATE_CONNECTING);
        new Thread("DeviceConnection") {
            @Override
            public void run() {
                BluetoothSocket s;
                try {
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    synchronized (DeviceConnection.this) {
                        socket = s;
                    }
                    s.connect();
                } catch (IOException e) {
                    setState(STATE_NONE);
                    return;
                }
                setState(STATE_CONNECTED);
                // The thread stays here until the stream ends or fails.
                read(s);
            }
        }.start();
    }

    private void read(BluetoothSocket s) {
        StringBuilder line = new StringBuilder();
        try {
            InputStream in = s.getInputStream();
            int b;
            // '#' drops any partial text and starts a frame, '\n' ends it, and other bytes are
            // collected as hex text; for example the bytes #0A1B\n pass "0A1B" to hexToBytes. Text
            // left over when the stream ends is dropped.
            while ((b = in.read()) != -1) {
                if (b == '#') {
                    line.setLength(0);
                } else if (b == '\n') {
                    handler.obtainMessage(MESSAGE_READ, HexCodec.hexToBytes(line.toString())).sendToTarget();
                    line.setLength(0);
                } else {
                    line.append((char) b);
                }
            }
        } catch (IOException e) {
            // the link dropped or was stopped
        }
        synchronized (this) {
            // Only the reader of the current socket clears it; if a newer connect has replaced the
            // socket, the old thread leaves the new link and its state alone.
            if (socket == s) {
                socket = null;
                setState(STATE_NONE);
            }
        }
    }

    public void write(byte[] out) {
        BluetoothSocket s;
        synchronized (this) {
            // Writes are dropped unless connected. The socket is copied under the lock and written
            // outside it, so a slow write does not hold the lock.
            if (state != STATE_CONNECTED) return;
            s = socket;
        }
        try {
            OutputStream os = s.getOutputStream();
            os.write(out);
            os.flush();
        } catch (IOException e) {
            // A failed write closes the link and reports STATE_NONE; the reading thread then ends
            // on its own.
            stop();
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
            socket = null;
        }
        // A state message goes out only when the state really changes.
        if (state != STATE_NONE) setState(STATE_NONE);
    }
}
