/*
 * Opens a socket to a service URI and runs it through a pipeline of protocol steps chosen from the
 * URI scheme and the needReg flag. The steps run in list order: a handshake picked by scheme, the
 * session, optional registration, marking pendings not ready, the message loop, and finally
 * resetting cached requests and marking pendings ready. Connect timings and errors go to the
 * statistics classes. Subclasses receive heartbeat and loop-error events through the protected
 * hooks.
 */
package com.selrovel.protocol.android;

import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.LWPLogger;
import com.selrovel.protocol.Listen;
import com.selrovel.protocol.statistics.ConnectStatistics;
import com.selrovel.protocol.statistics.DataType;
import com.selrovel.protocol.statistics.StatisticsSender;
import com.selrovel.protocol.transport.DataProvider;
import com.selrovel.protocol.transport.Function;
import com.selrovel.protocol.transport.LoopMessageIO;
import com.selrovel.protocol.transport.Pendings;
import com.selrovel.protocol.transport.Pipeline;
import com.selrovel.protocol.transport.Register;
import com.selrovel.protocol.transport.SSLHandshake;
import com.selrovel.protocol.transport.SSLSocketFactories;
import com.selrovel.protocol.transport.SessionFunction;
import com.selrovel.protocol.transport.Tunnel;
import com.selrovel.protocol.transport.WTLSHandshake;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

public class Connection {

    private DataProvider dataProvider;
    private Pendings pendings;
    /**
     * When false, the Register step is skipped, and the same flag is passed to the session and
     * message-loop steps.
     */
    private boolean needReg;
    private Listen listen;
    private Socket socket;

    public Connection(DataProvider dataProvider, Pendings pendings, Listen listen) {
        this(dataProvider, pendings, listen, true);
    }

    public Connection(DataProvider dataProvider, Pendings pendings, Listen listen, boolean needReg) {
        this.needReg = needReg;
        this.dataProvider = dataProvider;
        this.pendings = pendings;
        this.listen = listen;
    }

    public Object connect(URI serviceUri) throws Exception {
        return connect(serviceUri, true);
    }

    /**
     * Returns whatever the pipeline yields. On failure the socket is closed, the error is logged
     * and the exception is rethrown. isNeedCleanStatistics decides whether the collected timings
     * are cleared after reporting.
     */
    public Object connect(URI serviceUri, boolean isNeedCleanStatistics) throws Exception {
        List<Function<?, ?>> functions = new LinkedList<Function<?, ?>>();
        // A URI without an explicit port gives -1 here, which InetSocketAddress rejects before the
        // try block, so that failure is not logged.
        InetSocketAddress inetSocketAddress = new InetSocketAddress(serviceUri.getHost(), serviceUri.getPort());
        if ("lws".equals(serviceUri.getScheme())) {
            functions.add(new WTLSHandshake(serviceUri, LWPConfig.CONNECT_TIMEOUT_MILLIS));
        } else if ("tls".equals(serviceUri.getScheme())) {
            functions.add(
                    new SSLHandshake(
                            SSLSocketFactories.singleton(),
                            serviceUri.getHost(), serviceUri.getPort(),
                            LWPConfig.CONNECT_TIMEOUT_MILLIS));
        } else if ("tcp".equals(serviceUri.getScheme())) {
            // "tcp" adds no handshake and is refused in release builds; any other unlisted scheme
            // also adds no handshake and is not refused.
            if (dataProvider.isRelease()) {
                throw new Exception("release apk not support tcp");
            }
        }
        functions.add(new SessionFunction(serviceUri, needReg));
        if (needReg) {
            functions.add(new Register(dataProvider));
        }
        functions.add(new Function<Object, Object>() {
            @Override
            public Object apply(Object input) throws Exception {
                // Runs after session and registration, just before the message loop step.
                pendings.notReady();
                return input;
            }
        });
        // The anonymous subclass forwards the loop's heartbeat and error callbacks to this
        // connection's overridable hooks.
        functions.add(new LoopMessageIO(listen, pendings, needReg) {
            @Override
            protected void onHeartbeatIn() {
                Connection.this.onHeartbeatIn();
            }

            @Override
            protected void onHeartbeatOut() {
                Connection.this.onHeartbeatOut();
            }

            @Override
            protected void on(Tunnel tunnel, Exception e) {
                Connection.this.onException(tunnel, e);
            }
        });

        functions.add(new Function<Object, Object>() {
            @Override
            public Object apply(Object input) throws Exception {
                // Placed after the loop step, so cached requests are reset and pendings marked
                // ready only once every earlier step has returned.
                pendings.resetAllCachedRequests();
                pendings.setReady();
                return input;
            }
        });

        // The start time is taken before the socket connect, and both statistics below receive
        // this same start value.
        long time = System.currentTimeMillis();

        Object obj = null;
        try {
            socket = new Socket();
            socket.connect(inetSocketAddress, LWPConfig.CONNECT_TIMEOUT_MILLIS);

            ConnectStatistics.addUseTime(DataType.SOCKET_CONNECT, time);
            
            obj = new Pipeline(functions).apply(socket);

            LWPLogger.d("connected to " + serviceUri + " success");
        } catch (Exception e) {
            // Closing here releases the socket when the connect or any pipeline step fails.
            socket.close();
            String error = e.getMessage();
            // Some exceptions carry no message, so the class name is logged instead, giving
            // serviceUri followed by the exception class name.
            if (error == null) {
                error = e.getClass().getName();
            }
            StatisticsSender.logError("C_E", serviceUri + " " + error);
            throw e;
        } finally {
            // Runs on success and failure alike, so the total time is recorded for failed attempts
            // too.
            ConnectStatistics.addUseTime(DataType.CONNECT_TOTAL, time);
            if (LWPConfig.LOG_LWP_CONNECT) {
                StatisticsSender.logInfo(LWPConfig._CURRENT_UID, "LWP-CONN", ConnectStatistics.report(dataProvider.getNetType()));
            }
            if (isNeedCleanStatistics) {
                ConnectStatistics.clean();
            }
        }
        return obj;
    }


    /**
     * Closes the socket from the latest connect call; does nothing if connect never assigned one.
     */
    public void closeSocket() throws Exception {
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Empty hooks for subclasses. The heartbeat and error hooks are driven by the message loop
     * created in connect; close is not called anywhere in this class.
     */
    protected void onHeartbeatIn() {

    }

    protected void onHeartbeatOut() {

    }

    protected void close() {

    }

    protected void onException(Tunnel tunnel, Exception e) {

    }
}
