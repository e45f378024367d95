/*
 * Filled by doInBackground: the config used, the status and raw text when the server answered, and
 * then either bodyObj or exception.
 */
package cn.quanelia.base.util.rest;

import org.springframework.http.HttpStatus;

/**
 * The outcome of a ZWAsyncTask: the parsed body, or the exception that stopped it.
 */
public class ZWResult<T> {
	public T bodyObj;
	public String responseBody;
	public HttpStatus status;
	public Exception exception;
	public ZWRequestConfig config;
}
