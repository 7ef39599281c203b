/*
 * Static HTTP helpers over OkHttp. init builds two clients with 10-second connect and 15-second
 * read and write timeouts, and both share one lazily built TLS socket factory. init must run
 * before any request, since both client fields stay null until then. Each request helper puts the
 * token from PussApplication in a header named by UrlUtils.PARAM_TOKEN, using an empty string when
 * there is none, and logs the URL through PussLog. The cache flag, or the NC variants that pass
 * false, only chooses which of the two clients runs the call. RequestParams-based helpers add
 * pname and send every parameter in the query string, while the FormEncodingBuilder posts send a
 * form body.
 */
package com.obvinor.puss.common.util;

import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class PussClient {
	public static OkHttpClient client;
	public static OkHttpClient noCacheClient;
	public static final String HTTP_CACHE_DIR = "puss_http_cache";
	public static final long HTTP_CACHE_SIZE = 20 * 1024 * 1024; // 20 MiB

	/**
	 * Content type of the empty bodies sent by the two RequestParams postAsync overloads.
	 */
	public final static MediaType MEDIA_TYPE_MARKDOWN = MediaType
			.parse("text/x-markdown; charset=utf-8");

	public static void init() {
		client = new OkHttpClient();
		client.setConnectTimeout(10, TimeUnit.SECONDS);
		client.setWriteTimeout(15, TimeUnit.SECONDS);
		client.setReadTimeout(15, TimeUnit.SECONDS);

		noCacheClient = new OkHttpClient();
		noCacheClient.setConnectTimeout(10, TimeUnit.SECONDS);
		noCacheClient.setWriteTimeout(15, TimeUnit.SECONDS);
		noCacheClient.setReadTimeout(15, TimeUnit.SECONDS);
		client.setSslSocketFactory(getTrustedFactory());
		noCacheClient.setSslSocketFactory(getTrustedFactory());
	}

	private static SSLSocketFactory TRUSTED_FACTORY;

	/**
	 * Builds the factory on first use and caches it in TRUSTED_FACTORY, so both clients in init
	 * receive the same instance.
	 */
	private static SSLSocketFactory getTrustedFactory() {
		if (TRUSTED_FACTORY == null) {
			try {
				final SSLContext sslContext = SSLContext.getInstance("TLS");
				// default trust managers validate the server certificate chain
				sslContext.init(null, null, new SecureRandom());
				TRUSTED_FACTORY = sslContext.getSocketFactory();
			} catch (GeneralSecurityException e) {
				final IOException ioException = new IOException(
						"Security exception configuring SSL context");
				ioException.initCause(e);
			}
		}
		return TRUSTED_FACTORY;
	}

	/**
	 * post and postNC block the calling thread until the response arrives, so they must not run on
	 * Android's main thread.
	 */
	public static Response post(String url, FormEncodingBuilder formEncodingBuilder)
			throws IOException {
		return post(true, url, formEncodingBuilder);
	}

	public static Response postNC(String url,
			FormEncodingBuilder formEncodingBuilder) throws IOException {
		return post(false, url, formEncodingBuilder);
	}

	public static void postAsync(String url,
			FormEncodingBuilder formEncodingBuilder, Callback callback) {
		postAsync(true, url, formEncodingBuilder, callback);
	}

	public static void postNCAsync(String url,
			FormEncodingBuilder formEncodingBuilder, Callback callback) {
		postAsync(false, url, formEncodingBuilder, callback);
	}

	public static Response post(boolean cache, String url,
			FormEncodingBuilder formEncodingBuilder) throws IOException {
		// A null builder becomes an empty form, so the request is still a POST with a body.
		if (formEncodingBuilder == null) {
			formEncodingBuilder = new FormEncodingBuilder();
		}
		RequestBody formBody = formEncodingBuilder.build();

		Request request = new Request.Builder()
				.url(url)
				.header(
						UrlUtils.PARAM_TOKEN,
						PussApplication.getInstance().getToken() == null ? ""
								: PussApplication.getInstance().getToken())
				.post(formBody).build();
		PussLog.pLog("url", request.urlString());
		// The caller must close the body of the returned Response.
		return cache ? client.newCall(request).execute() : noCacheClient
				.newCall(request).execute();
	}

	public static void postAsync(boolean cache, String url,
			FormEncodingBuilder formEncodingBuilder, Callback callback) {
		if (formEncodingBuilder == null) {
			formEncodingBuilder = new FormEncodingBuilder();
		}
		RequestBody formBody = formEncodingBuilder.build();
		Request request = new Request.Builder()
				.url(url)
				.header(
						UrlUtils.PARAM_TOKEN,
						PussApplication.getInstance().getToken() == null ? ""
								: PussApplication.getInstance().getToken())
				.post(formBody).build();
		PussLog.pLog("url", request.urlString());
		// Same setup as post, but enqueue returns at once and the callback later receives the
		// response or the failure.
		if (cache) {
			client.newCall(request).enqueue(callback);
		} else {
			noCacheClient.newCall(request).enqueue(callback);
		}

	}

	/**
	 * Returns the enqueued Call so the caller can later pass it to cancelCall; getNCAsync drops
	 * it, so its requests cannot be cancelled this way.
	 */
	public static Call getAsync(String url, RequestParams requestParams,
			Callback callback) {
		return getAsync(true, url, requestParams, callback);
	}

	public static void getNCAsync(String url, RequestParams requestParams,
			Callback callback) {
		getAsync(false, url, requestParams, callback);
	}

	public static Response get(String url, RequestParams requestParams)
			throws IOException {
		return get(true, url, requestParams);
	}

	public static Response getNC(String url, RequestParams requestParams)
			throws IOException {
		return get(false, url, requestParams);
	}

	private static Response get(boolean cache, String url,
			RequestParams requestParams) throws IOException {
		if (requestParams == null) {
			requestParams = new RequestParams();
		}
		// pname is put before the query string is built, so it is sent with every GET.
		requestParams.put(UrlUtils.PARAM_PNAME, PussConstants.PACKAGE_NAME);
		url = UrlUtils.getUrlWithQueryString(url, requestParams);
		PussLog.pLog("PussClient get-->>>", url);
		Request request = new Request.Builder()
				.url(url)
				.header(
						UrlUtils.PARAM_TOKEN,
						PussApplication.getInstance().getToken() == null ? ""
								: PussApplication.getInstance().getToken())
				.build();
		return cache ? client.newCall(request).execute() : noCacheClient
				.newCall(request).execute();
	}

	private static Call getAsync(boolean cache, String url,
			RequestParams requestParams, Callback callback) {
		if (requestParams == null) {
			requestParams = new RequestParams();
		}
		// As in get, pname is added before the query string is built, here and in both
		// RequestParams postAsync overloads below.
		requestParams.put(UrlUtils.PARAM_PNAME, PussConstants.PACKAGE_NAME);
		url = UrlUtils.getUrlWithQueryString(url, requestParams);
		PussLog.pLog("url", url);
		Request request = new Request.Builder()
				.url(url)
				.header(
						UrlUtils.PARAM_TOKEN,
						PussApplication.getInstance().getToken() == null ? ""
								: PussApplication.getInstance().getToken())
				.build();
		// enqueue returns at once; the callback later runs on an OkHttp worker thread, not the UI
		// thread.
		Call call;
		if (cache) {
			call = client.newCall(request);
			call.enqueue(callback);
		} else {
			call = noCacheClient.newCall(request);
			call.enqueue(callback);
		}
		return call;
	}

	/**
	 * Unlike the FormEncodingBuilder posts, the parameters go in the URL and the body is empty;
	 * this overload and the next always use noCacheClient.
	 */
	public static void postAsync(String url, RequestParams requestParams,
			Callback callback) {
		if (requestParams == null) {
			requestParams = new RequestParams();
		}
		requestParams.put(UrlUtils.PARAM_PNAME, PussConstants.PACKAGE_NAME);
		url = UrlUtils.getUrlWithQueryString(url, requestParams);
		PussLog.pLog("url", url);
		Request request = new Request.Builder()
				.url(url)
				.header(
						UrlUtils.PARAM_TOKEN,
						PussApplication.getInstance().getToken() == null ? ""
								: PussApplication.getInstance().getToken())
				.post(RequestBody.create(MEDIA_TYPE_MARKDOWN, ""))
				.build();
		noCacheClient.newCall(request).enqueue(callback);
	}

	/**
	 * Despite its name, this overload calls execute, so it blocks and returns the Response like
	 * post.
	 */
	public static Response postAsync(String url, RequestParams requestParams)
			throws IOException {
		if (requestParams == null) {
			requestParams = new RequestParams();
		}
		requestParams.put(UrlUtils.PARAM_PNAME, PussConstants.PACKAGE_NAME);
		url = UrlUtils.getUrlWithQueryString(url, requestParams);
		PussLog.pLog("url", url);
		Request request = new Request.Builder()
				.url(url)
				.header(
						UrlUtils.PARAM_TOKEN,
						PussApplication.getInstance().getToken() == null ? ""
								: PussApplication.getInstance().getToken())
				.post(RequestBody.create(MEDIA_TYPE_MARKDOWN, ""))
				.build();
		return noCacheClient.newCall(request).execute();
	}

	/**
	 * 取消一个HTTP请求
	 */
	public static void cancelCall(Call call) {
		// Null and already cancelled calls are skipped, so repeated calls do nothing more.
		if (call != null && call.isCanceled() != true) {
			PussLog.pLog("PussClient", "cancelCall..");
			call.cancel();
			PussLog.pLog("PussClient", "call is Canceled " + call.isCanceled());
		}
	}

}
