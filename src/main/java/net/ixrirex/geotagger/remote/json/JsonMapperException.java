/*
 * Package-private unchecked exception that keeps a message and its cause.
 */
package net.ixrirex.geotagger.remote.json;

class JsonMapperException extends RuntimeException {

    public JsonMapperException(String message, Throwable cause) {
        super(message, cause);
    }

}
