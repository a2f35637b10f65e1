/*
 * Supplies filters for the VIA header. On output, each answer's response gets the VIA value that
 * its request carried. Each question's request has the local URI pushed on, unless that URI uses
 * the lws scheme. On input, responses have VIA removed, and requests without VIA yield null.
 */
package com.selrovel.protocol.message;

import com.selrovel.protocol.Preconditions;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.headers.Android;
import com.selrovel.protocol.transport.Answer;
import com.selrovel.protocol.transport.Function;
import com.selrovel.protocol.transport.Question;

import java.net.URI;

public class Via {

    private final URI local;
	private boolean notNeedVia;

	public Via(URI local) {
        Preconditions.checkNotNull(local, "Via.local should not be null");
        this.local = local;

		// A URI with no scheme gives null here, which does not equal "lws", so VIA is still added
		// in that case.
		this.notNeedVia = "lws".equals(local.getScheme());
    }

    public Function<Object, Object> output() {
        return new Function<Object, Object>() {
            @Override
            public Object apply(Object input) throws Exception {
                if (input instanceof Answer) {
	                Answer answer = (Answer) input;
	                Request request = answer.request();
	                return new Answer(request, answer.response().push(Android.VIA, request.peek(Android.VIA)));
                } else if (input instanceof Question && !notNeedVia) {
	                Question question = (Question) input;
	                Request request = question.request().push(Android.VIA, local);
                    // A new Question is built from the id and the updated request, rather than the
                    // existing one being changed.
                    return new Question(question.id(), request);
                }
                return input;
            }
        };
    }

    public Function<Object, Object> input() {
        return new Function<Object, Object>() {
            @Override
            public Object apply(Object input) throws Exception {
                if (input instanceof Response) {
                    return ((Response) input).remove(Android.VIA);

                } else if (input instanceof Request) {

	                Request request = (Request) input;
	                URI via = request.peek(Android.VIA, null);
	                if (via == null) {
		                return null;
	                }
	                return request;
                }
                return input;
            }
        };
    }
}
