package com.cyrorel.net.http;

/**
 * Turns the fully buffered response body into the object stored on the session.
 */
public abstract interface HttpResponseHandler<T> {
    public abstract T handleResponse(byte[] responseBody)
            throws Exception;
}
