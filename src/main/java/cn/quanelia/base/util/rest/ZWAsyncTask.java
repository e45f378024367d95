/*
 * Runs one HTTP exchange for a ZWRequestConfig. onPreExecute registers the task with its
 * ZWCompatActivity and cancels it if the activity refuses. doInBackground checks the network,
 * fetches bytes, decodes them with the config charset and parses them. onPostExecute or
 * onCancelled unregisters the task and calls the handler. Failures are stored in
 * ZWResult.exception instead of being thrown.
 */
package cn.quanelia.base.util.rest;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import cn.quanelia.base.ZWApplication;
import cn.quanelia.base.exception.NetworkAvailableException;
import cn.quanelia.base.ui.ZWCompatActivity;
import cn.quanelia.base.util.net.ZWNetWorkUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests config through Spring's RestTemplate and parses the body with fastjson into the
 * TypeReference's type. The handler's callbacks run on the main thread. A task started from a
 * ZWCompatActivity is kept in its task list while it runs; with interception on, a task equal
 * to one running (same method, url and parameters) is dropped.
 */
public class ZWAsyncTask<T> extends AsyncTask<ZWRequestConfig, Integer, ZWResult<T>> {

	/**
	 * Weak, so every use must cope with the context being gone.
	 */
	public WeakReference<Context> ctx;
	/**
	 * getTaskGuid always reads this field, so it must be set before equals, hashCode or the
	 * activity's task list see the task.
	 */
	public ZWRequestConfig config;

	private final TypeReference<T> type;
	private final AsyncTaskHandler<T> handler;
	/**
	 * Set for a duplicate refused by the activity.
	 */
	private boolean rejected;
	/**
	 * Computed once, so later changes to config do not change the task's identity.
	 */
	private String guid;

	public ZWAsyncTask(Context ctx, TypeReference<T> type, AsyncTaskHandler<T> handler) {
		this.ctx = new WeakReference<Context>(ctx);
		this.type = type;
		this.handler = handler;
		handler.setTask(this);
	}

