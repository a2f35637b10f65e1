/*
 * Delivers responses and errors by running a ResponseDeliveryRunnable directly on the calling
 * thread, so listeners run before postResponse or postError returns. Each delivery hands a success
 * to deliverResponse and a failure to deliverError. It then finishes the request unless the
 * response is intermediate, and runs any extra runnable last.
 */
package com.alibaba.doraemon.impl.request;

public class ExecutorDelivery implements ResponseDelivery {

	@Override
	public void postResponse(VolleyRequest<?> request, VolleyResponse<?> response) {
		postResponse(request, response, null);
	}

	@Override
	public void postResponse(VolleyRequest<?> request, VolleyResponse<?> response, Runnable runnable) {
		// The request is marked delivered before the listener runs.
		request.markDelivered();
		request.addMarker("post-response");
		dispatchResponse(new ResponseDeliveryRunnable(request, response, runnable));
	}

	@Override
	public void postError(VolleyRequest<?> request, VolleyError error) {
		request.addMarker("post-error");
		VolleyResponse<?> response = VolleyResponse.error(error);
		dispatchResponse(new ResponseDeliveryRunnable(request, response, null));
	}

	@Override
	public void postResponse(VolleyRequest<?> request, Runnable runnable) {
		// This overload runs the runnable alone, without marking the request delivered or adding a
		// marker.
		runnable.run();
	}

	// delivers synchronously on the calling thread
	private void dispatchResponse(Runnable runnable) {
		runnable.run();
	}

	@SuppressWarnings("rawtypes")
	class ResponseDeliveryRunnable implements Runnable {
		private final VolleyRequest mRequest;
		private final VolleyResponse mResponse;
		private final Runnable mRunnable;

		@SuppressWarnings("unchecked")
		public ResponseDeliveryRunnable(VolleyRequest request, VolleyResponse response,
				Runnable runnable) {
			mRequest = request;
			mResponse = response;
			mRunnable = runnable;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			if (mResponse.isSuccess()) {
				mRequest.deliverResponse(mResponse.statusCode, mResponse.result, mResponse.length,
						mResponse.headers);
			} else {
				mRequest.deliverError(mResponse.error);
			}

			// An intermediate response leaves the request open for the network refresh that
			// follows.
			if (mResponse.intermediate) {
				mRequest.addMarker("intermediate-response");
			} else {
				mRequest.finish("done");
			}

			// The extra runnable runs after finish or the intermediate marker.
			if (mRunnable != null) {
				mRunnable.run();
			}
		}
	}
}
