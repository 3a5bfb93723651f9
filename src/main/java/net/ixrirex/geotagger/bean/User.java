/*
 * Holds the local user's settings in memory: the service email and password, three switches for
 * scanning and the wizard, a country code and an active flag. Getters and setters do no checks,
 * and toString lists every field except the password.
 */
package net.ixrirex.geotagger.bean;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Local user settings: the service credentials, the scan flags and the default country.
 */
public class User {

    /**
     * Null until a stored record supplies one; neither constructor sets it.
     */
    private Integer id;
    private String email;
    private String password;
    private boolean recurseSubdirectories;
    private boolean tagNewFilesOnly;
    private boolean startWizard;
    private String countryCode;
    /**
     * Defaults to false, also after either constructor.
     */
    private boolean active;

    public User() {
    }

    /**
     * Sets five of the fields; id and countryCode stay null and active stays false until their
     * setters are called.
     */
    public User(String email, String password, boolean recurseSubdirectories, boolean tagNewFilesOnly,
                boolean startWizard) {
        this.email = email;
        this.password = password;
        this.recurseSubdirectories = recurseSubdirectories;
        this.tagNewFilesOnly = tagNewFilesOnly;
        this.startWizard = startWizard;
    }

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

    @Override
    public String toString() {
        // Fields are named one by one instead of by reflection, which keeps the password out of
        // the text, so logging a User does not print it.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("id", id).append("email", email)
                .append("recurseSubdirectories", recurseSubdirectories).append("tagNewFilesOnly", tagNewFilesOnly)
                .append("startWizard", startWizard).append("countryCode", countryCode).append("active", active)
                .toString();
    }
}
