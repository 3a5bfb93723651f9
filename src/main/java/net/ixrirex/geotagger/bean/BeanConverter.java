/*
 * Copies fields between the beans User and FileEntry and the storage entities UserEntity and
 * TaggedFileEntity, with one static convert overload per direction. Each call builds a new object
 * and copies fields one by one. A field added to one side must therefore be added to both matching
 * overloads, or it is lost on a round trip between bean and entity.
 */
package net.ixrirex.geotagger.bean;

import java.util.Date;

import net.ixrirex.geotagger.storage.dao.entities.TaggedFileEntity;
import net.ixrirex.geotagger.storage.dao.entities.UserEntity;

public final class BeanConverter {

    private BeanConverter() {
    }

    public static User convert(UserEntity entity) {
        User user = new User();
        user.setId(entity.getId());
        user.setEmail(entity.getEmail());
        user.setPassword(entity.getPassword());
        user.setRecurseSubdirectories(entity.isRecurseSubdirectories());
        user.setTagNewFilesOnly(entity.isTagNewFilesOnly());
        user.setStartWizard(entity.isStartWizard());
        user.setCountryCode(entity.getCountryCode());
        user.setActive(entity.isActive());
        return user;
    }

    public static UserEntity convert(User user) {
        UserEntity entity = new UserEntity();
        entity.setId(user.getId());
        entity.setEmail(user.getEmail());
        entity.setPassword(user.getPassword());
        entity.setRecurseSubdirectories(user.isRecurseSubdirectories());
        entity.setTagNewFilesOnly(user.isTagNewFilesOnly());
        entity.setStartWizard(user.isStartWizard());
        entity.setCountryCode(user.getCountryCode());
        entity.setActive(user.isActive());
        return entity;
    }

    public static FileEntry convert(TaggedFileEntity entity) {
        FileEntry fileEntry = new FileEntry();
        fileEntry.setId(entity.getId());
        fileEntry.setAbsolutePath(entity.getAbsolutePath());
        // The entity date goes into a new Date, so later changes to the returned bean's date leave
        // the entity alone; a null modified date throws NullPointerException here.
        fileEntry.setModifiedDate(new Date(entity.getModifiedDate().getTime()));
        return fileEntry;
    }

    public static TaggedFileEntity convert(FileEntry fileEntry) {
        TaggedFileEntity entity = new TaggedFileEntity();
        entity.setId(fileEntry.getId());
        entity.setAbsolutePath(fileEntry.getAbsolutePath());
        // This direction hands the bean's own Date reference to the setter, with no copy made in
        // this method.
        entity.setModifiedDate(fileEntry.getModifiedDate());
        return entity;
    }

}
