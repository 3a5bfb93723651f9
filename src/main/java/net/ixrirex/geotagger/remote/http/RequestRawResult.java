/*
 * Extends RequestResult with a raw byte body. The byte constructor passes a null message to the
 * parent, and the message constructor leaves content null.
 */
package net.ixrirex.geotagger.remote.http;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class RequestRawResult extends RequestResult {
    private byte[] content;

    public RequestRawResult(int httpStatus, String errorMsg) {
        super(httpStatus, errorMsg);
    }

    public RequestRawResult(int httpStatus, byte[] content) {
        super(httpStatus, null);
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Built by reflection over the object's fields, so new fields show up without changes
        // here.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
