/*
 * Maps one scanned folder to a row of the tagged_dir table, with a generated id.
 */
package net.ixrirex.geotagger.storage.dao.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A folder the tagging run scans.
 */
@Entity
@Table(name = "tagged_dir")
public class TaggedDirEntity {

    /**
     * Null until Hibernate saves the row.
     */
    @Id
    @GeneratedValue
    private Integer id;
    /**
     * 4096 characters, so long absolute paths fit the column.
     */
    @Column(length = 4096)
    private String absolutePath;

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
}
