/*
 * Base for typed push handlers: each one registers itself with the dispatcher under its topic and
 * records its own type argument, which the dispatcher uses to convert decoded bodies.
 */
package com.selrovel.idl.client.push;

import com.selrovel.protocol.headers.MessageId;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ReceiverMessageHandler<T> {

    private Type type;
    private String topic;

    /**
     * The type is read from the direct superclass, as in new
     * ReceiverMessageHandler<String>("t"){}; a subclass without a type argument there fails the
     * cast. Registration happens before any subclass constructor body runs.
     */
    public ReceiverMessageHandler(String topic) {
        Type supeType = getClass().getGenericSuperclass();
        ParameterizedType pt = (ParameterizedType) supeType;
        type = pt.getActualTypeArguments()[0];
        this.topic = topic;

        DispatchMessage.DISPATCH.registryHandler((ReceiverMessageHandler<Object>) this);
    }

    public String getTopic() {
        return topic;
    }

    public Type getReturnType() {
        return type;
    }

    public abstract void caught(MessageId mid, Throwable e);

    public abstract void onReceived(MessageId mid, T data);

}
