/*
 * Dispatches a received Response to a ReplyOn listener's own annotated handler methods through
 * reflection. At construction, InvokerFactory turns each method carrying ReplyOn.Status into an
 * Invoker that fires only when the response's start-line code equals the annotation value.
 * received then tries the invokers in turn and falls back to replyOn.unhandled. Failures during
 * dispatch go to replyOn.caught, including those thrown by a handler or by unhandled.
 */
package com.selrovel.protocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

public class ReplyOnDriver {
    private final ReplyOn replyOn;
    private final Iterable<Invoker> invokers;

    public ReplyOnDriver(final ReplyOn replyOn) {
        this.replyOn = replyOn;

        this.invokers = ReflectionUtil.map(replyOn, new InvokerFactory(replyOn));
    }

    public void received(Response response){
        try {
            Iterator<Invoker> iterator = invokers.iterator();
            while(iterator.hasNext()){
                Invoker invoker = iterator.next();
                // The first invoker that accepts the response ends the search, so no later handler
                // for the same code is called.
                if(invoker.tryHandle(response)){
                    // Dispatched.
                    return;
                }
            }

            // Not dispatched. Call default
            replyOn.unhandled(response);
        }
        catch(InvocationTargetException t){
            // Reflection wraps the handler's own exception, so the cause is passed on rather than
            // the wrapper.
            replyOn.caught(t.getCause());
        }catch(Throwable t){
            replyOn.caught(t);
        }
    }
    static class InvokerFactory implements Function{
        private final ReplyOn replyOn;

        @Override
        public Object apply(Object input) {
            return createInvoker((Method) input);
        }

        public InvokerFactory(ReplyOn replyOn) {
            this.replyOn = replyOn;
        }

        public Invoker createInvoker(final Method method) {
            // A method without the annotation yields null instead of an invoker.
            final ReplyOn.Status status = method.getAnnotation(ReplyOn.Status.class);
            if(status == null){
                return null;
            }
            // Lets non-public handler methods be invoked.
            method.setAccessible(true);
            return new Invoker() {
                @Override
                public boolean tryHandle(Response response) throws Exception {
                    if(response.startLine().code() != status.value()){
                        return false;
                    }
                    // The handler is invoked on the listener with the response as its only
                    // argument; e.g. a response with code 404 reaches a method annotated with
                    // value 404.
                    method.invoke(replyOn, response);
                    return true;
                }
            };
        }
    }
    interface Invoker{
        boolean tryHandle(Response response) throws Exception;
    }
}
