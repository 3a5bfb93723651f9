/*
 * Adds removing directory entries by path, or all of them, to BaseDao.
 */
package net.ixrirex.geotagger.storage.dao;

import net.ixrirex.geotagger.storage.dao.entities.TaggedDirEntity;

public interface TaggedDirDao extends BaseDao<TaggedDirEntity, Integer> {

    int remove(String dir);

    int removeAll();

}
