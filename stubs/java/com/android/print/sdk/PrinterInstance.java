// Stand-in for the Bluetooth ESC/POS printer SDK's PrinterInstance (com.android.print.sdk), written from the app's callers.
// It is the printer itself, in memory: every ESC/POS byte the app sends (GBK text included) is kept, with a readable copy
// of the printed text and the raw commands, and connected/failed/closed are reported to the handler as 101/102/103.
package com.android.print.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PrinterInstance {
    public static final int CONNECT_SUCCESS = 101, CONNECT_FAILED = 102, CONNECT_CLOSED = 103;
    public static final int PRINT_AND_WAKE_PAPER_BY_LINE = 1, ALIGN = 13;
    private static final Charset GBK = Charset.forName("GBK");
    private static volatile PrinterInstance lastOpened;

    private final BluetoothDevice device;
    private final Handler handler;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final StringBuilder text = new StringBuilder();
    private final List<byte[]> rawCommands = new ArrayList<>();
    private boolean connected;

    public PrinterInstance(BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    // The printer opened last, for a test to read what it printed.
    public static PrinterInstance getLastOpened() {
        return lastOpened;
    }

    public boolean openConnection() {
        // Only checks that a device was given and opens no Bluetooth link, unlike the SDK, which
        // connects to the printer over Bluetooth; a null device reports CONNECT_FAILED at once.
        connected = device != null;
        if (connected) {
            lastOpened = this;
        }
        handler.sendEmptyMessage(connected ? CONNECT_SUCCESS : CONNECT_FAILED);
        return connected;
    }

    public void closeConnection() {
        if (connected) {
            connected = false;
            handler.sendEmptyMessage(CONNECT_CLOSED);
        }
    }

    /**
     * In this stub the bytes only go to an in-memory buffer, whereas the SDK writes them to the
     * printer's Bluetooth stream.
     */
    private synchronized void write(byte... bytes) {
        sent.write(bytes, 0, bytes.length);
    }

    public void init() {
        write((byte) 0x1B, (byte) 0x40);
    }

    public boolean setPrinter(int command, int value) {
        if (command == ALIGN) {
            write((byte) 0x1B, (byte) 0x61, (byte) value);
        } else if (command == PRINT_AND_WAKE_PAPER_BY_LINE) {
            write((byte) 0x1B, (byte) 0x64, (byte) value);
            synchronized (this) {
                if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                    text.append('\n');
                }
                for (int i = 0; i < value; i++) {
                    text.append('\n');
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public void setCharacterMultiple(int x, int y) {
        write((byte) 0x1D, (byte) 0x21, (byte) ((x << 4) | y));
    }

    public void setLeftMargin(int nL, int nH) {
        write((byte) 0x1D, (byte) 0x4C, (byte) nL, (byte) nH);
    }

    public int printText(String content) {
        byte[] bytes = content.getBytes(GBK);
        write(bytes);
        synchronized (this) {
            text.append(content);
        }
        return bytes.length;
    }

    public int printTable(Table table) {
        return printText(table.getTableText());
    }

    public int sendByteData(byte[] data) {
        write(data);
        synchronized (this) {
            rawCommands.add(data.clone());
        }
        return data.length;
    }

    public synchronized byte[] getSentBytes() {
        return sent.toByteArray();
    }

    public synchronized String getPrintedText() {
        return text.toString();
    }

    public synchronized List<byte[]> getRawCommands() {
        return new ArrayList<>(rawCommands);
    }
}
