package com.tencent.qcloud.core.http;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Tencent COS's HttpRequest: the credential request, kept as given. */
public class HttpRequest<T> {
    public final URL url;
    public final String method;
    public final Map<String, String> headers;

    HttpRequest(Builder<T> b) {
        url = b.url;
        method = b.method;
        headers = b.headers;
    }

    public static class Builder<T> {
        URL url;
        String method = "GET";
        final Map<String, String> headers = new LinkedHashMap<>();

        public Builder<T> url(URL url) {
            this.url = url;
            return this;
        }

        public Builder<T> addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder<T> method(String method) {
            this.method = method;
            return this;
        }

        public HttpRequest<T> build() {
            return new HttpRequest<>(this);
        }
    }
}
