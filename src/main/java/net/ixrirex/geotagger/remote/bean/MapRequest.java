/*
 * Describes one map picture to ask for: the image size in pixels, a centre point and a box of four
 * edges. The sizes and edges are primitives that start at zero, so an unset box is the single
 * point 0,0.
 */
package net.ixrirex.geotagger.remote.bean;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * What a static map image shows: its size in pixels, an optional marker and a box.
 */
public class MapRequest {

    private int width;
    private int height;
    /**
     * May stay null; it is the only field here that can be absent.
     */
    private GeoPoint center;
    /**
     * Nothing checks that top lies above bottom or left lies west of right.
     */
    private double top;
    private double bottom;
    private double left;
    private double right;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
    }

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

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
