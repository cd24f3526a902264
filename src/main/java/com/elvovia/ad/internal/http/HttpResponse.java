/*
 * Holds an HTTP status with the body as text, as bytes, or absent. Each constructor sets at most
 * one of the two body fields, and getBodyText yields text whenever a body exists.
 */
package com.elvovia.ad.internal.http;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.Charsets;

/**
 * HTTP(S)レスポンスを保持するクラス。
 */
public class HttpResponse {
    public int statusCode;
    public String body;
    public byte[] bodyBytes;

    public HttpResponse(String requestUrl, int statusCode) {
        this.statusCode = statusCode;
        this.body = null;
        this.bodyBytes = null;
    }

    public HttpResponse(String requestUrl, int statusCode, String contentType, String body) {
        this.statusCode = statusCode;
        this.body = body;
        this.bodyBytes = null;
    }

    public HttpResponse(String requestUrl, int statusCode, String contentType, byte[] body) {
        this.statusCode = statusCode;
        this.body = null;
        this.bodyBytes = body;
    }

    @Nullable
    public String getBodyText() {
        if (this.body != null) {
            return this.body;
        }
        // Bytes are decoded as UTF-8 regardless of the response's charset.
        if (this.bodyBytes != null) {
            return new String(this.bodyBytes, Charsets.UTF_8);
        }
        return null;
    }
}
