/*
 * Declares storage of tagged files as FileEntry beans: saving from a bean or from a path and date,
 * updating by ID, lookups that may return null, and listing all.
 */
package net.ixrirex.geotagger.storage.service;

import java.util.Date;
import java.util.List;

import net.ixrirex.geotagger.bean.FileEntry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TaggedFileService {
    @NotNull
    FileEntry save(FileEntry fileEntry);

    @NotNull
    FileEntry save(String absolutePath, Date modifiedDate);

    @NotNull
    FileEntry update(FileEntry fileEntry);

    @Nullable
    FileEntry findById(int fileId);

    @Nullable
    FileEntry findByAbsolutePath(String absolutePath);

    @NotNull
    List<FileEntry> listAll();
}
