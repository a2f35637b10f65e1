package com.selrovel.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selrovel.protocol.diagnosis.UdpDiagnosis;
import com.selrovel.protocol.headers.Android;
import com.selrovel.protocol.headers.MessageId;
import com.selrovel.protocol.message.Zip;
import com.selrovel.protocol.statistics.LWPLogData;
import com.selrovel.protocol.statistics.StatisticsSender;
import com.selrovel.protocol.transport.MessageInput;
import com.selrovel.protocol.transport.MessageOutput;
import com.selrovel.protocol.transport.Question;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * How messages are laid out on the wire and parsed back, and the rules of their headers.
 */
public class MessageWireTest {

    private static byte[] write(final Message<?, ?> message) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new MessageOutput(out) {
            @Override
            protected Message<?, ?> take() {
                return message;
            }
        }.act();
        return out.toByteArray();
    }

    /** Reads messages until the stream ends; a heartbeat is listed as null. */
    private static List<Message<?, ?>> read(byte[] wire) throws IOException {
        final List<Message<?, ?>> read = new ArrayList<Message<?, ?>>();
        MessageInput input = new MessageInput(new ByteArrayInputStream(wire)) {
            @Override
            public boolean on(Message<?, ?> message) {
                read.add(message);
                return true;
            }

            @Override
            public boolean onHeartbeat() {
                read.add(null);
                return true;
            }
        };
        try {
            input.act();
        } catch (java.io.EOFException end) {
            // all read
        }
        return read;
    }

    @Test
    public void requestAndResponseLayout() throws Exception {
        Request request = LWP.request("/a/b", Content.content("x\ny"))
                .set(Android.MID, new MessageId("7", 1))
                .push(Android.VIA, URI.create("tcp://127.0.0.3:1"))
                .push(Android.VIA, URI.create("tcp://127.0.0.2:1"));
        assertEquals("LWP /a/b\nmid:7 1\nvia:tcp://127.0.0.2:1\nvia:tcp://127.0.0.3:1\nlen:3\n\nx\ny\n",
                new String(write(request), "UTF-8"));
        Response response = LWP.response(com.selrovel.protocol.status.Android.NOT_FOUND).set(Android.KEEP_ALIVE, 60);
        assertEquals("404\nkeep-alive:60\n\n", new String(write(response), "UTF-8"));
        assertEquals("\n", new String(write(MessageOutput.HEARTBEAT), "UTF-8"));
    }

    @Test
    public void statisticsLogsAreLaidOutAsOtherMessages() throws Exception {
        StatisticsSender.LogWriter log = new StatisticsSender.LogWriter();
        new MessageWriter().write(new LWPLogData(Content.content("{}")), log);
        assertEquals("LWP /\nlen:2\n\n{}\n", new String(log.toBytes(), "UTF-8"));
        UdpDiagnosis.DataWriter diagnosis = new UdpDiagnosis.DataWriter();
        new MessageWriter().write(LWP.request("/udp", Content.content("{}")), diagnosis);
        assertEquals("LWP /udp\nlen:2\n\n{}\n", new String(diagnosis.toBytes(), "UTF-8"));
    }

    @Test
    public void parsingGivesBackWhatWasWritten() throws Exception {
        Request request = LWP.request("/push", Content.content("body\n\nwith blank lines"))
                .set(Android.MID, new MessageId("12", 0)).set(Android.TIMEOUT, 5000L);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        wire.write(write(request));
        wire.write('\n');
        wire.write("200\r\nmid:12 0\r\n\r\n".getBytes("UTF-8"));

        List<Message<?, ?>> read = read(wire.toByteArray());
        assertEquals(3, read.size());
        Request back = (Request) read.get(0);
        assertEquals("/push", back.startLine().toString());
        assertEquals(new MessageId("12", 0), back.peek(Android.MID));
        assertEquals(Long.valueOf(5000), back.peek(Android.TIMEOUT));
        assertEquals("body\n\nwith blank lines", new String(back.body().bytes(), "UTF-8"));
        assertNull(read.get(1));
        Response response = (Response) read.get(2);
        assertTrue(response.startLine() == com.selrovel.protocol.status.Android.OK);
        assertEquals("12", response.peek(Android.MID).getId());
    }

    @Test
    public void malformedWireIsRefused() throws Exception {
        for (String wire : new String[]{"LWP /a\nlen:2\n\nabc\n", "LWP /a\nno colon\n\n", "999\n\n", "hello\n\n"}) {
            try {
                read(wire.getBytes("UTF-8"));
                fail("accepted " + wire);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void headerValuesAreSetReplacedAndRemoved() {
        Request request = LWP.request("/h").set(Android.TOKEN, "t1").set(Android.TOKEN, "t2");
        assertEquals(Arrays.asList("t2"), request.get(Android.TOKEN));
        assertEquals("none", request.remove(Android.TOKEN).peek(Android.TOKEN, "none"));
        assertEquals("t2", request.set(Android.HOST, (String) null).peek(Android.TOKEN));
        assertTrue(!request.set(Android.TOKEN, (String) null).contains(Android.TOKEN));
        try {
            LWP.request("no-slash");
            fail("a path must start with /");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void bodiesOverTheThresholdAreZippedAndUnzipped() throws Exception {
        Zip zip = new Zip(150);
        char[] text = new char[400];
        Arrays.fill(text, 'z');
        Request big = LWP.request("/big", Content.content(new String(text)));
        Question sent = (Question) zip.output().apply(new Question("1", big));
        assertEquals(Boolean.TRUE, sent.request().peek(Android.COMPRESS));
        assertTrue(sent.request().body().bytes().length < 400);
        Request unzipped = (Request) zip.input().apply(sent.request());
        assertArrayEquals(big.body().bytes(), unzipped.body().bytes());
        assertTrue(!unzipped.contains(Android.COMPRESS));

        Request small = LWP.request("/small", Content.content("short"));
        assertEquals(small, ((Question) zip.output().apply(new Question("2", small))).request());
    }
}
