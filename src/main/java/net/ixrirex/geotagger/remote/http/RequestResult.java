package net.ixrirex.geotagger.remote.http;

import java.net.HttpURLConnection;

/**
 * HTTP status and body text of one request. Only status 200 counts as success.
 */
public class RequestResult {
    private final int httpStatus;
    private final String responseBody;

    public RequestResult(int httpStatus, String responseBody) {
        this.httpStatus = httpStatus;
        this.responseBody = responseBody;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public boolean isSucceeded() {
        return httpStatus == HttpURLConnection.HTTP_OK;
    }
}
