/*
 * Adapts a Listen object to one received entry point. drive scans the listener's methods once,
 * turning each Path-annotated method into an Invoker. For each request the invokers are tried in
 * order and the first match handles it; if none matches, unhandled is called. Any exception,
 * including one from unhandled, goes to caught. ignoreListen returns a driver that drops every
 * request.
 */
package com.selrovel.protocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ListenDriver {

    public static ListenDriver ignoreListen() {
        return new ListenDriver() {
            @Override
            public void received(Request request, Context context) {
            }
        };

    }

    public static ListenDriver drive(final Listen listen) {
        // Invokers are built once per driver, not per request.
        final Iterable<Invoker> invokers = ReflectionUtil.map(listen, new ListenInvokerFactory(listen));
        return new ListenDriver() {
            @Override
            public void received(Request request, Context context) {
                try {
                    for (Invoker invoker : invokers) {
                        if (invoker.invoke(request, context)) {
                            return;
                        }
                    }
                    listen.unhandled(request, context);
                } catch (InvocationTargetException t) {
                    // Unwraps the reflective wrapper so caught receives the exception the handler
                    // method itself threw.
                    listen.caught(t.getCause(), context);
                } catch (Throwable t) {
                    listen.caught(t, context);
                }
            }
        };
    }

    public abstract void received(Request request, Context context);

    static class ListenInvokerFactory implements Function<Method, Invoker> {
        private final Listen listen;

        public ListenInvokerFactory(Listen listen) {
            this.listen = listen;
        }

        @Override
        public Invoker apply(final Method method) {
            final Listen.Path path = method.getAnnotation(Listen.Path.class);
            if (path == null) {
                // Methods without Path get no invoker.
                return null;
            }
            // Lets private handler methods be called.
            method.setAccessible(true);
            return new Invoker() {
                @Override
                public boolean invoke(Request request, Context context) throws Exception {
                    if (!request.startLine().matches(path.value())) {
                        return false;
                    }

                    // The handler is called with (request, context); a method with other
                    // parameters makes invoke throw IllegalArgumentException, which reaches
                    // caught.
                    method.invoke(listen, request, context);
                    return true;
                }
            };
        }
    }

    interface Invoker {
        boolean invoke(Request request, Context context) throws Exception;
    }

}
