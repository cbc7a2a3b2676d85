/*
 * Runs each HTTP request on a new thread with HttpURLConnection and ends it by posting an
 * HttpResult, success or an error kind, to the listener through the main looper. request()
 * captures the session and a fresh cancel flag. The thread then builds a query or body from the
 * session's parameters, sends GET, POST or DELETE with headers and timeouts, and fills the session
 * with the status code, response headers and the handled body. Cancelling only sets a flag that
 * the thread checks between stages, and exceptions and OutOfMemoryError are caught and turned into
 * error kinds.
 */
package com.cyrorel.net.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyrorel.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpConnect {
    private static final String TAG = "@CyroRel.Http";
    protected OnHttpResultListener onHttpResultListener;
    private HttpSession httpSession;
    /**
     * Null until setTimeout is called, in which case 15000 ms is used for both the connect and
     * read timeouts. The value is read when the thread configures the connection, not when
     * request() is called.
     */
    private Integer timeoutMillis;
    /**
     * The current request's flag: request() gives each request a new one, so a cancel() reaches
     * the requests started before it and not the ones after.
     */
    private AtomicBoolean isCancel = new AtomicBoolean();

    public void setOnHttpResultListener(
            OnHttpResultListener onHttpResultListener) {
        this.onHttpResultListener = onHttpResultListener;
    }

    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Only sets the flag and never closes the connection, so the thread runs on to its next check
     * before reporting CANCEL. A cancel after the last check leaves the result a success.
     */
    public void cancel() {
        this.isCancel.set(true);
    }

    /**
     * Reports the latest request's flag, not that of a request replaced by a later request().
     */
    public boolean isCancelled() {
        return this.isCancel.get();
    }

    /**
     * A null session is ignored: no thread starts and no result is ever posted.
     */
    public void request(HttpSession httpSession) {
        if (httpSession != null) {
            this.httpSession = httpSession;
            this.isCancel = new AtomicBoolean();

            requestThread();
        }
    }

    private void requestThread() {
        // The thread keeps its own request's session and flag, so a later request() on this object
        // leaves it alone.
        final HttpSession httpSession = this.httpSession;
        final AtomicBoolean isCancel = this.isCancel;
        new Thread() {
            public void run() {
                try {
                    String address = httpSession.getAddress();
                    SSLSocketFactory mySSLSocketFactory = httpSession.getMySSLSocketFactory();

                    StringBuilder requestParams = new StringBuilder();
                    List<HttpPair> httpParams;
                    // JSON sends the session's JSON string as is, and only when it is non-empty.
                    if (httpSession.getContentType() == HttpSession.ContentType.JSON) {
                        if ((httpSession.getJsonRequestParams() != null) && (httpSession.getJsonRequestParams().length() > 0))
                            requestParams.append(httpSession.getJsonRequestParams());
                    } else if (httpSession.getRequestParams() != null) {
                        // Form pairs are joined as name=value with '&'. Only values are
                        // URL-encoded as UTF-8, while names go in as given. Example: a→1 and b→"x
                        // y" give a=1&b=x+y.
                        httpParams = httpSession.getRequestParams();
                        int length = httpParams.size();
                        for (int i = 0; i < length; i++) {
                            HttpPair httpParam = httpParams.get(i);

                            if (requestParams.length() > 0)
                                requestParams.append("&");
                            requestParams.append(httpParam.getName()).append("=").append(URLEncoder.encode(httpParam.getValue(), "utf-8"));
                        }
                    }

                    HttpURLConnection connection = null;

                    httpSession.defaultHttpMethod();

                    URL url;

                    // GET carries the parameters in the query, so address A with a=1 becomes
                    // A?a=1. An empty parameter string adds no '?'.
                    if (httpSession.getHttpMethod() == HttpSession.HttpMethod.GET) {
                        if (!TextUtils.isEmpty(requestParams)) {
                            address = address + "?" + requestParams.toString();
                        }
                        LogUtil.d(TAG, "request:" + address);
                        url = new URL(address);

                        // A session socket factory forces the HTTPS cast and is set on the
                        // connection. Without one, the address prefix decides. With a factory and
                        // a plain http address, the cast fails and the request ends as ERROR.
                        if (mySSLSocketFactory != null) {
                            connection = (HttpsURLConnection) url.openConnection();
                            ((HttpsURLConnection) connection).setSSLSocketFactory(httpSession.getMySSLSocketFactory());
                        } else if (address.startsWith("https")) {
                            connection = (HttpsURLConnection) url.openConnection();
                        } else {
                            connection = (HttpURLConnection) url.openConnection();
                        }

                        connection.setRequestMethod("GET");
                        connection.setDoOutput(false);
                        connection.setDoInput(true);
                    } else if (httpSession.getHttpMethod() == HttpSession.HttpMethod.POST) {
                        // POST only logs its parameters here; they are written to the body further
                        // down.
                        LogUtil.d(TAG, "request:" + address);

                        if (httpSession.getContentType() == HttpSession.ContentType.JSON) {
                            LogUtil.d(TAG, "requestParams:" + httpSession.getJsonRequestParams());
                        } else if (httpSession.getRequestParams() != null) {
                            for (HttpPair httpParam : httpSession.getRequestParams()) {
                                LogUtil.d(TAG, "requestParams:" + httpParam.getName() + "=" + httpParam.getValue());
                            }
                        }

                        url = new URL(address);

                        if (mySSLSocketFactory != null) {
                            connection = (HttpsURLConnection) url.openConnection();
                            ((HttpsURLConnection) connection).setSSLSocketFactory(httpSession.getMySSLSocketFactory());
                        } else if (address.startsWith("https")) {
                            connection = (HttpsURLConnection) url.openConnection();
                        } else {
                            connection = (HttpURLConnection) url.openConnection();
                        }

                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                    } else if (httpSession.getHttpMethod() == HttpSession.HttpMethod.DELETE) {
                        // DELETE sends neither a query nor a body, so the session's parameters are
                        // not transmitted.
                        LogUtil.d(TAG, "request:" + address);

                        url = new URL(address);

                        if (mySSLSocketFactory != null) {
                            connection = (HttpsURLConnection) url.openConnection();
                            ((HttpsURLConnection) connection).setSSLSocketFactory(httpSession.getMySSLSocketFactory());
                        } else if (address.startsWith("https")) {
                            connection = (HttpsURLConnection) url.openConnection();
                        } else {
                            connection = (HttpURLConnection) url.openConnection();
                        }

                        connection.setRequestMethod("DELETE");
                    }

                    // The same value is used for the connect timeout and the read timeout, so a
                    // slow connect and a slow read each get the full limit.
                    connection.setConnectTimeout(HttpConnect.this.timeoutMillis != null ? HttpConnect.this.timeoutMillis : 15000);
                    connection.setReadTimeout(HttpConnect.this.timeoutMillis != null ? HttpConnect.this.timeoutMillis : 15000);

                    if (httpSession.getRequestHeaders() != null) {
                        for (HttpPair httpParam : httpSession.getRequestHeaders()) {
                            connection.setRequestProperty(httpParam.getName(), httpParam.getValue());
                        }
                    }

                    // Set after the session's headers, so it replaces any Connection header the
                    // session supplied.
                    connection.setRequestProperty("Connection", "keep-alive");

                    if (httpSession.getHttpMethod() == HttpSession.HttpMethod.POST) {
                        // The length counts the body in the platform default charset, which is
                        // UTF-8 on Android. JSON bodies are written as UTF-8 and form bodies in
                        // the default charset.
                        connection.setRequestProperty("Content-Length", String.valueOf(requestParams.toString().getBytes().length));

                        // A write failure is logged and rethrown to the outer catches, which
                        // classify it, e.g. a SocketException as CONNECT_FAILED. The stream is
                        // closed either way.
                        OutputStream dos = connection.getOutputStream();
                        try {
                            if (httpSession.getContentType() == HttpSession.ContentType.JSON) {
                                dos.write(requestParams.toString().getBytes("UTF-8"));
                            } else {
                                dos.write(requestParams.toString().getBytes());
                            }
                            dos.flush();
                        } catch (Exception e) {
                            LogUtil.e(TAG, "", e);
                            throw e;
                        } finally {
                            dos.close();
                        }
                    }

                    // First cancel check: for POST the body is already sent, while GET and DELETE
                    // have not connected yet. A cancelled request reports CANCEL without reading
                    // the status.
                    if (isCancel.get()) {
                        LogUtil.d(TAG, "responseError:" + HttpResult.HttpError.CANCEL.toString());

                        HttpResult result = new HttpResult(httpSession).setHttpError(HttpResult.HttpError.CANCEL);
                        HttpConnect.this.onResult(result);
                    } else {
                        // getResponseCode connects if needed and waits for the status. The code is
                        // stored on the session whatever its value.
                        int responseCode = connection.getResponseCode();

                        LogUtil.d(TAG, "responseCode:" + String.valueOf(responseCode));

                        httpSession.setResponseCode(responseCode);

                        int readLength;

                        // Only 200 and 201 count as success. Any other code, e.g. 204 or 404, is
                        // reported as RESPONSE_ERROR with the code as extra[0].
                        if ((responseCode == 200) || (responseCode == 201)) {
                            Map<String, List<String>> responseMap = connection.getHeaderFields();
                            for (String key : responseMap.keySet()) {
                                // List.toString joins values as "[a, b]", so a header with values
                                // a and b is stored as "a, b".
                                String value = responseMap.get(key).toString();
                                // strip the brackets of the list's string form
                                value = value.substring(1, value.length() - 1);
                                httpSession.addResponseHeaders(key, value);
                            }

                            // Second cancel check, after the headers are stored and before the
                            // body is read.
                            if (isCancel.get()) {
                                LogUtil.d(TAG, "responseError:" + HttpResult.HttpError.CANCEL.toString());

                                HttpResult result = new HttpResult(httpSession).setHttpError(HttpResult.HttpError.CANCEL);
                                HttpConnect.this.onResult(result);
                            } else {
                                // The whole body is read into memory in 1024-byte chunks. A body
                                // too large for memory raises OutOfMemoryError, which is reported
                                // as OUT_OF_MEMORY.
                                InputStream responseData = connection.getInputStream();
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                try {
                                    byte[] buffer = new byte[1024];

                                    while (true) {
                                        readLength = responseData.read(buffer);
                                        if (readLength == -1)
                                            break;
                                        bos.write(buffer, 0, readLength);
                                    }

                                    buffer = bos.toByteArray();

                                    // With no handler set, a UTF-8 string handler is stored on the
                                    // session itself, so later requests with the same session keep
                                    // it.
                                    if (httpSession.getResponseHandler() == null) {
                                        httpSession.setResponseHandler(new HttpResponseHandlerString());
                                    }

                                    Object responseObject = httpSession.getResponseHandler().handleResponse(buffer);
                                    httpSession.setResponseData(responseObject);

                                    if ((responseObject instanceof String)) {
                                        LogUtil.d(TAG, "response:" + responseObject);
                                    }
                                } catch (Exception e) {
                                    // Read and handler exceptions are rethrown to the outer
                                    // catches, so a handler's generic exception ends as ERROR.
                                    LogUtil.e(TAG, "", e);
                                    throw e;
                                } finally {
                                    responseData.close();
                                    bos.close();
                                }

                                // Last cancel check, made after the body has been handled and
                                // stored on the session.
                                if (isCancel.get()) {
                                    LogUtil.d(TAG, "responseError:" + HttpResult.HttpError.CANCEL.toString());

                                    HttpResult result = new HttpResult(httpSession).setHttpError(HttpResult.HttpError.CANCEL);
                                    HttpConnect.this.onResult(result);
                                } else {
                                    // A success result has no error kind and no extra; the
                                    // response data is on the session.
                                    HttpResult result = new HttpResult(httpSession);
                                    HttpConnect.this.onResult(result);
                                }
                            }
                        } else {
                            // This branch makes no cancel check, so a request cancelled after the
                            // first check that gets a non-success code reports RESPONSE_ERROR.
                            InputStream errorStream;

                            // getErrorStream is null when there is no body, e.g. on a 204. The
                            // session's error stream and response data are then left as they were.
                            if (connection.getErrorStream() != null) {
                                // The error stream is read and closed just below; the session
                                // keeps a stream over the bytes read.
                                errorStream = connection.getErrorStream();
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                try {
                                    byte[] buffer = new byte[1024];
                                    while (true) {
                                        int count = errorStream.read(buffer);
                                        if (count == -1)
                                            break;
                                        bos.write(buffer, 0, count);
                                    }

                                    byte[] resultBytes = bos.toByteArray();
                                    httpSession.setErrorInputStream(new ByteArrayInputStream(resultBytes));

                                    if (httpSession.getResponseHandler() == null) {
                                        httpSession.setResponseHandler(new HttpResponseHandlerString());
                                    }

                                    Object responseObject = httpSession.getResponseHandler().handleResponse(resultBytes);
                                    httpSession.setResponseData(responseObject);

                                    if ((responseObject instanceof String))
                                        LogUtil.d(TAG, "response:" + responseObject);
                                } catch (Exception e) {
                                    // Unlike the success branch, read and handler failures here
                                    // are only logged, so the result is still RESPONSE_ERROR with
                                    // the code.
                                    LogUtil.e(TAG, "", e);
                                } finally {
                                    errorStream.close();
                                    bos.close();
                                }
                            }

                            // Posted once the error body is read, so the listener sees the response
                            // data.
                            HttpResult result = new HttpResult(httpSession).setHttpError(HttpResult.HttpError.RESPONSE_ERROR).setExtra(responseCode);
                            HttpConnect.this.onResult(result);
                        }
                    }
                } catch (UnknownHostException | SocketException e) {
                    // Unknown hosts and socket failures, including refused connections, map to
                    // CONNECT_FAILED, even for a cancelled request.
                    LogUtil.d(TAG, "responseError:" + HttpResult.HttpError.CONNECT_FAILED.toString());

                    HttpResult result = new HttpResult(httpSession).setHttpError(HttpResult.HttpError.CONNECT_FAILED);
                    HttpConnect.this.onResult(result);
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException is not a SocketException, so connect and read
                    // timeouts land here.
                    LogUtil.d(TAG, "responseError:" + HttpResult.HttpError.CONNECT_TIME_OUT.toString());

                    HttpResult result = new HttpResult(httpSession).setHttpError(HttpResult.HttpError.CONNECT_TIME_OUT);
                    HttpConnect.this.onResult(result);
                } catch (Exception e) {
                    // Any other exception, such as a malformed URL or a failed cast, ends as
                    // ERROR.
                    LogUtil.d(TAG, "responseError:" + HttpResult.HttpError.ERROR.toString());
                    LogUtil.w(TAG, e);

                    HttpResult result = new HttpResult(httpSession).setHttpError(HttpResult.HttpError.ERROR);
                    HttpConnect.this.onResult(result);
                } catch (OutOfMemoryError e) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
                    // Other Errors are not caught, and no result is posted for them.
                    LogUtil.d(TAG, "responseError:" + HttpResult.HttpError.OUT_OF_MEMORY.toString());

                    HttpResult result = new HttpResult(httpSession).setHttpError(HttpResult.HttpError.OUT_OF_MEMORY);
                    HttpConnect.this.onResult(result);
                }
            }
        }.start();
    }

    /**
     * Delivery runs on the main looper, so listeners may touch the UI. With no listener set at
     * posting time, the result is dropped.
     */
    private void onResult(final HttpResult httpResult) {
        if (this.onHttpResultListener != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    HttpConnect.this.onHttpResultListener.onHttpResult(httpResult);
                }
            });
        }
    }
}
