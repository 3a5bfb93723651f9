package net.ixrirex.geotagger.storage.dao.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A tagged picture. The modified date is a timestamp, so it keeps the milliseconds that the
 * "scan new only" check compares with File.lastModified().
 */
@Entity
@Table(name = "tagged_file")
public class TaggedFileEntity {

    @Id
    @GeneratedValue
    private Integer id;
    @Column(length = 4096)
    private String absolutePath;
    @Temporal(TemporalType.TIMESTAMP)
    private Date modifiedDate;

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
}
