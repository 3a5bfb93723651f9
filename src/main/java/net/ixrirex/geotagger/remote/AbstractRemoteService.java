/*
 * Base for HTTP remote services. Each request method prefixes a relative path with baseUrl and
 * wraps the call to the shared RequestExecutor in a Callable. Every request passes through
 * execute(), which turns thrown exceptions into RemoteServiceException. It does the same for any
 * HTTP status other than 200, each carrying an ErrorResponse. Callers therefore receive only
 * results with a 200 status.
 */
package net.ixrirex.geotagger.remote;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.Callable;

import net.ixrirex.geotagger.remote.bean.ErrorResponse;
import net.ixrirex.geotagger.remote.http.RequestExecutor;
import net.ixrirex.geotagger.remote.http.RequestRawResult;
import net.ixrirex.geotagger.remote.http.RequestResult;
import net.ixrirex.geotagger.remote.json.JsonMapper;

import org.apache.log4j.Logger;

abstract class AbstractRemoteService {
    private static final Logger log = Logger.getLogger(AbstractRemoteService.class);

    private final String baseUrl;
    /**
     * One executor per service instance, reused by every request it sends.
     */
    private final RequestExecutor executor = new RequestExecutor();

    protected AbstractRemoteService(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The path is appended directly with no separator added, so it must start with "/" when
     * baseUrl has no trailing slash. BaseGeotaggerService strips trailing slashes from its base
     * URL.
     */
    protected RequestResult executeGetRequest(final String url, final Map<String, Object> parameters) {
        return execute(new Callable<RequestResult>() {
            @Override
            public RequestResult call() throws Exception {
                return executor.executeGetRequest(baseUrl + url, parameters);
            }
        });
    }

    protected RequestResult executePostRequest(final String url, final Map<String, Object> parameters) {
        return execute(new Callable<RequestResult>() {
            @Override
            public RequestResult call() throws Exception {
                return executor.executePostRequest(baseUrl + url, parameters);
            }
        });
    }

    protected RequestRawResult executeGetRequestBytes(final String url, final Map<String, Object> parameters) {
        // The cast holds because the Callable returns a RequestRawResult, and execute returns the
        // same object unchanged.
        return (RequestRawResult) execute(new Callable<RequestRawResult>() {
            @Override
            public RequestRawResult call() throws Exception {
                return executor.executeGetRequestBytes(baseUrl + url, parameters);
            }
        });
    }

    /**
     * Any exception from the call becomes a RemoteServiceException whose name is the exception's
     * simple class name and whose message is its message. The original exception is only logged,
     * not chained.
     */
    private RequestResult execute(Callable<? extends RequestResult> callable) {
        RequestResult result = null;
        try {
            result = callable.call();
        } catch (Exception e) {
            log.error("Cannot execute request. Error: " + e, e);
            ErrorResponse error = new ErrorResponse();
            error.setName(e.getClass().getSimpleName());
            error.setMessage(e.getMessage());
            throw new RemoteServiceException(error);
        }

        // Status is checked only after the call returned without throwing.
        checkServerError(result);

        return result;
    }

    /**
     * A 500 response body is parsed as the server's JSON ErrorResponse. Any other status except
     * 200, such as 404 or even 201, gets a synthetic UNEXPECTED_RESPONSE_STATUS error.
     */
    private void checkServerError(RequestResult result) {
        if (result.getHttpStatus() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            ErrorResponse error = JsonMapper.fromJson(result.getResponseBody(), ErrorResponse.class);
            log.error("Remote service exception: " + error);
            throw new RemoteServiceException(error);
        } else if (result.getHttpStatus() != HttpURLConnection.HTTP_OK) {
            ErrorResponse error = new ErrorResponse();
            error.setName("UNEXPECTED_RESPONSE_STATUS");
            error.setMessage("Remote server return unexpected code [" + result.getHttpStatus() + "]");
            log.error("Remote service exception: " + error);
            throw new RemoteServiceException(error);
        }
    }
}
