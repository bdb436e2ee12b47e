/*
 * Builds the form from the parameters, shows a progress dialog if asked, and runs the POST on a
 * new thread. The outcome is posted back to the main thread, where the dialog is closed and the
 * listener is called with the method name as tag and the caller's code. Each send starts its own
 * thread, so answers may arrive in any order, and the code lets a listener tell them apart.
 * Timeouts, answers other than 200 and I/O errors only print a stack trace.
 */
package com.yw.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yw.acsh.icar.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One call to the tracking server: a form-encoded POST to the server URL plus the method name. The
 * response body goes to the listener on the main thread; a failed call reaches no listener.
 */
public class NetRequest {

	public interface RequestListener {
		void onRequestResult(String tag, int code, String result);
	}

	private final Context		context;
	private final int			code;
	private final boolean		showProgress;
	private final String		method;
	/**
	 * Read when the answer arrives, so it may be set after send.
	 */
	private RequestListener		listener;

	public NetRequest(Context context, int code, boolean showProgress, String method) {
		this.context = context;
		this.code = code;
		this.showProgress = showProgress;
		this.method = method;
	}

	public void setOnResultListener(RequestListener listener) {
		this.listener = listener;
	}

	public void send(HashMap<String, Object> params) {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Keys and values are UTF-8 percent-encoded, and a null value becomes the text null
			// through String.valueOf. A HashMap gives the pairs no fixed order.
			form.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
		}
		// The dialog is shown before the thread starts and is dismissed on the main thread whether
		// or not the call succeeds.
		final ProgressDialog progress = showProgress ? ProgressDialog.show(context, null, context.getString(R.string.pleaseWait)) : null;
		// The method name is appended with no separator.
		final String url = context.getString(R.string.serverUrl) + method;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = null;
				try {
					result = post(url, form.toString());
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				// null marks a failure; an empty body still counts as an answer and reaches the
				// listener.
				final String body = result;
				main.post(new Runnable() {

					@Override
					public void run() {
						if (progress != null) {
							progress.dismiss();
						}
						// A failed call closes the dialog but calls nothing, so a caller waiting
						// on it gets no signal.
						if (body != null && listener != null) {
							listener.onRequestResult(method, code, body);
						}
					}
				});
			}
		}).start();
	}

	private static String post(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 10 s to connect and 20 s to read; a timeout surfaces as an IOException, and so as a
			// silent failure.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			// Any status but 200, including other 2xx codes, is a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + ": HTTP " + connection.getResponseCode());
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// Reads to the end of the stream, then decodes the body as UTF-8 whatever charset
				// the server declares.
				in.transferTo(body);
				return body.toString(StandardCharsets.UTF_8);
			}
		}
		finally {
			// Runs on every path, after the try blocks have closed the streams.
			connection.disconnect();
		}
	}
}
