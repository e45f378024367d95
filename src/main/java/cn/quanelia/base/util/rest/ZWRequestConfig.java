/*
 * Holds one request's settings. Parameters go in through putValue, encoded with the current
 * charset, or through putValueWithOutEncode, and come out joined by getQuery. ZWAsyncTask uses
 * that string as the query or form body and in its duplicate check. copyDefault starts a config
 * from the static template, so shared parameters and headers are set once.
 */
package cn.quanelia.base.util.rest;

import org.springframework.http.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a ZWAsyncTask requests: url, method, parameters (kept in the order put) and headers.
 */
public class ZWRequestConfig {

	/**
	 * The template copyDefault copies.
	 */
	public static ZWRequestConfig defaultConfig = new ZWRequestConfig();

	public String url;
	public HttpMethod httpMethod = HttpMethod.GET;
	/**
	 * Both timeouts are in milliseconds.
	 */
	public int connectTimeout = 15000;
	public int readTimeout = 30000;
	/**
	 * Used to encode parameters and the form body and to decode the response; change it before
	 * putValue, since values already put keep their old encoding.
	 */
	public String charset = "UTF-8";

	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public static ZWRequestConfig copyDefault() {
		// Copies the map contents, so puts on the copy leave defaultConfig unchanged.
		ZWRequestConfig config = new ZWRequestConfig();
		config.url = defaultConfig.url;
		config.httpMethod = defaultConfig.httpMethod;
		config.connectTimeout = defaultConfig.connectTimeout;
		config.readTimeout = defaultConfig.readTimeout;
		config.charset = defaultConfig.charset;
		config.params.putAll(defaultConfig.params);
		config.headers.putAll(defaultConfig.headers);
		return config;
	}

	/**
	 * Percent-encodes the value once; a null value puts nothing.
	 */
	public void putValue(String key, Object value) {
		if (value == null)
			return;
		try {
			// A repeated key keeps its first position and takes the new value. Example: "a b&c" is
			// stored as a+b%26c.
			params.put(key, URLEncoder.encode(String.valueOf(value), charset));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Sends the value as it is (the caller encodes it if it needs); a null value puts nothing.
	 */
	public void putValueWithOutEncode(String key, Object value) {
		if (value != null)
			params.put(key, String.valueOf(value));
	}

	public void putHeaderValue(String key, String value) {
		// ZWAsyncTask copies these onto the request; a Content-Type set here overrides the form
		// type it would otherwise add.
		headers.put(key, value);
	}

	public Map<String, String> getHeaders() {
		// Returns the live map, so changes made through it affect this config.
		return headers;
	}

	/**
	 * k1=v1&k2=v2 in the order put.
	 */
	public String getQuery() {
		// An empty map gives "", which adds nothing to a GET url and sends an empty POST body.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
