/*
 * Supplies a pair of message filters for the MID header. output stamps each outgoing question with
 * a MessageId built from the question's id and retry count. It also copies the request's MID onto
 * the response of each answer. input rejects incoming messages that carry no MID.
 */
package com.selrovel.protocol.message;

import com.selrovel.protocol.Message;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.headers.Android;
import com.selrovel.protocol.headers.MessageId;
import com.selrovel.protocol.transport.Answer;
import com.selrovel.protocol.transport.Function;
import com.selrovel.protocol.transport.Question;

public class Mid {

    public Function<Object, Object> output() {
        return new Function<Object, Object>() {
            @Override
            public Object apply(Object input) throws Exception {
                if (input instanceof Answer) {
                    Answer answer = (Answer) input;
                    Request request = answer.request();
                    return new Answer(request, answer.response().set(Android.MID, request.peek(Android.MID)));
                }
                if (input instanceof Question) {
                    Question question = (Question) input;
                    // The question is updated in place through setRequest and returned as the same
                    // object, so its id and retry count stay with it.
                    Request request = question.request().set(Android.MID, new MessageId(question.id(), question.getRetryCount()));
                    question.setRequest(request);
                    return question;
                }
                return input;
            }
        };
    }

    public Function<Object, Object> input() {
        return new Function<Object, Object>() {
            @Override
            public Object apply(Object input) throws Exception {
                if (input instanceof Message) {
                    Message message = (Message) input;
					// A message without a MID yields null instead of itself; inputs that are not a
					// Message pass through unchanged.
					MessageId mid = (MessageId) message.peek(Android.MID, null);
					if (mid == null) {
						return null;
					}
                    return message;
                }
                return input;
            }
        };
    }
}
