/*
 * Posts raw image bytes to a URL on a background thread and hands the reply to an ApiServer20
 * callback as an ImageUploadResponse. execute must be given the URL string and then the byte
 * array. doInBackground passes them to uploadImage, which returns the body text, or "" on a
 * non-200 status; any exception is caught in doInBackground, which then returns null.
 * onPostExecute parses the text with Gson on the UI thread. Empty, null and unparsable replies all
 * become a PROCESS_FAIL response named "UpdateProfileImage", and every outcome goes through
 * onSuccess, so callers must check getResultType.
 */
package com.evsato.sdk.server20.image;

import android.os.AsyncTask;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUpload extends AsyncTask<Object, String, String> {
	/**
	 * When this is null, onPostExecute drops the result without notifying anyone.
	 */
	private ApiServer20.ICallbackApiServer20 callback;

	public ImageUpload(ApiServer20.ICallbackApiServer20 callback) {
		this.callback = callback;
	}

	/**
	 * Sends the bytes as the POST body with a Content-Length taken from image.length. It waits up
	 * to 10 s to connect and 5 s per read.
	 */
	private String uploadImage(String urlStr, byte[] image) throws IOException {
		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "text/plain");
			conn.setRequestProperty("Content-Length", Integer.toString(image.length));

			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000 /* milliseconds */);
			conn.setReadTimeout(5000 /* milliseconds */);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			// The output stream is written and closed before getResponseCode, which sends the
			// request and waits for the status.
			OutputStream os = conn.getOutputStream();
			os.write(image);

			os.flush();
			os.close();

			int statusCode = conn.getResponseCode();
			// Any status other than 200 returns "" without reading the body, which onPostExecute
			// treats as failure.
			if (statusCode != HttpURLConnection.HTTP_OK) {
				return "";
			}

			is = conn.getInputStream();
			// The body is decoded as UTF-8.
			Reader reader = new InputStreamReader(is, "UTF-8");
			char[] buffer = new char[500];
			// Read in 500-char chunks until the end of the stream.
			StringBuilder sb = new StringBuilder();
			int n;
			while ((n = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}

			return sb.toString();
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();    }

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (callback != null) {
			// Catches both the null from an exception and the "" from a non-200 status.
			if (result != null && !result.equals("")) {
				// trim() drops surrounding whitespace before parsing.
				ImageUploadResponse responseObj;
				// A body that is not valid JSON for ImageUploadResponse falls back to the same
				// failure object as an empty reply.
				try {
					responseObj = new Gson().fromJson(result.trim(), ImageUploadResponse.class);
				} catch (JsonParseException e) {
					responseObj = new ImageUploadResponse();
					responseObj.setApiName("UpdateProfileImage");
					responseObj.setResult(ResultType.getValue(ResultType.PROCESS_FAIL));
					responseObj.setData("");
				}
				callback.onSuccess(responseObj);
			} else {
				ImageUploadResponse responseObj = new ImageUploadResponse();
				responseObj.setApiName("UpdateProfileImage");
				responseObj.setResult(ResultType.getValue(ResultType.PROCESS_FAIL));
				responseObj.setData("");
				callback.onSuccess(responseObj);
			}
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		String result = null;
		try {
			// A missing or wrongly typed parameter throws here and is swallowed like a network
			// error, leaving result null.
			result = uploadImage((String ) params[0], (byte[]) params[1]);
		} catch (Exception e) {
		}

		return result;
	}
}
