/*
 * Reads length-prefixed frames from the T1 socket on its own thread and posts each complete frame
 * to the parent handler as code 262144, with arg1 set to the high four bits of its first byte and
 * the bytes as obj. Unparsed bytes live in a 1500-byte buffer tracked by dataOffset (start) and
 * read (count), while a frame longer than what is buffered is assembled across reads in data. The
 * loop ends when stopReceiving clears running or a read fails, and the input stream is closed on
 * the way out.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Message;

import com.bellenix.app.util.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;

class T1RecvThread extends Thread {
    protected Socket socket;
    protected Handler parentHandler;
    /**
     * Volatile because stopReceiving is called from the T1 port thread while run polls this flag.
     */
    protected volatile boolean running;
    private BufferedInputStream inStream = null;

    T1RecvThread(Handler handler, Socket socket) {
        parentHandler = handler;
        this.socket = socket;

        // With no socket or no stream, running stays false, so run exits at once; the parent gets
        // 1048584.
        if (this.socket == null) {
            Message.obtain(parentHandler, 1048584).sendToTarget();
            running = false;
        } else {
            try {
                inStream = new BufferedInputStream(socket.getInputStream());
            } catch (IOException e) {
                inStream = null;
                Logger.log(Logger.levelWarn, "T1Port_recv", "T1Port_recv: failed to create inStream\n");
                Message.obtain(parentHandler, 1048584).sendToTarget();
                return;
            }
            running = true;
        }
    }

    protected void stopReceiving() {
        running = false;
        if( Config.debugRealign ) {
            Logger.log(Logger.levelWarn, "T1Port_hdr", " running -> false.");
        }
    }

    protected void sendLog(String msg) {
        Message.obtain(parentHandler, 131079, msg).sendToTarget();
    }

    @Override
    public void run() {
//  T1RecvThread runs until stopReceiving() is called or a read fails
        byte[] readBuffer = new byte[1500];
        int read = 0;
        int readOffset = 0;
        int dataOffset = 0;
        short length = 0;
        byte[] data = null;

        String msg = "running: false";
        if( running ) msg = "running: true";
        sendLog(msg);
        if( Config.debugRealign ) {
            Logger.log(Logger.levelWarn, "T1Port_hdr", msg);
        }


        while (running) {
            try {
                // New data is read only when fewer than 2 unparsed bytes remain; a single leftover
                // byte at index 1499 is moved to index 0 so the next read has room behind it.
                if (read <= 1) {
                    if (read == 0) {
                        dataOffset = 0;
                    } else if (dataOffset == 1499) {
                        readBuffer[0] = readBuffer[dataOffset];
                        dataOffset = 0;
                    }
                    int size = inStream.read(readBuffer, dataOffset + read,
                            1500 - dataOffset - read);
                    if (size == -1) {
                        throw new IOException("end of stream");
                    }
                    read += size;
                }

                //  each frame is preceded by a two-byte length
                while ((read >= 2) && (length <= 0)) {
                    // A length of zero or less is skipped, and the next two bytes are tried as a
                    // length.
                    length = PacketBuffer.readShort(readBuffer, dataOffset);
                    dataOffset += 2;
                    read -= 2;
                }

                if ((data == null) && (length > 0)) {
                    data = new byte[length];
                    readOffset = 0;
                }

                if ((data != null) && (read > 0)) {
                    // Partial frame: all buffered bytes are appended and the buffer is reset; e.g.
                    // a 1000-byte frame with 600 bytes buffered leaves readOffset at 600 and waits
                    // for 400 more.
                    if (read < length - readOffset) {
                        System.arraycopy(readBuffer, dataOffset, data, readOffset, read);
                        dataOffset = 0;
                        readOffset += read;
                        read = 0;
                    } else {
                        System.arraycopy(readBuffer, dataOffset, data, readOffset, length - readOffset);
                        // arg1 keeps the top nibble of the first byte; e.g. 0x35 gives 0x30.
                        Message.obtain(parentHandler, 262144, data[0] & 0xF0, 0, data).sendToTarget();
                        // Bytes beyond this frame stay buffered and, if at least 2 remain, are
                        // parsed on the next pass without a new read; e.g. 7 bytes holding a
                        // length and a 5-byte frame leave read at 0.
                        dataOffset += length - readOffset;
                        read -= length - readOffset;
                        if (read == 0) {
                            dataOffset = 0;
                        }
                        length = 0;
                        data = null;
                    }
                }
            } catch (IOException e) {
                // An exception after stopReceiving, such as one from closing the socket, is
                // expected and only logged; otherwise the parent is told with 1048586.
                if (running) {
                    Logger.log(Logger.levelWarn, "T1Port_recv", " failed in read()");
                    Message.obtain(parentHandler, 1048586).sendToTarget();
                    sendLog("T1Port_recv failed in read()");
                    running = false;
                } else {
                    Logger.log(Logger.levelWarn, "T1Port_recv", "closed and read exception caught");
                }
            }

        }

//  close the input stream
        if (inStream != null) {
            try {
                inStream.close();
            } catch (IOException e) {
                Logger.log(Logger.levelWarn, "T1Port_recv", "close inStream failed\n");
            }
        }

        if( Config.debugRealign ) {
            Logger.log(Logger.levelWarn, "T1Port_hdr", " while quit.");
        }
    }
}
