/*
 * Carries one request's outcome to the listener: the session, which holds the response code,
 * headers and data, plus a success flag and, on failure, an error kind and extras. Results start
 * as successes; only RESPONSE_ERROR results get the HTTP code as extra[0], and all others leave
 * extra null.
 */
package com.cyrorel.net.http;

public class HttpResult {
    private HttpSession httpSession;
    private boolean isSuccess = true;
    private HttpError httpError;
    private Object[] extra;

    public HttpResult(HttpSession httpSession) {
        this.httpSession = httpSession;
    }

    public HttpSession getHttpSession() {
        return this.httpSession;
    }

    public boolean isSuccess() {
        return this.isSuccess;
    }

    public HttpError getHttpError() {
        return this.httpError;
    }

    /**
     * Setting any error kind, CANCEL included, marks the result failed.
     */
    protected HttpResult setHttpError(HttpError httpError) {
        this.isSuccess = false;
        this.httpError = httpError;
        return this;
    }

    public Object[] getExtra() {
        return this.extra;
    }

    protected HttpResult setExtra(Object... extra) {
        this.extra = extra;
        return this;
    }

    public enum HttpError {
        CANCEL, CONNECT_FAILED, CONNECT_TIME_OUT, RESPONSE_ERROR, ERROR, OUT_OF_MEMORY
    }
}
