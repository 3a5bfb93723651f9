/*
 * Unchecked exception RequestExecutor throws when a request fails, keeping the cause.
 */
package net.ixrirex.geotagger.remote.http;

public class RequestExecutorException extends RuntimeException {

    public RequestExecutorException(String message, Throwable cause) {
        super(message, cause);
    }

}
