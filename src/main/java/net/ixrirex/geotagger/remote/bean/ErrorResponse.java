/*
 * Holds the two fields of an error body the service returns; either stays null when the body lacks
 * it, and toString prints both by reflection.
 */
package net.ixrirex.geotagger.remote.bean;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Error body of a failed remote call: the error name and its message.
 */
public class ErrorResponse {

    private String name;
    private String message;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
