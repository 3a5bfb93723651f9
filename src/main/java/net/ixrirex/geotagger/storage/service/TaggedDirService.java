/*
 * Declares storing, removing and listing of tagged directory paths, kept as plain strings.
 */
package net.ixrirex.geotagger.storage.service;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TaggedDirService {
    void save(String dir);

    boolean remove(String dir);

    void saveAll(List<String> dirs);

    int removeAll();

    @NotNull
    List<String> listAll();
}
