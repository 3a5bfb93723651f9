/*
 * Holds one record of a picture the program has tagged: where it lies and the file time seen when
 * it was tagged. It also holds an id that stays null until something assigns one, and its getters
 * and setters do no checks.
 */
package net.ixrirex.geotagger.bean;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A tagged picture: its absolute path and the file's modified time when it was tagged.
 */
public class FileEntry {

    private Integer id;
    private String absolutePath;
    private Date modifiedDate;

    public FileEntry() {
    }

    /**
     * Leaves id null; the Date is kept by reference, not copied, so later changes to that Date
     * object show here too.
     */
    public FileEntry(String absolutePath, Date modifiedDate) {
        this.absolutePath = absolutePath;
        this.modifiedDate = modifiedDate;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
