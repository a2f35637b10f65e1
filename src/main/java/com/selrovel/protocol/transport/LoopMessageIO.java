/*
 * Turns a connected Session into a Tunnel by starting two loops on a fresh IOExecutor. The input
 * loop reads messages from the socket, hands requests to the listener with a reply context, and
 * delivers final responses to Pendings. The output loop polls Pendings, converts each item with
 * session.pipeOut, and writes it. A subscribe request's token is stored by question ID until its
 * final response arrives; an OK response then makes that token the session's access token. An
 * exception in either loop goes to the on hook, which closes the tunnel by default.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Context;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPLogger;
import com.selrovel.protocol.Listen;
import com.selrovel.protocol.ListenDriver;
import com.selrovel.protocol.Message;
import com.selrovel.protocol.Preconditions;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.headers.Android;
import com.selrovel.protocol.headers.MessageId;
import com.selrovel.protocol.util.UncheckedCause;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LoopMessageIO implements Function<Session, Tunnel> {
    /**
     * These request headers are not copied onto replies by ReplyableContext.reply.
     */
    private static List<String> IGNORE_HEADERS = Arrays.asList(Android.COMPRESS.name(), "len", "topic", "via");

    protected final ListenDriver listenDriver;
    protected final Pendings pendings;
    /**
     * Maps a question ID to the token of a subscribe request that is still in flight. The output
     * thread puts entries and the input thread removes them, so the map is synchronized.
     */
    protected final Map<String, String> subscribeTokens;
    private boolean logAlive = false;

    public LoopMessageIO(Listen listen, Pendings pendings, boolean logAlive) {
        Preconditions.checkNotNull(listen, "LoopMessageIO.listen should not be null");
        Preconditions.checkNotNull(pendings, "LoopMessageIO.pendings should not be null");
        this.listenDriver = ListenDriver.drive(listen);
        this.pendings = pendings;
        this.subscribeTokens = Collections.synchronizedMap(new HashMap<String, String>());
        this.logAlive = logAlive;
    }

    @Override
    public Tunnel apply(final Session session) throws Exception {
        final IOExecutor executor = new IOExecutor();
        // isAuthed turns true once the input loop stores a subscribe token as the session's access
        // token.
        final Tunnel tunnel = new Tunnel() {
            volatile boolean connected = false;

            @Override
            public void close() {
                LWPLogger.d("close tunnel " + session.socket());

                // The executor is stopped before the socket is closed. An IOException from close
                // is swallowed, and connected is cleared either way.
                try {
                    executor.shutdown();
                    session.socket().close();
                } catch (IOException e) {
                } finally {
                    setConnected(false);
                }
            }

            @Override
            public Socket socket() {
                return session.socket();
            }

            @Override
            public boolean isAuthed() {
                return session.getAccessToken() != null;
            }

            @Override
            public boolean isConnected() {
                return connected;
            }

            @Override
            public void setConnected(boolean conn) {
                this.connected = conn;
            }
        };

        // connected becomes true before the loops are queued, so a loop that fails at once leaves it false.
        tunnel.setConnected(true);
        // If either loop cannot be queued, the executor is shut down and connected is reset before
        // the exception is rethrown, so no half-started tunnel is returned.
        try {
            executor.execute(input(session, tunnel, executor));
            executor.execute(output(session, tunnel, executor));
        } catch (Exception e) {
            executor.shutdown();
            tunnel.setConnected(false);
            throw e;
        }
        return tunnel;
    }

    protected Runnable output(final Session session, final Tunnel tunnel, IOExecutor executor) throws IOException {
        // A keepAliveOut of 0 is treated as no limit, so the poll waits Integer.MAX_VALUE seconds.
        // For example, a value of 30 waits at most 30 seconds; on timeout take() returns null,
        // nothing is written, and IOTask queues the loop again.
        final int keepAlive = session.keepAliveOut() == 0 ? Integer.MAX_VALUE : session.keepAliveOut();

        // The socket stream is buffered, so MessageOutput.act must flush after each message.
        return new IOTask(executor, "output", tunnel, new MessageOutput(new BufferedOutputStream(session.socket().getOutputStream())) {
            @Override
            protected Message<?, ?> take() {
                try {
                    Message<?, ?> message;

                    Object obj = pendings.poll(keepAlive, TimeUnit.SECONDS);
                    if (obj == null) return null;

                    // pipeOut maps a pending object to a Question, Answer or Signal. Any other
                    // result becomes null and is not written.
                    Object out = session.pipeOut().apply(obj);
                    if (out instanceof Question) {
                        Question question = (Question) out;
                        if (question.isSubscribe()) {
                            String token = question.request().peek(Android.TOKEN);
                            // already subscribed with this token: cancel instead of sending again
                            if (session.getAccessToken() != null && session.getAccessToken().equals(token)) {
                                // A REQUEST_CANCELLED response carrying the request's MID is
                                // delivered locally through pendings.receive, so the waiter gets
                                // an answer without a network round trip.
                                Response response = LWP.response(com.selrovel.protocol.status.Android.REQUEST_CANCELLED).set(Android.MID, question.request().get(Android.MID));
                                pendings.receive(response);
                                return null;
                            }
                            // The token is recorded so the input loop can adopt it when this
                            // question's final response arrives.
                            subscribeTokens.put(question.id(), token);
                        }
                        message = question.request();
                    } else if (out instanceof Answer) {
                        message = ((Answer) out).response();
                    } else if (out instanceof Signal) {
                        onHeartbeatOut();
                        message = (Signal) out;
                    } else {
                        message = null;
                    }
                    return message;
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and null is returned, so act() writes
                    // nothing.
                    Thread.currentThread().interrupt();
                    return null;
                } catch (Exception e) {
                    // Other failures are wrapped unchecked so they escape take() and reach
                    // IOTask's catch, which calls the on hook.
                    throw new UncheckedCause(e);
                }
            }
        });
    }

    protected Runnable input(final Session session, final Tunnel tunnel, IOExecutor executor) throws IOException {
        // The read timeout is twice keepAliveIn plus 10 seconds. For example, keepAliveIn 60 gives
        // 130 s, or 130000 ms, and keepAliveIn 0 gives 10 s. A read blocked longer throws, which
        // ends up in the on hook.
        int timeoutSeconds = session.keepAliveIn() * 2 + 10;
        session.socket().setSoTimeout((int) TimeUnit.SECONDS.toMillis(timeoutSeconds));

        return new IOTask(executor, "input", tunnel, new MessageInput(session.socket().getInputStream()) {

            @Override
            public boolean on(Message<?, ?> message) {
                try {
                    Object in = session.pipeIn().apply(message);
                    // When pipeIn returns null, the original message goes to the ignore hook.
                    if (in == null)
                        ignore(message);
                    else if (in instanceof Request) {
                        Request request = (Request) in;
                        ServerHeaderMonitor.request(request);
                        listenDriver.received(request, new ReplyableContext(request));
                    } else if (in instanceof Response) {
                        Response response = (Response) in;

                        // Only final responses, with code 200 or above, are handled here.
                        // Provisional ones such as TRYING (100) are dropped.
                        if (response.startLine().code() >= 200) {
                            MessageId messageId = response.peek(Android.MID);
                            // The entry is removed on any final response, but the token is adopted
                            // only when the start line is the shared OK instance, compared by
                            // reference.
                            String token = subscribeTokens.remove(messageId.getId());
                            if (token != null && response.startLine() == com.selrovel.protocol.status.Android.OK) {
                                session.setAccessToken(token);
                            }
                            pendings.receive(response);
                        }
                    }
                } catch (Exception e) {
                    throw new UncheckedCause(e);
                }

                // The callback returns false for every message, including after a failure is
                // wrapped and thrown.
                return false;
            }

            @Override
            public boolean onHeartbeat() {
                onHeartbeatIn();
                return false;
            }
        });
    }

    protected void onHeartbeatIn() {
        //do nothing
    }

    protected void onHeartbeatOut() {
        //do nothing
    }

    protected void ignore(Message<?, ?> message) {
        //do nothing
    }

    /**
     * IOTask calls this hook for any exception from either loop. By default it closes the tunnel,
     * and subclasses may override it.
     */
    protected void on(Tunnel tunnel, Exception e) {
        tunnel.close();
    }

    /**
     * Runs one pass of its action per run() and then resubmits itself, which forms the loop on the
     * Worker its name selects. Resubmission stops once the socket is closed or an exception
     * occurs.
     */
    class IOTask implements Runnable {
        final IOExecutor executor;
        final String name;
        final Tunnel tunnel;
        final IOAction action;

        IOTask(IOExecutor executor, String name, Tunnel tunnel, IOAction action) {
            this.executor = executor;
            this.name = name;
            this.tunnel = tunnel;
            this.action = action;
        }

        @Override
        public void run() {
            try {
                action.act();
                if (!tunnel.socket().isClosed())
                    executor.execute(this);
            } catch (Exception e) {
                // The exception is passed through UncheckedCause.by before reaching the on hook.
                on(tunnel, UncheckedCause.by(e));
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Given to the listener with each incoming request, so a reply can be routed back over the
     * tunnel.
     */
    public class ReplyableContext implements Context {

        private final Request request;

        public ReplyableContext(Request request) {
            this.request = request;
        }

        public void reply(Response response) {
            // Every request header not in IGNORE_HEADERS is copied onto the response with set. set
            // returns the message to keep, so the response is reassigned on each pass.
            Map<String, List<String>> headers = request.headers();
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (!IGNORE_HEADERS.contains(entry.getKey())) {
                    response = response.set(entry.getKey(), entry.getValue());
                }
            }

            // The Answer is queued on Pendings. The output loop later takes it and writes its
            // response.
            pendings.replay(new Answer(request, response));
        }
    }
}
