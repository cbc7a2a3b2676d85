/*
 * Holds the state of one HTTP exchange: the request address, method, headers, form parameters or
 * JSON body and optional SSL socket factory, plus the response code, headers, body object, error
 * stream and handler filled in afterwards. Request and response lists start as null and are
 * created on the first accepted pair, so their getters return null until then. defaultHttpMethod
 * picks a method only when none was set explicitly. Equality rests only on a random id made per
 * instance.
 */
package com.cyrorel.net.http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLSocketFactory;

public class HttpSession {
	public enum ContentType {
		JSON
	}

	public enum HttpMethod {
		GET, POST,
		@Deprecated
		HEAD,
		@Deprecated
		OPTIONS,
		@Deprecated
		PUT,
		DELETE,
		@Deprecated
		TARCE
	}

	private Object responseData;
	private HttpResponseHandler<?> responseHandler;
	private String requestJsonParams;
	private SSLSocketFactory sslSocketFactory;
	private ContentType contentType;
	private List<HttpPair> requestParams;
	private List<HttpPair> requestHeaders;
	private List<HttpPair> responseHeaders;
	private HttpMethod httpMethod;
	private String address;
	/**
	 * Fixed once per instance from a random UUID; equals compares nothing else, so two separately
	 * built sessions with identical requests are still unequal.
	 */
	private final String sessionId = UUID.randomUUID().toString();
	private int responseCode;
	private InputStream errorStream;

	public String getSessionId() {
		return sessionId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public ContentType getContentType() {
		return this.contentType;
	}

	/**
	 * Replaces any earlier JSON body rather than adding to it, and is kept apart from
	 * requestParams, so it never affects defaultHttpMethod.
	 */
	public void addJsonParam(String jsonParams) {
		this.requestJsonParams = jsonParams;
	}

	public String getJsonRequestParams() {
		return requestJsonParams;
	}

	/**
	 * Pairs with a null key or value are dropped silently; duplicate keys are kept in insertion
	 * order.
	 */
	public void addParam(String key, String value) {
		if (key != null && value != null) {
			if (requestParams == null) {
				requestParams = new ArrayList<HttpPair>();
			}
			requestParams.add(new HttpPair(key, value));
		}
	}

	public List<HttpPair> getRequestParams() {
		return requestParams;
	}

	/**
	 * An explicitly set method is left alone; otherwise POST is chosen when at least one form
	 * parameter was accepted, else GET, so a session with only a JSON body gets GET.
	 */
	public void defaultHttpMethod() {
		if (getHttpMethod() == null) {
			if (getRequestParams() != null) {
				setHttpMethod(HttpMethod.POST);
			} else {
				setHttpMethod(HttpMethod.GET);
			}
		}
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	/**
	 * Same null filtering and lazy list creation as addParam.
	 */
	public void addHeader(String key, String value) {
		if (key != null && value != null) {
			if (requestHeaders == null) {
				requestHeaders = new ArrayList<HttpPair>();
			}
			requestHeaders.add(new HttpPair(key, value));
		}
	}

	public List<HttpPair> getRequestHeaders() {
		return requestHeaders;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Same null filtering and lazy list creation as the request lists; getResponseHeaders stays
	 * null if no header was accepted.
	 */
	public void addResponseHeaders(String key, String value) {
		if (key != null && value != null) {
			if (responseHeaders == null) {
				responseHeaders = new ArrayList<HttpPair>();
			}
			responseHeaders.add(new HttpPair(key, value));
		}
	}

	public List<HttpPair> getResponseHeaders() {
		return responseHeaders;
	}

	public void setResponseData(Object responseData) {
		this.responseData = responseData;
	}

	public Object getResponseData() {
		return responseData;
	}

	public void setResponseHandler(HttpResponseHandler<?> responseHandler) {
		this.responseHandler = responseHandler;
	}

	public HttpResponseHandler<?> getResponseHandler() {
		return responseHandler;
	}

	/**
	 * Equal only to another HttpSession carrying the same session id; null or other types give
	 * false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof HttpSession) {
			HttpSession other = (HttpSession) o;
			if (this.getSessionId().equals(other.getSessionId())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Stores the factory a sender can use for HTTPS; null leaves none set, and
	 * getMySSLSocketFactory returns exactly this value.
	 */
	public void setHttps(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
	}

	public SSLSocketFactory getMySSLSocketFactory() {
		return sslSocketFactory;
	}

	public void setErrorInputStream(InputStream errorStream) {
		this.errorStream = errorStream;
	}

	public InputStream getErrorInputStream() {
		return errorStream;
	}

}
