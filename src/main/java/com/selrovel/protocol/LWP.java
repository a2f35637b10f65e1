/*
 * Static entry point for the messaging protocol. It builds Request and Response values, checks
 * arguments, and hands ask, reply, bind, connect and close to one Transport held in REF. That
 * transport is chosen once, when the class is initialised: the lwp.transport.class system property
 * wins, otherwise the class named under the key class in transport.properties on the classpath is
 * used. Many-URI bind and connect convert URI strings to URI objects lazily through transform and
 * TO_URI, so a malformed string fails only when the transport iterates it. A listener class is
 * bound by finding a declared constructor whose parameter types accept the runtime classes of the
 * given arguments.
 */
package com.selrovel.protocol;

import static com.selrovel.protocol.Preconditions.checkArgument;
import static com.selrovel.protocol.Preconditions.checkNotNull;
import static com.selrovel.protocol.Preconditions.isNullOrEmpty;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class LWP {

    /**
     * Written with a trailing space before the start line of every Request by MessageWriter.
     */
    static final String MAGIC = "LWP";
    /**
     * Header name under which MessageWriter writes the body length in bytes.
     */
    static final String CONTENT_LENGTH_HEADER_NAME = "len";

    /**
     * Immutable empty map shared by every Request and Response built here, so they all start
     * without headers.
     */
    private static final Map<String, List<String>> NO_HEADER;
    static final Function<String, URI> TO_URI;
    /**
     * Set once in the static block and used by every static method; if the factory throws there,
     * class initialisation fails and no method of this class can be used.
     */
    private static Transport REF;
    static {
        // A non-null property value takes precedence over the classpath properties file.
        String transportClass = System.getProperty("lwp.transport.class");
        if (transportClass != null) {
            REF = TransportFactory.createByClassName(transportClass).apply();
        } else {
            REF = TransportFactory.createFromPropertiesInClasspath("transport.properties", "class").apply();
        }
        NO_HEADER = Collections.emptyMap();
        TO_URI = new Function<String, URI>() {
            @Override
            public URI apply(String input) {
                return URI.create(input);
            }
        };
    }

    public static Request request(String path) {
        return request(path, Content.NO_CONTENT);
    }
    public static Request request(String path, Content content) {
        // A null content is replaced by Content.NO_CONTENT, so a request built here never carries
        // null content.
        return new Request(new Request.Path(path), NO_HEADER, content == null ? Content.NO_CONTENT : content);
    }
    public static Response response(Response.Status status) {
        return response(status, Content.NO_CONTENT);
    }
    public static Response response(Response.Status status, Content content) {
        // Same null-to-NO_CONTENT rule as for requests.
        return new Response(status, NO_HEADER, content == null ? Content.NO_CONTENT : content);
    }

    /**
     * URI.create throws IllegalArgumentException if the string is not valid URI syntax; that
     * happens here, before the transport is called.
     */
    public static void ask(String uri, Request request, ReplyOn callback) {
        checkArgument(!isNullOrEmpty(uri), "URI should not be null or empty");
        checkNotNull(request, "Message request should not be null");
        checkNotNull(callback, "ReplyOn callback should not be null");
        REF.ask(TO_URI.apply(uri), request, callback);
    }
    /**
     * Sends over an existing context instead of resolving a URI.
     */
    public static void ask(Context context, Request request, ReplyOn callback) {
        checkNotNull(context, "Context should not be null");
        checkNotNull(request, "Message request should not be null");
        checkNotNull(callback, "ReplyOn callback should not be null");
        REF.ask(context, request, callback);
    }
    public static void reply(Context context, Response response) {
        REF.reply(context, response);
    }

    /**
     * The non-empty check runs here because the Iterable overload does not check single elements.
     */
    public static void bind(String uri, final Listen.Sharable callback) {
        checkArgument(!isNullOrEmpty(uri), "URI should not be null or empty");
        bind(Collections.singleton(uri), callback);
    }
    public static void bind(String uri, Class<? extends Listen> listenClass, Object... arguments) {
        checkArgument(!isNullOrEmpty(uri), "URI should not be null or empty");
        bind(Collections.singleton(uri), listenClass, arguments);
    }

    /**
     * Each call of the Callable returns the same callback instance, so everything the transport
     * builds from it shares one listener.
     */
    public static void bind(Iterable<String> uris, final Listen.Sharable callback) {
        checkNotNull(uris, "Uris should not be null");
        checkNotNull(callback, "Listen callback should not be null");
        REF.bind(transform(uris, TO_URI), new Callable<Listen>() {
            @Override
            public Listen call() throws Exception {
                return callback;
            }
        });
    }

    /**
     * The constructor is resolved once, up front, and the Callable makes a new listener on each
     * call, reusing the same argument objects every time.
     */
    public static void bind(Iterable<String> uris, Class<? extends Listen> listenClass, final Object... arguments) {
        checkNotNull(listenClass, "Listen callback class should not be null");
        try {
            final Constructor<? extends Listen> c = getConstructor(listenClass, arguments);
            REF.bind(transform(uris, TO_URI), new Callable<Listen>() {
                @Override
                public Listen call() throws Exception {
                    return c.newInstance(arguments);
                }
            });
        } catch (NoSuchMethodException e) {
            // A missing constructor is reported as a bad argument instead of a checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    public static void connect(String uri, Listen.Sharable callback) {
        checkArgument(!isNullOrEmpty(uri), "URI should not be null or empty");
        connect(Collections.singleton(uri), callback);
    }
    public static void connect(String uri, Class<? extends Listen> listenClass, Object... arguments) {
        checkArgument(!isNullOrEmpty(uri), "URI should not be null or empty");
        connect(Collections.singleton(uri), listenClass, arguments);
    }

    public static void connect(Iterable<String> uris, final Listen.Sharable callback) {
        checkNotNull(callback, "Listen callback should not be null");
        // URIs are converted lazily, as in bind.
        REF.connect(transform(uris, TO_URI), new Callable<Listen>() {
            @Override
            public Listen call() throws Exception {
                return callback;
            }
        });
    }
    @SuppressWarnings("unchecked")
    private static <V,S> Iterable<S> transform(final Iterable<V> uris, final Function<V,S> function) {
        return new Iterable<S>() {
            @Override
            public Iterator<S> iterator() {
                final Iterator<V> itr = uris.iterator();
                return new Iterator<S>() {
                    @Override
                    public boolean hasNext() {
                        return itr.hasNext();
                    }
                    @Override
                    public S next() {
                        return function.apply(itr.next());
                    }
                    @Override
                    public void remove() {
                        itr.remove();
                    }
                };
            }
        };
    }

    public static void connect(Iterable<String> uris, Class<? extends Listen> listenClass, final Object... arguments) {
        checkNotNull(listenClass, "Listen callback class should not be null");
        try {
            final Constructor<? extends Listen> c = getConstructor(listenClass, arguments);
            REF.connect(transform(uris, TO_URI), new Callable<Listen>() {
                @Override
                public Listen call() throws Exception {
                    return c.newInstance(arguments);
                }
            });
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static Constructor<? extends Listen> getConstructor(Class<? extends Listen> listenClass, Object[] arguments) throws NoSuchMethodException {
        for (Constructor<?> c : listenClass.getDeclaredConstructors()) {
            if (!notMatches(c.getParameterTypes(), arguments)) {
                c.setAccessible(true);
                return (Constructor<? extends Listen>) c;
            }
        }
        // The message names the class and lists the argument values that found no fit.
        throw new NoSuchMethodException(listenClass + ".<init>" +  Arrays.toString(arguments));
    }

    /**
     * Returns true when the constructor cannot take the arguments: a length difference rejects it
     * at once, and a null argument throws NullPointerException from getClass.
     */
    static boolean notMatches(Class<?>[] parameterTypes, Object[] arguments) {
        if (parameterTypes.length != arguments.length) {
            return true;
        }
        // A no-argument constructor fits an empty argument array.
        if (parameterTypes.length == 0) {
            return false;
        }
        for (int i = 0; i < parameterTypes.length; i++) {
            Class<?> parameterType = parameterTypes[i];
            Class<?> aClass = arguments[i].getClass();
            if (!typeMatches(parameterType, aClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A primitive parameter accepts only its exact wrapper, with no widening, so an Integer
     * argument does not fit a long parameter; a reference parameter accepts the same class or any
     * subclass or implementation.
     */
    private static boolean typeMatches(Class<?> parameterType, Class<?> aClass) {
        return (parameterType == boolean.class && aClass == Boolean.class)
                || (parameterType == byte.class && aClass == Byte.class)
                || (parameterType == char.class && aClass == Character.class)
                || (parameterType == short.class && aClass == Short.class)
                || (parameterType == int.class && aClass == Integer.class)
                || (parameterType == long.class && aClass == Long.class)
                || (parameterType == float.class && aClass == Float.class)
                || (parameterType == double.class && aClass == Double.class)
                || parameterType.isAssignableFrom(aClass);
    }

    public static void close() {
        REF.close();
    }

    /**
     * Prevents instantiation; all access is through static methods.
     */
    private LWP() {}
}
