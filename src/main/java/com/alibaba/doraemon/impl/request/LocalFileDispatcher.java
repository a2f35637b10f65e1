/*
 * A Runnable that serves a request whose URL is a local file path. It delivers a 200 success
 * carrying a stream over the file and the file's length. Any exception, from opening the stream or
 * during delivery, is turned into an error through the same ResponseDelivery.
 */
package com.alibaba.doraemon.impl.request;

import com.alibaba.doraemon.request.RequestInputStream;

import java.io.File;

public class LocalFileDispatcher implements Runnable {
	
	private final VolleyRequest<RequestInputStream> mRequest;
	private final ResponseDelivery mDelivery;
	
	public LocalFileDispatcher(VolleyRequest<RequestInputStream> request, ResponseDelivery delivery) {
		mRequest = request;
		mDelivery = delivery;
	}

	@Override
	public void run() {
		try {
			String path = mRequest.getUrl();
			
			mDelivery.postResponse(mRequest, VolleyResponse.success(
					200, OutInputStream.fromLocalFile(path),
					new File(path).length(), null));
		} catch(Exception e) {
			mDelivery.postError(mRequest, new VolleyError(e));
		}
	}

}
