package com.selrovel.protocol.android;

import com.selrovel.protocol.Context;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPLogger;
import com.selrovel.protocol.Listen;
import com.selrovel.protocol.ListenDriver;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.ReplyOnDriver;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.Transport;
import com.selrovel.protocol.status.Android;
import com.selrovel.protocol.transport.Function;
import com.selrovel.protocol.transport.LoopMessageIO;
import com.selrovel.protocol.transport.Pendings;
import com.selrovel.protocol.transport.Pipeline;
import com.selrovel.protocol.transport.SessionFunction;
import com.selrovel.protocol.transport.Tunnel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Transport behind LWP on Android; LWPService names it in lwp.transport.class. Asks go to the
 * LWPService kept at its onCreate, whose connection reaches the server chosen from the server
 * list. connect opens a connection of its own to the given URIs (the first that answers) for the
 * given Listen, with the same handshake, registration and message loop as the service's; bind
 * accepts connections on them. An ask in the context of a request asks on the connection that
 * request came on.
 */
public class TransportKeeper implements Transport {

    private static volatile LWPService service;

    private final List<Tunnel> tunnels = new CopyOnWriteArrayList<Tunnel>();
    private final List<ServerSocket> servers = new CopyOnWriteArrayList<ServerSocket>();
    private final Map<Context, Pendings> contexts = Collections.synchronizedMap(new WeakHashMap<Context, Pendings>());

    static void keep(LWPService lwpService) {
        service = lwpService;
    }

    /** A destroyed service is no longer asked (asks would connect it again). */
    static void release(LWPService lwpService) {
        if (service == lwpService) {
            service = null;
        }
    }

    /**
     * Without a running LWPService the request is answered NETWORK_BROKEN at once.
     */
    @Override
    public void ask(URI serviceUri, Request request, ReplyOn replyOn) {
        LWPService s = service;
        if (s == null) {
            new ReplyOnDriver(replyOn).received(LWP.response(Android.NETWORK_BROKEN));
        } else {
            s.ask(serviceUri, request, replyOn);
        }
    }

    @Override
    public void reply(Context context, Response response) {
        context.reply(response);
    }

    @Override
    public void ask(Context context, Request request, ReplyOn replyOn) {
        Pendings pendings = contexts.get(context);
        if (pendings != null) {
            pendings.ask(request, replyOn);
        } else {
            ask((URI) null, request, replyOn);
        }
    }

    @Override
    public void bind(final Iterable<URI> serviceUris, final Callable<? extends Listen> listenFactory) {
        for (final URI uri : serviceUris) {
            try {
                final ServerSocket server = new ServerSocket(uri.getPort(), 50, InetAddress.getByName(uri.getHost()));
                servers.add(server);
                Thread acceptor = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (!server.isClosed()) {
                            try {
                                Socket socket = server.accept();
                                Pendings pendings = new Pendings();
                                Object tunnel = new Pipeline(
                                        new SessionFunction(uri, false),
                                        new LoopMessageIO(tracked(listenFactory.call(), pendings), pendings, false) {
                                            @Override
                                            protected void on(Tunnel tunnel, Exception e) {
                                                tunnel.close();
                                                tunnels.remove(tunnel);
                                            }
                                        }).apply(socket);
                                pendings.setReady();
                                tunnels.add((Tunnel) tunnel);
                            } catch (Exception e) {
                                if (!server.isClosed()) {
                                    LWPLogger.e("accept on " + uri + " failed", e);
                                }
                            }
                        }
                    }
                }, "lwp-bind-" + uri.getPort());
                acceptor.setDaemon(true);
                acceptor.start();
            } catch (IOException e) {
                throw new IllegalStateException("Can't bind " + uri, e);
            }
        }
    }

    /**
     * Connects in the background, trying the URIs in order. Connect failures are logged; a closed
     * connection is dropped.
     */
    @Override
    public void connect(final Iterable<URI> serviceUris, final Callable<? extends Listen> listenFactory) {
        AsyncTasks.execute(new Runnable() {
            @Override
            public void run() {
                LWPService dataProvider = service;
                if (dataProvider == null) {
                    LWPLogger.d("connect " + serviceUris + " needs a running LWPService");
                    return;
                }
                for (URI uri : serviceUris) {
                    try {
                        final Pendings pendings = new Pendings();
                        Connection connection = new Connection(dataProvider, pendings, tracked(listenFactory.call(), pendings)) {
                            @Override
                            protected void onException(Tunnel tunnel, Exception exception) {
                                LWPLogger.e("connection exception", exception);
                                tunnel.close();
                                tunnels.remove(tunnel);
                            }
                        };
                        tunnels.add((Tunnel) connection.connect(uri));
                        return;
                    } catch (Exception e) {
                        LWPLogger.e("connect to " + uri + " failed", e);
                    }
                }
            }
        });
    }

    /**
     * Every request the listen receives is driven through its Path methods as usual, after its
     * context is noted with the connection's pendings.
     */
    private Listen tracked(final Listen listen, final Pendings pendings) {
        final ListenDriver driver = ListenDriver.drive(listen);
        return new Listen() {
            @Override
            public void unhandled(Request request, Context context) {
                contexts.put(context, pendings);
                driver.received(request, context);
            }

            @Override
            public void caught(Throwable throwable, Context context) {
                listen.caught(throwable, context);
            }
        };
    }

    @Override
    public void close() {
        LWPService s = service;
        if (s != null) {
            s.close();
        }
        for (Tunnel tunnel : tunnels) {
            tunnel.close();
        }
        tunnels.clear();
        for (ServerSocket server : servers) {
            try {
                server.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
        servers.clear();
    }
}
