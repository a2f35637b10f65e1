/*
 * Sends a fixed series of UDP probes carrying JSON payloads. Each payload is wrapped in an LWP
 * request for "/udp", serialized by the shared MessageWriter into the shared DataWriter buffer,
 * and sent from a fresh socket that then waits for a short reply. A final "finish" probe reports
 * the last delay that completed, whether the series ends normally or fails.
 */
package com.selrovel.protocol.diagnosis;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.LWPLogger;
import com.selrovel.protocol.MessageWriter;
import com.selrovel.protocol.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UdpDiagnosis {

    /**
     * Delays in seconds; each probe's receive timeout is its delay plus five seconds.
     */
    static Integer[] delays = new Integer[]{10, 20, 30, 60, 90, 120, 150, 180};

    static MessageWriter messageWriter = new MessageWriter();
    static DataWriter logWriter = new DataWriter();

    /**
     * A probe that gets no reply in time makes receive throw, which stops the loop and skips every
     * later delay. last therefore holds the last delay whose probe was answered, or 0 if none was.
     */
    public static void diagnosis() {
        int last = 0;
        try {
            LWPLogger.d("start udp diagnosis");
            for (Integer delay : delays) {
                Map<String, Object> d = new HashMap<String, Object>();
                d.put("uid", LWPConfig._CURRENT_UID);
                d.put("delay", delay);

                // Only the first probe carries the start flag and the network details.
                if (delay == 10) {
                    d.put("start", true);
                    d.put("netInfo", Diagnosis.getNetInfo());
                    d.put("netType", Diagnosis.getNetType());
                }
                LWPLogger.d("diagnosis delay " + delay);
                // For example, delay 180 gives a timeout of 185 * 1000 = 185000 ms.
                send(d, (int) TimeUnit.SECONDS.toMillis(delay + 5));
                last = delay;
            }
        } catch (Throwable e) {
            LWPLogger.e("udp diagnosis error ", e);
        } finally {
            // The finish probe is always attempted with a one-second timeout, and any failure of
            // it is ignored.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uid", LWPConfig._CURRENT_UID);
            map.put("finish", true);
            map.put("delay", last);
            try {
                send(map, 1000);
            } catch (Exception e) {
            }
            LWPLogger.d("udp diagnosis finished");
        }

    }

    private static void send(Map<String, Object> params, int timeout) throws Exception {
        JSONObject jsonObject = new JSONObject(params);
        Request request = LWP.request("/udp", Content.content(jsonObject.toString().getBytes()));
        // If serialization fails, the buffer is cleared so a partial message cannot leak into the
        // next send, and the method returns without sending, so the caller treats the probe as
        // answered.
        try {
            messageWriter.write(request, logWriter);
        } catch (Exception e) {
            LWPLogger.e("udp diagnosis logWriter error ", e);
            logWriter.reset();
            return;
        }
        // toBytes also clears the buffer, so each send starts from empty.
        byte[] data = logWriter.toBytes();
        DatagramPacket dataGramPacket = new DatagramPacket(data, data.length,
                InetAddress.getByName("log.server.example"), 5000);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(timeout);
            socket.send(dataGramPacket);

            byte[] buf = new byte[2];
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            // Blocks until any datagram arrives, keeping at most its first two bytes, or throws
            // once the timeout passes; that exception reaches diagnosis.
            socket.receive(dp);
        } finally {
            socket.close();
        }
    }

    /**
     * Splits a char into big-endian bytes, for example 'A' (0x0041) becomes {0x00, 0x41}.
     */
    public static byte[] charToByte(char c) {
        byte[] b = new byte[2];
        b[0] = (byte) ((c & 0xFF00) >> 8);
        b[1] = (byte) (c & 0xFF);
        return b;
    }

    /**
     * Collects serialized message output in memory until toBytes or reset is called.
     */
    public static class DataWriter implements MessageWriter.Writable {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        @Override
        public void write(String value) throws IOException {
            if (value != null) {
                // getBytes uses the platform default charset.
                out.write(value.getBytes());
            }
        }

        @Override
        public void write(char value) throws IOException {
            out.write(value);
        }

        @Override
        public void write(byte[] value) throws IOException {
            out.write(value);
        }

        public byte[] toBytes() {
            byte[] bytes = out.toByteArray();
            reset();
            return bytes;
        }

        public void reset() {
            out.reset();
        }
    }
}
