/*
 * Maps the local user settings to the app_user table, field for field like the User bean. There
 * are no @Column annotations, so each column takes its field's name and the default size, and
 * Hibernate fills the generated id.
 */
package net.ixrirex.geotagger.storage.dao.entities;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "app_user")
public class UserEntity {

    /**
     * Generated on save; null before that.
     */
    @Id
    @GeneratedValue
    private Integer id;
    private String email;
    private String password;
    /**
     * The three switches are primitives, so they default to false and can never be null, unlike
     * the wrapper id.
     */
    private boolean recurseSubdirectories;
    private boolean tagNewFilesOnly;
    private boolean startWizard;
    /**
     * Null until set, like email and password.
     */
    private String countryCode;
    /**
     * False for a new entity until setActive(true) is called.
     */
    private boolean active;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRecurseSubdirectories() {
        return recurseSubdirectories;
    }

    public void setRecurseSubdirectories(boolean recurseSubdirectories) {
        this.recurseSubdirectories = recurseSubdirectories;
    }

    public boolean isTagNewFilesOnly() {
        return tagNewFilesOnly;
    }

    public void setTagNewFilesOnly(boolean tagNewFilesOnly) {
        this.tagNewFilesOnly = tagNewFilesOnly;
    }

    public boolean isStartWizard() {
        return startWizard;
    }

    public void setStartWizard(boolean startWizard) {
        this.startWizard = startWizard;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
