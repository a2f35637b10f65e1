/*
 * Probes each given URI by opening a TCP socket, running a handshake and session setup chosen by
 * scheme, sending one "/!" request and timing each stage. NetworkPipeline passes the socket
 * through an ordered list of Functions, each taking the previous stage's result, and records stage
 * times keyed by a type code. connect formats the timings as one line per URI, which run sends to
 * StatisticsSender under the tag "L_N_D".
 */
package com.selrovel.protocol.diagnosis;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.statistics.StatisticsSender;
import com.selrovel.protocol.transport.Call;
import com.selrovel.protocol.transport.Function;
import com.selrovel.protocol.transport.Question;
import com.selrovel.protocol.transport.SSLHandshake;
import com.selrovel.protocol.transport.SSLSocketFactories;
import com.selrovel.protocol.transport.Session;
import com.selrovel.protocol.transport.SessionFunction;
import com.selrovel.protocol.transport.WTLSHandshake;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NetworkDiagnosis {


    /**
     * URIs are probed one after another on a single executor job; a malformed URI makes URI.create
     * throw, which ends the job and skips the remaining URIs.
     */
    public static void run(final List<String> uris) {
        Diagnosis.service.submit(new Runnable() {
            @Override
            public void run() {
                for (String uri : uris) {
                    StatisticsSender.logInfo(LWPConfig._CURRENT_UID, "L_N_D", connect(URI.create(uri)));
                }
            }
        });
    }

    static String connect(URI uri) {
        StringBuilder sb = new StringBuilder(uri.toString());
        List<Function<?, ?>> socketPipeline = new LinkedList<Function<?, ?>>();

        // Scheme "lws" adds WTLSHandshake and "tls" adds SSLHandshake; any other scheme adds no
        // handshake, so SessionFunction receives the plain socket.
        if ("lws".equals(uri.getScheme()))
            socketPipeline.add(new WTLSHandshake(uri, LWPConfig.CONNECT_TIMEOUT_MILLIS));
        else if ("tls".equals(uri.getScheme()))
            socketPipeline.add(new SSLHandshake(SSLSocketFactories.singleton(), uri.getHost(), uri.getPort(), LWPConfig.CONNECT_TIMEOUT_MILLIS));

        socketPipeline.add(new SessionFunction(uri, true));

        int len = 0;
        // A query such as "?len=1024&x=1" sets a 1024-byte request body; a non-numeric len throws
        // here, outside the try, so it propagates instead of being recorded as e=.
        String query = uri.getQuery();
        if (query != null) {
            Map<String, String> map = new HashMap<String, String>();
            for (String q : query.split("&")) {
                String[] v = q.split("=");
                if (v.length == 2)
                    map.put(v[0], v[1]);
            }
            if (map.containsKey("len"))
                len = Integer.valueOf(map.get("len"));
        }
        // Added last so it receives the Session built by SessionFunction; inside this class the
        // name Ping means the nested class, not the diagnosis task.
        socketPipeline.add(new Ping(len));

        Socket socket = null;
        try {
            InetSocketAddress endpoint = new InetSocketAddress(uri.getHost(), uri.getPort());
            Map<Integer, Long> data = new HashMap<Integer, Long>();
            long start = System.currentTimeMillis();
            socket = new Socket();
            // The same timeout bounds both the connect and every later read.
            socket.connect(endpoint, LWPConfig.CONNECT_TIMEOUT_MILLIS);
            socket.setSoTimeout(LWPConfig.CONNECT_TIMEOUT_MILLIS);
            // Key 0 is the TCP connect time; key 10 below is the total from start through the
            // ping.
            data.put(0, System.currentTimeMillis() - start);
            NetworkPipeline pipeline = new NetworkPipeline(socketPipeline);
            Response response = (Response) pipeline.apply(socket);
            data.put(10, System.currentTimeMillis() - start);
            data.putAll(pipeline.getDatas());

            for (Map.Entry<Integer, Long> entry : data.entrySet())
                sb.append(" ").append(entry.getKey()).append("=").append(entry.getValue());
            // Ping returns null on any failure, which shows as r=0; an exception from an earlier
            // stage leaves only " e=" after the URI, since timings are appended only after the
            // pipeline finishes.
            sb.append(" r=").append(response == null ? 0 : response.startLine().code());
        } catch (Exception e) {
            sb.append(" e=").append(e);
        } finally {
            // Ping also closes the socket through the session; closing an already closed socket
            // does nothing.
            if (socket != null)
                try {
                    socket.close();
                } catch (IOException e) {
                }
        }
        return sb.toString();
    }

    public static class NetworkPipeline implements Function<Object, Object> {
        final List<Function<?, ?>> functions;
        private Map<Integer, Long> datas;

        public NetworkPipeline(List<Function<?, ?>> functions) {
            this.functions = functions;
            datas = new HashMap<Integer, Long>();
        }

        @Override
        public Object apply(Object value) throws Exception {
            // Raw casts let each stage take the previous result; a type mismatch throws
            // ClassCastException, which connect reports as e=.
            Object state = value;
            for (Function<?, ?> f : functions) {
                long start = System.currentTimeMillis();
                int type = getType(f);
                state = ((Function) f).apply(state);
                // Type 0 stages are not timed, and a stage that throws records no time.
                if (type > 0)
                    datas.put(type, System.currentTimeMillis() - start);
            }
            return state;
        }

        public Map<Integer, Long> getDatas() {
            return datas;
        }

        /**
         * Codes: 1 WTLSHandshake, 2 SSLHandshake, 3 Ping, 4 SessionFunction, 0 anything else.
         */
        private int getType(Function f) {
            return f instanceof WTLSHandshake ? 1 : f instanceof SSLHandshake ? 2 : f instanceof Ping ? 3 : f instanceof SessionFunction ? 4 : 0;
        }
    }

    public static class Ping implements Function<Session, Response> {

        /**
         * Body length in bytes; 0 or less sends the request with no body.
         */
        int len;

        public Ping(int len) {
            this.len = len;
        }

        @Override
        public Response apply(Session session) {
            try {
                Call call = new Call(session.socket().getInputStream(), new BufferedOutputStream(session.socket().getOutputStream()));
                Request request = LWP.request("/!");
                if (len > 0) {
                    byte[] bytes = new byte[len];
                    for (int i = 0; i < len; i++)
                        bytes[i] = 0;
                    request = request.body(Content.content(bytes));
                }
                // The request passes the session's outbound pipe with id "0", is written and read
                // by Call, and the reply passes the inbound pipe.
                Question q = (Question) session.pipeOut().apply(new Question("0", request));
                return (Response) session.pipeIn().apply(call.apply(q.request()));
            } catch (Exception e) {

            } finally {
                try {
                    // Closed after every attempt, so a session serves a single request.
                    session.socket().close();
                } catch (IOException e) {
                }

            }
            return null;
        }
    }
}
