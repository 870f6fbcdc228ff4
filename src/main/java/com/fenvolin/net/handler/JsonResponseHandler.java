package com.fenvolin.net.handler;

import com.fenvolin.net.request.NetRequest;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the body on as a JSONObject; a body that is no JSON object goes to onFailure.
 */
public class JsonResponseHandler extends TextReponseHandler {

	@Override
	public void onSuccess(NetRequest request, int statusCode, Header[] headers, String responseString) {
		JSONObject response;
		try {
			response = new JSONObject(responseString);
		} catch (JSONException e) {
			onFailure(request, statusCode, headers, responseString, e);
			return;
		}
		onSuccess(request, statusCode, headers, response);
	}

	public void onSuccess(NetRequest request, int statusCode, Header[] headers, JSONObject response) {
	}
}
