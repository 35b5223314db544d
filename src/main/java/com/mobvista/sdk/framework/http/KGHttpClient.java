/*
 * Both public entry points go through connect, which builds the URL, applies timeouts and headers,
 * writes any POST body and rejects non-2xx statuses before returning an open connection. request
 * then buffers the full body in memory for the ResponsePackage, while download hands each chunk to
 * the listener as it arrives. Both always disconnect in a finally block.
 */
package com.mobvista.sdk.framework.http;

import android.text.TextUtils;

import com.mobvista.sdk.framework.common.base.AppException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Sends a RequestPackage over HttpURLConnection: a GET to getUrl() followed by
 * getGetRequestParams(), or a POST of getPostRequestEntity() to getUrl(), with the package's
 * headers and timeouts. Any failure, including a status outside 200-299, is thrown as an
 * AppException.
 */
public class KGHttpClient {

	/** Settings keys (Integer milliseconds) that override the default timeouts. */
	private static final String SETTING_CONNECT_TIMEOUT = "connectTimeout";
	private static final String SETTING_READ_TIMEOUT = "readTimeout";

	/**
	 * Used when the package's settings hold no Integer for the key; the values are milliseconds,
	 * as HttpURLConnection takes them.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 15000;
	private static final int DEFAULT_READ_TIMEOUT = 30000;

	private static final int BUFFER_SIZE = 4096;

	/**
	 * Sends the request and hands the whole body to responsePackage.setContext.
	 */
	public static void request(RequestPackage requestPackage,
			ResponsePackage<?> responsePackage) throws AppException {
		request(requestPackage, responsePackage, true);
	}

	/**
	 * With withParams false a GET goes to getUrl() as it is, without the package's parameters.
	 */
	public static void request(RequestPackage requestPackage,
			ResponsePackage<?> responsePackage, boolean withParams) throws AppException {
		// connect has already checked the status, so this method only deals with failures while
		// reading the body.
		HttpURLConnection conn = connect(requestPackage, withParams);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// setContext is reached only after the whole body is read; toByteArray copies the
			// buffer, so the body briefly exists twice in memory.
			responsePackage.setContext(out.toByteArray());
		} catch (IOException e) {
			throw new AppException(AppException.TYPE_NETWORK, e);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Streams the body to the listener chunk by chunk: onProgressChanged(buffer, offset, length,
	 * percent), where percent is the share of Content-Length read so far (0 when the length is
	 * unknown). The buffer is reused for the next chunk.
	 */
	public static void download(RequestPackage requestPackage,
			IDownloadListener listener) throws AppException {
		HttpURLConnection conn = connect(requestPackage, true);
		try {
			// getContentLength gives -1 when the server sends no length, which keeps percent at 0.
			// read is a long, so read * 100 cannot overflow: with total 10000, reads of 4096 and
			// 4096 give 40 and then 81.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			long read = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				read += n;
				int percent = total > 0 ? (int) (read * 100 / total) : 0;
				// The listener has to copy or consume the bytes before returning, because the next
				// read overwrites the same buffer.
				listener.onProgressChanged(buffer, 0, n, percent);
			}
			in.close();
		} catch (IOException e) {
			throw new AppException(AppException.TYPE_NETWORK, e);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Opens the connection, sends the request and checks the status; the returned connection is
	 * ready for reading the body.
	 */
	private static HttpURLConnection connect(RequestPackage requestPackage,
			boolean withParams) throws AppException {
		String url = requestPackage.getUrl();
		if (TextUtils.isEmpty(url)) {
			throw new AppException(AppException.TYPE_URL, "empty url");
		}
		boolean isPost = requestPackage.getRequestType() == RequestPackage.TYPE_POST;
		// POST requests never carry the parameters in the URL; their data has to be in the entity.
		if (!isPost && withParams) {
			String params = requestPackage.getGetRequestParams();
			if (params != null) {
				url += params;
			}
		}

		URLConnection connection;
		try {
			connection = new URL(url).openConnection();
		} catch (MalformedURLException e) {
			throw new AppException(AppException.TYPE_URL, e);
		} catch (IOException e) {
			throw new AppException(AppException.TYPE_NETWORK, e);
		}
		// A URL such as file: or jar: opens a non-HTTP connection, which is rejected here rather
		// than failing at the cast.
		if (!(connection instanceof HttpURLConnection)) {
			throw new AppException(AppException.TYPE_URL, "not an http url: " + url);
		}
		HttpURLConnection conn = (HttpURLConnection) connection;
		conn.setConnectTimeout(getTimeout(requestPackage, SETTING_CONNECT_TIMEOUT,
				DEFAULT_CONNECT_TIMEOUT));
		conn.setReadTimeout(getTimeout(requestPackage, SETTING_READ_TIMEOUT,
				DEFAULT_READ_TIMEOUT));
		Hashtable<String, String> headers = requestPackage.getRequestHeaders();
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}

		try {
			if (isPost) {
				conn.setRequestMethod("POST");
				// setDoOutput has to be set before getOutputStream, or that call fails.
				conn.setDoOutput(true);
				HttpEntity entity = requestPackage.getPostRequestEntity();
				if (entity != null) {
					Header contentType = entity.getContentType();
					if (contentType != null) {
						// setRequestProperty replaces an earlier value, so the entity's type and
						// encoding win over package headers of the same name.
						conn.setRequestProperty("Content-Type", contentType.getValue());
					}
					Header contentEncoding = entity.getContentEncoding();
					if (contentEncoding != null) {
						conn.setRequestProperty("Content-Encoding", contentEncoding.getValue());
					}
				}
				// The output stream is opened and closed even without an entity, so a POST with an
				// empty body is still sent.
				OutputStream out = conn.getOutputStream();
				if (entity != null) {
					entity.writeTo(out);
				}
				out.close();
			}
			// For a GET this call is what actually sends the request; an IOException here goes to
			// the catch below as TYPE_NETWORK.
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				// The caller receives no connection on failure, so it is released here before
				// throwing.
				conn.disconnect();
				throw new AppException(AppException.TYPE_HTTP_STATUS, "http status " + status
						+ " from " + url);
			}
		} catch (IOException e) {
			conn.disconnect();
			throw new AppException(AppException.TYPE_NETWORK, e);
		}
		return conn;
	}

	private static int getTimeout(RequestPackage requestPackage, String key, int defValue) {
		Hashtable<String, Object> settings = requestPackage.getSettings();
		// A missing key and a value of another type, such as the String "5000", both fall back to
		// defValue.
		if (settings != null && settings.get(key) instanceof Integer) {
			return (Integer) settings.get(key);
		}
		return defValue;
	}
}
