/*
 * Turns a complete response body's bytes into the session's response object.
 */
package com.cyrorel.net.http;

public interface HttpResponseHandler<T> {
    T handleResponse(byte[] responseBody)
            throws Exception;
}
