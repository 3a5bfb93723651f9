/*
 * Runs HTTP GET and POST requests through HttpURLConnection and returns the status code with the
 * response body as text or as bytes. Each public method turns the parameter map into a URL-encoded
 * query string with buildQueryString. GET appends that string to the URL after '?', and POST
 * writes it as the request body. A 200 reply is read from the input stream and any other status
 * from the error stream, so non-200 replies come back as results, not exceptions. Failures inside
 * the request are logged and rethrown as RequestExecutorException, and the stream is closed and
 * the elapsed time logged whatever the outcome.
 */
package net.ixrirex.geotagger.remote.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RequestExecutor {

    private static final Logger log = Logger.getLogger(RequestExecutor.class);

    /**
     * Charset given to URLEncoder for each parameter value; parameter names are joined unencoded.
     */
    public static final String PARAMS_ENCODING = "UTF-8";

    @NotNull
    public RequestResult executeGetRequest(String url, Map<String, Object> params)
            throws RequestExecutorException {
        long startTime = System.currentTimeMillis();
        InputStream inputStream = null;
        String fullUrl = url + "?" + buildQueryString(params);
        log.debug("Executing GET URL: " + fullUrl);
        try {
            URL urlObj = new URL(fullUrl);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("GET");
            // getResponseCode sends the request, and it must come before either stream is chosen.
            int responseCode = connection.getResponseCode();
            log.debug("Obtained response http code [" + responseCode + "]");
            if (HttpURLConnection.HTTP_OK == responseCode) {
                inputStream = connection.getInputStream();
            } else {
                // Gives callers the server's error body alongside the non-200 status.
                inputStream = connection.getErrorStream();
            }
            // Decoded with the platform default charset, not PARAMS_ENCODING.
            String responseBody = IOUtils.toString(inputStream);
            return new RequestResult(responseCode, responseBody);
        } catch (Exception e) {
            String msg = "Cannot execute GET for URL [" + url + "]. Error: " + e;
            log.error(msg);
            throw new RequestExecutorException("Cannot execute GET for URL [" + url + "].\nError: " + e, e);
        } finally {
            // The stream is still null if the failure came before it was opened, and closeQuietly
            // ignores null.
            IOUtils.closeQuietly(inputStream);
            log.debug("Method executed in " + (System.currentTimeMillis() - startTime) + " ms");
        }
    }

    /**
     * Same GET flow as executeGetRequest, except that a 200 body is kept as raw bytes in the
     * result's content. Any other status is decoded to text and stored as the message, which
     * leaves content null.
     */
    @NotNull
    public RequestRawResult executeGetRequestBytes(String url, Map<String, Object> params)
            throws RequestExecutorException {
        long startTime = System.currentTimeMillis();
        InputStream inputStream = null;
        String fullUrl = url + "?" + buildQueryString(params);
        log.debug("Executing GET URL: " + fullUrl);
        try {
            URL urlObj = new URL(fullUrl);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            log.debug("Obtained response http code [" + responseCode + "]");
            if (HttpURLConnection.HTTP_OK == responseCode) {
                inputStream = connection.getInputStream();
                return new RequestRawResult(responseCode, IOUtils.toByteArray(inputStream));
            } else {
                inputStream = connection.getErrorStream();
                String errorMsg = IOUtils.toString(inputStream);
                return new RequestRawResult(responseCode, errorMsg);
            }
        } catch (Exception e) {
            String msg = "Cannot execute GET for URL [" + url + "]. Error: " + e;
            log.error(msg);
            throw new RequestExecutorException("Cannot execute GET for URL [" + url +
                    "].\nError: " + e, e);
        } finally {
            IOUtils.closeQuietly(inputStream);
            log.debug("Method executed in " + (System.currentTimeMillis() - startTime) + " ms");
        }
    }

    /**
     * Sends the parameters as the request body instead of in the URL, so only the bare URL is
     * logged.
     */
    @NotNull
    public RequestResult executePostRequest(String url, Map<String, Object> params)
            throws RequestExecutorException {
        long startTime = System.currentTimeMillis();
        log.debug("Executing POST URL: " + url);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL urlObj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("POST");
            // Must be set before getOutputStream, which otherwise refuses to open a body stream.
            connection.setDoOutput(true);
            outputStream = connection.getOutputStream();
            // Written before getResponseCode, which then sends it; IOUtils.write encodes the
            // string with the platform default charset.
            IOUtils.write(buildQueryString(params), outputStream);
            int responseCode = connection.getResponseCode();
            log.debug("Obtained response http code [" + responseCode + "]");
            if (HttpURLConnection.HTTP_OK == responseCode) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            String responseBody = IOUtils.toString(inputStream);
            return new RequestResult(responseCode, responseBody);
        } catch (Exception e) {
            // Unlike the GET failures, this message also logs the param names; their values can
            // hold a password.
            String msg = "Cannot execute POST for URL [" + url + "] with params: " + params.keySet() +
                    ". Error: " + e;
            log.error(msg);
            throw new RequestExecutorException("Cannot execute POST for URL [" + url +
                    "].\nError: " + e, e);
        } finally {
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
            log.debug("Method executed in " + (System.currentTimeMillis() - startTime) + " ms");
        }
    }

    /**
     * Joins name=value pairs with '&' in the map's iteration order, e.g. {q="a b", n=null} gives
     * "q=a+b&n=". An empty map gives "", and a null map throws NullPointerException at isEmpty.
     */
    private static String buildQueryString(Map<String, Object> parameters) {
        if (parameters.isEmpty()) {
            // well, query string may be empty
            return "";
        }
        List<String> params = new ArrayList<String>(parameters.size());
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            String paramName = entry.getKey();
            Object paramValue = entry.getValue();
            // A null value is sent as an empty value, not as the text "null".
            String encodedValue = (paramValue == null ? "" : encodeParamValue(paramValue));
            params.add(paramName + "=" + encodedValue);
        }
        return StringUtils.join(params, "&");
    }

    private static String encodeParamValue(Object paramValue) {
        try {
            return URLEncoder.encode(paramValue.toString(), PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            String msg = "Fail to encode param value [" + paramValue + "] with encoding [" +
                    PARAMS_ENCODING + "]";
            log.error(msg);
            // Unchecked: in the GET methods it reaches the caller unwrapped, while in
            // executePostRequest the catch wraps it in RequestExecutorException.
            throw new IllegalArgumentException(msg, e);
        }
    }
}
