/*
 * Carries one user-entered area as four bare doubles and a keyword list. Nothing checks that top
 * lies above bottom or left lies west of right, and every field keeps its default (0.0 or null)
 * until set.
 */
package net.ixrirex.geotagger.bean;

import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A personal location as typed by the user: a latitude/longitude box and its keywords.
 */
public class LocationArea {

    private double top;
    private double bottom;
    private double left;
    private double right;
    /**
     * Null until setKeywords is called; the list is held by reference, so a caller that edits its
     * own list changes this area too.
     */
    private List<String> keywords;

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getBottom() {
        return bottom;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
