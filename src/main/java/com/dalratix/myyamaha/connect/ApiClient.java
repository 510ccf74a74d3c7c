/*
 * Fetches the showroom bike list from the MOTO endpoint with a new AsyncHttpClient and a timeout
 * of 1000 * 60 * 5 = 300000 ms, five minutes. On success a non-null response is converted from XML
 * to JSON and the raw text is logged; a JSONException from the conversion is only printed.
 */
package com.dalratix.myyamaha.connect;

import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalratix.myyamaha.enums.URLS;
import com.dalratix.myyamaha.listener.GetMotoListener;

import org.json.JSONException;
import org.json.XML;

public class ApiClient {
	/**
	 * Static and replaced on every getMoto call, so it always refers to the most recent client.
	 */
	static AsyncHttpClient client;

	public static void getMoto(AQuery aq, Context main,
			GetMotoListener callback) {

		client = new AsyncHttpClient();
		client.setTimeout(1000 * 60 * 5);

		client.get(URLS.URL.MOTO.GETURL(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (response != null) {
					try {
						XML.toJSONObject(response);

						Log.d("Yamaha", String.valueOf(response));

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

}
