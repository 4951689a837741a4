package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.http.HttpRequest;

/** Stand-in for Tencent COS's SessionCredentialProvider: the local store needs no credentials. */
public class SessionCredentialProvider {
    public final HttpRequest<String> request;

    public SessionCredentialProvider(HttpRequest<String> request) {
        this.request = request;
    }
}
