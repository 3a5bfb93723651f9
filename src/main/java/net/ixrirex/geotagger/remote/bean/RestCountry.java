/*
 * Country as read from the service: its two-letter code and its name, both null when missing,
 * printed by reflection in toString.
 */
package net.ixrirex.geotagger.remote.bean;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A country the remote service knows, by ISO 3166 alpha-2 code.
 */
public class RestCountry {

    private String iso2;
    private String name;

    public String getIso2() {
        return iso2;
    }

    public void setIso2(String iso2) {
        this.iso2 = iso2;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
