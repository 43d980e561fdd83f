package app.net.request;

import app.net.base.ApiView;
import app.sdk.core.net.api.BaseRequest;
import app.sdk.core.net.impl.ApiServiceImpl;

import java.util.Map;

import rx.Subscriber;

/**
 * Sends one API call through ApiServiceImpl and reports its lifecycle to the ApiView it was given.
 * Each call is registered with addSubscription so that BaseRequest can manage it.
 */
public class ApiRequest extends BaseRequest {

	public ApiRequest(ApiView view) {
		this.view = view;
		apiService = new ApiServiceImpl();
	}

	public void request(final String instruction, Map<String, String> map) {
		addSubscription(apiService.request(instruction, map)
				.subscribe(new Subscriber() {
					@Override
					public void onStart() {
						view.onRequestStart();
					}

					// This is a helper rather than an override; onNext casts each emission to
					// String and routes it here, tagged with its instruction.
					public void onText(String json) {
						view.onResponse(instruction, json);
					}

					@Override
					public void onCompleted() {
						view.onCompleted();
					}

					@Override
					public void onError(Throwable e) {
						// The instruction and message are joined with no separator, so "login" and
						// "timeout" give "logintimeout", and a null message gives "loginnull".
						view.onError(instruction + e.getMessage());
						// onError calls onCompleted itself, so the view gets onCompleted on
						// failure too, not only on success.
						onCompleted();
					}

					@Override
					public void onNext(Object o) {
						onText((String) o);
					}
				}));
	}

}
