/*
 * Holds process-wide settings and session state as static fields that the decoder, realign and
 * packet classes read directly, and works out the local IPv4 address. init() defaults ttl, derives
 * three masks from baseValue, and fills localAddress, using the loopback address when no interface
 * qualifies. The timing defaults describe 8000 samples per second in 20 ms frames, three frames
 * per received packet, and a 500 ms buffering window.
 */
package com.bellenix.app.noneui.RTV;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class Config {
    public static short sessionTag;
    public static byte payloadTypeA;
    public static byte payloadTypeB;
    public static InetAddress localAddress;
    public static short portA;
    public static short portX;
    public static InetAddress remoteAddress;
    public static int maskHigh;
    public static int maskMid;
    public static int baseValue;
    public static int maskLow;
    public static int rangeValue;
    public static String hostName;
    public static int ssrc;
    public static InetAddress multicastAddress;
    public static short portY;
    public static int counterW;
    public static int currentCallId;
    public static InetAddress preferredAddress;
    public static InetAddress fallbackAddress;
    public static int stateA = 0;
    public static int stateB = 0;
    public static String mimeType = "audio/3gpp";
    public static int sampleRate = 8000;
    /**
     * 8000 / 50 = 160 samples per 20 ms frame. This is computed once at class load, so setting
     * sampleRate later does not change it.
     */
    public static int frameSamples = (sampleRate / 50);
    /**
     * Decoder splits each received packet into this many equal frames, so packet idx covers frame
     * numbers 3*idx to 3*idx+2.
     */
    public static int frameCount = 3;
    public static int offsetG = 0;
    public static int channelCount = 3;
    public static int channelIndex = 1;
    public static int channelStep = 1;
    public static int frameMillis = 20;
    public static int timeoutMillis = 30000;
    public static boolean flagM = false;
    public static short ttl = (short) 0;
    public static int bitrate = 12200;
    /**
     * RealignHandler sizes its jitter buffer as bufferMillis / frameMillis = 25 frames, waits this
     * long before its first fill check, and rechecks every half of it.
     */
    public static int bufferMillis = 500;
    public static byte[] magicBytes = new byte[]{(byte) 20, (byte) 17, (byte) 6, (byte) 32, (byte) 34, (byte) -82, (byte) -118, (byte) -77, (byte) -96, (byte) -47, (byte) 45, (byte) 88, (byte) -113, (byte) -124, (byte) -16, (byte) 71, (byte) -72, (byte) 2, (byte) -64, (byte) -94, (byte) 72, (byte) 66, (byte) -122, (byte) -14, (byte) 64, (byte) 20, (byte) 21, (byte) 80, (byte) 73, (byte) 84, (byte) 67, (byte) 72, (byte) -40};
    public static boolean connected = false;
    public static boolean running = false;
    public static boolean started = false;
    public static boolean loggedOn = false;
    public static boolean debugRealign = false;
    public static boolean debugLatency = false;
    public static boolean useMulticast = false;
    public static boolean useTcp = false;
    public static boolean debugDecode = false;
    public static boolean logEnabled = false;
    public static boolean flagR = false;
    public static boolean stopped = false;
    public static boolean paused = false;
    public static boolean debugTiming = true;
    public static boolean useNative = true;
    public static boolean featureEnabled = true;

    public static void init() {
        // Zero means unset. A ttl assigned before init() is kept.
        if (ttl == (short) 0) {
            ttl = (short) 15511;
        }
        // Each mask sets one extra bit on baseValue: bit 31, bit 30 and bit 14 respectively.
        // baseValue must therefore be assigned before init() runs.
        maskHigh = baseValue | Integer.MIN_VALUE;
        maskMid = baseValue | 1073741824;
        maskLow = baseValue | 16384;
        // findLocalAddress reads localAddress while it still holds its previous value. A repeated
        // init() therefore compares candidates against the address chosen last time.
        localAddress = findLocalAddress();
        if (localAddress == null) {
            try {
                localAddress = InetAddress.getByName("127.0.0.1");
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }

    // picks a non-loopback, non-link-local IPv4 address, preferring one in the same /16 as preferredAddress
    public static InetAddress findLocalAddress() {
        InetAddress addr;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            InetAddress lastAddr = null;
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> it = interfaces.nextElement().getInetAddresses();
                byte[] preferAddr = null;
                if (preferredAddress != null) {
                    preferAddr = preferredAddress.getAddress();
                }
                while (it.hasMoreElements()) {
                    InetAddress addr2 = it.nextElement();
                    if (!addr2.isLoopbackAddress() && InetAddressUtils.isIPv4Address(addr2.getHostAddress())
                            && !addr2.isLinkLocalAddress()) {
                        // With no preferred address, the first qualifying address on the first
                        // interface that has one is returned.
                        if (preferAddr == null) {
                            return addr2;
                        }
                        byte[] bytes = addr2.getAddress();
                        if (bytes[0] == preferAddr[0] && bytes[1] == preferAddr[1]
                                || localAddress != null && !localAddress.equals(addr2)) {
                            return addr2;
                        }
                        // Qualifying addresses that are not accepted are remembered. The last one
                        // seen is returned if nothing is accepted, or null if nothing qualified.
                        lastAddr = addr2;
                    }
                }
            }
            addr = lastAddr;
        } catch (SocketException e) {
            e.printStackTrace();
            addr = null;
        }
        return addr;
    }
}
