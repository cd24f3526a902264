/*
 * Performs one HTTP request through an HttpConnector and turns the outcome into a Result. A 2xx
 * response has its body read in full and stored as UTF-8 text when the content type looks textual,
 * otherwise as bytes. A 3xx response with a Location header is followed by recursing with a raised
 * redirect count, and any other status becomes a bodyless response. Transport failures become
 * Result.failure with an ErrorInfo, while HTTP error statuses are successes carrying the status
 * code.
 */
package com.elvovia.ad.internal.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.Charsets;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.http.connection.HttpConnector;
import com.elvovia.ad.internal.http.connection.HttpUrlConnectionWrapper;
import com.elvovia.ad.internal.util.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTPリクエストを送信するクラス。リダイレクトの処理も含む。
 */
public class HttpClient {
    /**
     * The limit applies to the count passed down the recursion. The request reached after 20
     * redirects has count 20, so a further 3xx from it is returned as a response instead of
     * followed.
     */
    private static final int MAX_REDIRECTS = 20;
    @NonNull public final HttpConnector connector;
    public HttpClient(
            @NonNull HttpConnector connector) {
        this.connector = connector;
    }

    public Result<HttpResponse> get(@NonNull String url) {
        return sendRequest(url, "GET", null);
    }

    public final Result<HttpResponse> sendRequest(
            @NonNull String url,
            @NonNull String method,
            @Nullable String body) {
        // Public entry point; it starts the redirect count at zero.
        return sendRequest(url, method, body, 0);
    }

    private Result<HttpResponse> sendRequest(
            @NonNull String url,
            @NonNull String method,
            @Nullable String body,
            int redirects) {

        // Debug message; the result is not used.
        new StringBuilder().append("send: ").append(url).append(body != null ? " with body " + body : "").toString();

        Result<HttpUrlConnectionWrapper> connectionResult = connector.createConnection(
                url, method, body, null, "gzip, deflate", 10000, 10000);
        // Failures to create or open the connection return the connector's error unchanged, before
        // disconnect is reached.
        if (!connectionResult.isSuccess) {
            return Result.failure(connectionResult.error);
        }

        HttpUrlConnectionWrapper connection = connectionResult.value;

        Result<Boolean> openConnectionResult = connection.open();
        if (!openConnectionResult.isSuccess) {
            return Result.failure(openConnectionResult.error);
        }

        Result<HttpResponse> result;

        Result<Integer> responseCodeResult;
        try {
            // An IOException while reading the status becomes a failed Result and is handled by
            // the final else branch.
            responseCodeResult = Result.success(connection.urlConnection.getResponseCode());
        } catch (IOException e) {
            responseCodeResult = Result.failure(
                    new ErrorInfo(ErrorCode.HTTP_URL_CONNECTION_GET_RESPONSE_CODE, e));
        }
        if (responseCodeResult.isSuccess) {
            int statusCode = responseCodeResult.value;

            if (200 <= statusCode && statusCode < 300) {
                ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
                // The body is copied in 16384-byte chunks, and a read count of zero or less ends
                // the loop.
                byte[] buffer = new byte[16384];
                Result<Integer> failedRead = null;
                for (;;) {
                    Result<Integer> read = connection.read(buffer);
                    if (!read.isSuccess) {
                        failedRead = read;
                        break;
                    }
                    int bytesRead = read.value;
                    if (bytesRead <= 0) {
                        break;
                    }
                    bodyStream.write(buffer, 0, bytesRead);
                }
                // A failed read discards the bytes gathered so far and returns that read's error.
                if (failedRead != null) {
                    result = Result.failure(failedRead.error);
                } else {
                    ErrorInfo flushError = null;
                    try {
                        bodyStream.flush();
                    } catch (IOException e) {
                        flushError = new ErrorInfo(ErrorCode.NET_UTIL_BYTE_ARRAY_OUTPUT_STREAM_FLUSH_EXCEPTION, e);
                    }
                    if (flushError != null) {
                        result = Result.failure(flushError);
                    } else {
                        byte[] bodyBytes = bodyStream.toByteArray();
                        String contentType = connection.urlConnection.getContentType();
                        // These are substring tests: application/json; charset=utf-8 is stored as
                        // text, image/png as bytes, and a missing content type also keeps bytes.
                        // Any charset parameter is ignored, so text/html; charset=Shift_JIS is
                        // still decoded as UTF-8.
                        if (contentType != null && (
                                contentType.contains("text/") ||
                                        contentType.contains("javascript") ||
                                        contentType.contains("ecmascript") ||
                                        contentType.contains("application/json"))) {
                            String bodyText = new String(bodyBytes, Charsets.UTF_8);
                            result = Result.success(new HttpResponse(url, statusCode, contentType, bodyText));
                        } else {
                            result = Result.success(new HttpResponse(url, statusCode, contentType, bodyBytes));
                        }
                    }
                }
            } else if (300 <= statusCode && statusCode < 400) {
                // リダイレクト処理
                String s = connection.urlConnection.getHeaderField("Location");
                if (s != null && redirects < MAX_REDIRECTS) {
                    try {
                        URL reqUrl = new URL(url);
                        // A relative Location is resolved against the current URL; for example,
                        // Location c on a request for path /a/b leads to /a/c.
                        URL redirectUrl = new URL(reqUrl, s);
                        // 307 and 308 repeat the method and body, while other 3xx codes, such as
                        // 302 or 303, switch to GET without a body.
                        if (statusCode == 307 || statusCode == 308) {
                            // This connection stays open until the redirected request returns;
                            // that request disconnects its own connection.
                            result = sendRequest(redirectUrl.toString(), method, body, redirects + 1);
                        } else {
                            result = sendRequest(redirectUrl.toString(), "GET", null, redirects + 1);
                        }
                    } catch (MalformedURLException e) {
                        // Thrown when either the current URL or the Location value cannot be
                        // parsed.
                        result = Result.failure(new ErrorInfo(ErrorCode.NET_UTIL_REDIRECT_URL_IS_MALFORMED, e));
                    }
                } else {
                    // A 3xx response without Location, or past the redirect limit, is returned as a
                    // bodyless response rather than an error.
                    result = Result.success(new HttpResponse(url, statusCode));
                }
            } else {
                // 100 informational responses, 400 client-side errors, 500 server-side errors.
                result = Result.success(new HttpResponse(url, statusCode));
            }
        } else {
            new StringBuilder("http request fails to get status code with error code ")
                    .append(responseCodeResult.error.errorCode.value)
                    .append("\n info:").append(responseCodeResult.error.message).toString();
            result = Result.failure(responseCodeResult.error);
        }
        // Runs on every path after a successful open, including after a redirect chain returns.
        connection.disconnect();

        return result;
    }
}
