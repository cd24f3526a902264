// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal.http.connection;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.util.Result;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Makes HTTP connections; redirects are left to the caller. */
public class HttpConnector {
    public Result<HttpUrlConnectionWrapper> createConnection(
            String url,
            String method,
            String body,
            Map<String, String> headers,
            String acceptEncoding,
            int connectTimeoutMillis,
            int readTimeoutMillis) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            if (acceptEncoding != null) {
                connection.setRequestProperty("Accept-Encoding", acceptEncoding);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            return Result.success(new HttpUrlConnectionWrapper(connection, body));
        } catch (IOException | ClassCastException e) {
            return Result.failure(new ErrorInfo(ErrorCode.HTTP_URL_CONNECTION_CREATE_EXCEPTION, e));
        }
    }
}
