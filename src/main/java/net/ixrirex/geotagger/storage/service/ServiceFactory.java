/*
 * Hands out the user, tagged-directory and tagged-file service instances.
 */
package net.ixrirex.geotagger.storage.service;

public interface ServiceFactory {
    UserService getUserService();
    TaggedDirService getTaggedDirService();
    TaggedFileService getTaggedFileService();
}
