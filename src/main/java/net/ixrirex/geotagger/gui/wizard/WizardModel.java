package net.ixrirex.geotagger.gui.wizard;

import java.util.List;

import net.ixrirex.geotagger.bean.User;

/**
 * What the wizard cards share: the user being set up, whether it is stored already, and the
 * folders to tag.
 */
public class WizardModel {

    private User user;
    private boolean userExists;
    private List<String> tagDirectories;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isUserExists() {
        return userExists;
    }

    public void setUserExists(boolean userExists) {
        this.userExists = userExists;
    }

    public List<String> getTagDirectories() {
        return tagDirectories;
    }

    public void setTagDirectories(List<String> tagDirectories) {
        this.tagDirectories = tagDirectories;
    }
}
