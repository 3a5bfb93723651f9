/*
 * Unchecked exception that carries an ErrorResponse describing a remote failure, such as the
 * GEOCODER_ERROR built when geocoding fails.
 */
package net.ixrirex.geotagger.remote;

import net.ixrirex.geotagger.remote.bean.ErrorResponse;

public class RemoteServiceException extends RuntimeException {

    private final ErrorResponse error;

    public RemoteServiceException(ErrorResponse error) {
        this.error = error;
    }

    public ErrorResponse getError() {
        return error;
    }
}
