/*
 * Carries one stored location as an id, its keywords and its outline. For a box the closed ring
 * has five points: the four corners and then the first corner again.
 */
package net.ixrirex.geotagger.remote.bean;

import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A personal location stored on the remote service; its points are the closed ring of its box.
 */
public class RestLocation {

    private Long id;
    private List<String> keywords;
    /**
     * Null until set; the order of the points is the order of the ring.
     */
    private List<GeoPoint> points;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public List<GeoPoint> getPoints() {
        return points;
    }

    public void setPoints(List<GeoPoint> points) {
        this.points = points;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
