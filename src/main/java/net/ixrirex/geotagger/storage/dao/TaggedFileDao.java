/*
 * Adds lookup of a single tagged-file entity by its absolute path, which is declared nullable.
 */
package net.ixrirex.geotagger.storage.dao;

import net.ixrirex.geotagger.storage.dao.entities.TaggedFileEntity;

import org.jetbrains.annotations.Nullable;

public interface TaggedFileDao extends BaseDao<TaggedFileEntity, Integer> {

    @Nullable
    TaggedFileEntity findByAbsolutePath(String absolutePath);

}
