/*
 * Decodes the whole body as UTF-8 text; this is HttpConnect's default handler.
 */
package com.cyrorel.net.http;

public class HttpResponseHandlerString implements HttpResponseHandler<String> {
    public String handleResponse(byte[] responseBody)
            throws Exception {
        return new String(responseBody, "utf-8");
    }
}
