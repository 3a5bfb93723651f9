package net.ixrirex.geotagger.remote.bean;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * One keyword found by the remote service, with the IPTC record it belongs to.
 */
public class RestKeyword {

    private String name;
    private KeywordType type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public KeywordType getType() {
        return type;
    }

    public void setType(KeywordType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