	/**
	 * False once the context is gone or its activity is finishing.
	 */
	public boolean judgeTaskValid() {
		Context context = ctx.get();
		if (context == null)
			return false;
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return !activity.isFinishing() && !activity.isDestroyed();
		}
		return true;
	}

	public String getTaskGuid() {
		// Example: a GET to /list with page=2 gives "GET /list?page=2"; the parameter order
		// matters.
		if (guid == null)
			guid = config.httpMethod + " " + config.url + "?" + config.getQuery();
		return guid;
	}

	@Override
	public boolean equals(Object o) {
		// Only tasks of the exact same class can be equal.
		return o != null && o.getClass() == getClass() && ((ZWAsyncTask<?>) o).getTaskGuid().equals(getTaskGuid());
	}

	@Override
	public int hashCode() {
		return getTaskGuid().hashCode();
	}

	private ZWCompatActivity activity() {
		Context context = ctx.get();
		return ZWApplication.isLoadRestRequest && context instanceof ZWCompatActivity ? (ZWCompatActivity) context : null;
	}

	@Override
	protected void onPreExecute() {
		ZWCompatActivity activity = activity();
		// A refused duplicate is cancelled before preDoing, so it opens no dialog.
		if (activity != null && !activity.addTask(this)) {
			rejected = true;
			cancel(false);
			return;
		}
		handler.preDoing();
	}

	@Override
	protected ZWResult<T> doInBackground(ZWRequestConfig... params) {
		// A config passed to execute wins over the field, and execute() with no arguments uses the
		// field.
		ZWRequestConfig cfg = params != null && params.length > 0 && params[0] != null ? params[0] : config;
		ZWResult<T> result = new ZWResult<T>();
		result.config = cfg;
		// A task cancelled in onPreExecute still gets here and returns an empty result without
		// touching the network.
		if (isCancelled())
			return result;
		try {
			Context context = ctx.get();
			// Offline is reported only while the context exists; without it the request is tried
			// anyway.
			if (context != null && !ZWNetWorkUtil.isNetworkAvailable(context))
				throw new NetworkAvailableException("网络不可用");
			ResponseEntity<byte[]> response = exchange(cfg);
			result.status = response.getStatusCode();
			byte[] body = response.getBody();
			result.responseBody = body == null ? null : new String(body, cfg.charset);
			if (result.responseBody != null && result.responseBody.trim().length() > 0)
				result.bodyObj = JSON.parseObject(result.responseBody, type);
			if (result.bodyObj == null)
				throw new IllegalStateException("返回内容为空:" + cfg.url);
		} catch (Exception e) {
			// HTTP errors that RestTemplate throws and parse errors all land here, possibly with
			// status unset.
			result.exception = e;
		}
		return result;
	}

	private static ResponseEntity<byte[]> exchange(ZWRequestConfig cfg) {
		// A new factory per request, so each request uses its own config's timeouts, in
		// milliseconds.
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		factory.setConnectTimeout(cfg.connectTimeout);
		factory.setReadTimeout(cfg.readTimeout);
		RestTemplate rest = new RestTemplate(factory);
		// Only byte and string converters are installed; the body is read as raw bytes and parsed
		// here.
		List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
		converters.add(new ByteArrayHttpMessageConverter());
		converters.add(new StringHttpMessageConverter(Charset.forName(cfg.charset)));
		rest.setMessageConverters(converters);

		HttpHeaders headers = new HttpHeaders();
		for (Map.Entry<String, String> e : cfg.getHeaders().entrySet())
			headers.set(e.getKey(), e.getValue());
		String query = cfg.getQuery();
		HttpMethod method = cfg.httpMethod == null ? HttpMethod.GET : cfg.httpMethod;
		String url = cfg.url;
		HttpEntity<?> entity;
		// POST and PUT send the query as a form body; every other method appends it to the url
		// after "?", or after "&" when the url already has a query.
		if (method == HttpMethod.POST || method == HttpMethod.PUT) {
			// the values are already as they go on the wire, so the form is sent as bytes
			if (!headers.containsKey("Content-Type"))
				headers.set("Content-Type", "application/x-www-form-urlencoded;charset=" + cfg.charset);
			entity = new HttpEntity<byte[]>(query.getBytes(Charset.forName(cfg.charset)), headers);
		} else {
			if (query.length() > 0)
				url = url + (url.contains("?") ? "&" : "?") + query;
			entity = new HttpEntity<Object>(headers);
		}
		// URI.create throws on characters such as spaces, which putValueWithOutEncode can let
		// through, so legalUri runs first.
		return rest.exchange(URI.create(legalUri(url)), method, entity, byte[].class);
	}

	/**
	 * Percent-encodes (UTF-8) only the characters a URI cannot hold, leaving %XX, & and = as
	 * they are.
	 */
	private static String legalUri(String url) {
		StringBuilder sb = new StringBuilder();
		// Works on UTF-8 bytes, so a non-ASCII character becomes several %XX groups.
		for (byte b : url.getBytes(Charset.forName("UTF-8"))) {
			int c = b & 0xff;
			// Example: a space (0x20) becomes %20, while % passes through, so text that is already
			// encoded is not encoded twice.
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0)
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			else
				sb.append((char) c);
		}
		return sb.toString();
	}

	@Override
	protected void onPostExecute(ZWResult<T> result) {
		// The task leaves the activity's list before any callback, so a handler that starts the
		// same request again is not refused.
		ZWCompatActivity activity = activity();
		if (activity != null)
			activity.removeTask(this);
		handler.afterTaskDoing();
		// afterTaskDoing runs even for a dead context, so a dialog still closes; the result
		// callbacks do not run.
		if (!judgeTaskValid())
			return;
		if (result.exception != null)
			handler.postError(result, result.exception);
		else
			handler.postResult(result);
	}

	@Override
	protected void onCancelled() {
		// a rejected duplicate was never added; removing it would remove the running equal task
		if (rejected)
			return;
		ZWCompatActivity activity = activity();
		if (activity != null)
			activity.removeTask(this);
		// Cancelled tasks never reach postResult or postError.
		handler.afterTaskDoing();
	}
}
