package com.quariria.show.core.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * Decodes the JSON response into typeOfT with Gson. Built with the method left open, so a request
 * whose getParams() returns a map is POSTed as a form and one that returns null is a GET.
 */
public class GsonRequest<T> extends Request<T> {

	private static final Gson sGson = new Gson();

	private final Response.Listener<T> mListener;
	private Type mTypeOfT;

	@SuppressWarnings("deprecation")
	public GsonRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(url, errorListener);
		mListener = listener;
	}

	/**
	 * This must be set before the request is queued, because Gson decodes into this type.
	 */
	public void setTypeOfT(Type typeOfT) {
		mTypeOfT = typeOfT;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, with UTF-8 when the header names
			// none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			T result = sGson.fromJson(json, mTypeOfT);
			// An empty body decodes to null, and this is reported as a ParseError instead of being
			// delivered.
			if (result == null) {
				return Response.error(new ParseError(response));
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (RuntimeException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
