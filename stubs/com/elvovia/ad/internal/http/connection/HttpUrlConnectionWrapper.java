// A plain stand-in for a part of the FiveAd ad SDK that can't be had here (no registry serves it):
// only the members that the SDK's internals kept in the project call.
package com.elvovia.ad.internal.http.connection;

import com.elvovia.ad.internal.util.Result;

import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import com.elvovia.ad.internal.Charsets;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;

/** One HTTP connection: opened (and the body sent) once, then its response read in chunks. */
public class HttpUrlConnectionWrapper {
    public final HttpURLConnection urlConnection;
    private final String body;
    private InputStream input;

    public HttpUrlConnectionWrapper(HttpURLConnection urlConnection, String body) {
        this.urlConnection = urlConnection;
        this.body = body;
    }

    public Result<Boolean> open() {
        try {
            if (body != null) {
                urlConnection.setDoOutput(true);
                try (OutputStream out = urlConnection.getOutputStream()) {
                    out.write(body.getBytes(Charsets.UTF_8));
                }
            } else {
                urlConnection.connect();
            }
            return Result.success(true);
        } catch (IOException e) {
            return Result.failure(new ErrorInfo(ErrorCode.HTTP_URL_CONNECTION_OPEN_EXCEPTION, e));
        }
    }

    /** Reads the next bytes of the (decoded) body into buffer: their count, or -1 at the end. */
    public Result<Integer> read(byte[] buffer) {
        try {
            if (input == null) {
                InputStream raw = urlConnection.getInputStream();
                String encoding = urlConnection.getContentEncoding();
                if ("gzip".equalsIgnoreCase(encoding)) {
                    input = new GZIPInputStream(raw);
                } else if ("deflate".equalsIgnoreCase(encoding)) {
                    input = new InflaterInputStream(raw);
                } else {
                    input = raw;
                }
            }
            return Result.success(input.read(buffer));
        } catch (IOException e) {
            return Result.failure(new ErrorInfo(ErrorCode.HTTP_URL_CONNECTION_READ_EXCEPTION, e));
        }
    }

    public void disconnect() {
        urlConnection.disconnect();
    }
}
