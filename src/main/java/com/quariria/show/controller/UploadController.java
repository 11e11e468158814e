/*
 * Makes two server calls. One is a multipart photo-group upload run by an UploadTask, whose string
 * result is parsed into CommResEntity<UploadEntity>. The other fetches labels through the Volley
 * queue. Both pass a parsed entity or null to the callback.
 */
package com.quariria.show.controller;

import android.text.TextUtils;

import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.core.task.UploadTask;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.UploadEntity;
import com.quariria.show.util.JsonUtils;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

public class UploadController extends BaseController {
	private static final String TAG = "UploadController";


	public void uploadPhotoList(String pgsummary, String pgtype,
			int charm, ArrayList<String> fileToUpload,final SimpleCallback callback) {
		long uid = mConfigDao.getUserId();
        
        // DataHandler builds the multipart body from the stored user id, the summary, type, charm
        // value and file paths.
        MultipartEntity multipartEntity = mDataHandler.getUploadEntity(uid, pgsummary, pgtype, charm, fileToUpload);
        
        // Only onFinished reports back. The empty onStart, onProgress and onCancelled do not call
        // the callback.
        new UploadTask(multipartEntity, new UploadTask.UploadCallback() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onProgress(Integer... values) {
			}
			
			@Override
			public void onFinished(String result) {
				// A null or empty result string counts as a failure and yields null.
				if(TextUtils.isEmpty(result)) {
					onCallback(callback, null);
				} else {
					// The cast is needed because jsonToBean receives only a runtime Type, taken
					// from the TypeToken.
					CommResEntity<UploadEntity> resultEntity = (CommResEntity<UploadEntity>) JsonUtils.jsonToBean(result, new TypeToken<CommResEntity<UploadEntity>>(){}.getType());
					onCallback(callback, resultEntity);
				}
				
			}
			
			@Override
			public void onCancelled() {
			}
		}).execute(getUrl("photogroup/upload"));
	}
	
	public void reqLabels(final SimpleCallback callback) {
		// Uses the raw CommResEntity type, so its payload has no declared type.
		String url = getUrl("upload!getSYSLableList");
		GsonRequest<CommResEntity> req = new GsonRequest<CommResEntity>(url,
				new Response.Listener<CommResEntity>() {

					@Override
					public void onResponse(CommResEntity response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onCallback(callback, null);
					}
				}) {

			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return null;
			}
		};

		req.setTypeOfT(new TypeToken<CommResEntity>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}
}
