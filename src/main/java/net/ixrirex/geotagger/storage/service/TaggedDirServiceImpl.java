/*
 * Maps directory path strings to directory entities and back, passing each through the directory
 * DAO and logging every step. Save and saveAll build a fresh entity per path, remove and removeAll
 * report how many rows the DAO dropped, and listAll returns the paths sorted. There is no
 * transaction handling here; callers reach this class through the transactional proxy that the
 * service factory builds.
 */
package net.ixrirex.geotagger.storage.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.ixrirex.geotagger.storage.dao.TaggedDirDao;
import net.ixrirex.geotagger.storage.dao.entities.TaggedDirEntity;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class TaggedDirServiceImpl implements TaggedDirService {
    private static final Logger log = Logger.getLogger(TaggedDirServiceImpl.class);

    private final TaggedDirDao taggedDirDao;

    public TaggedDirServiceImpl(TaggedDirDao taggedDirDao) {
        this.taggedDirDao = taggedDirDao;
    }

    @Override
    public void save(String dir) {
        log.info("Saving tagged dir entry [" + dir + "]");
        TaggedDirEntity entity = new TaggedDirEntity();
        entity.setAbsolutePath(dir);
        taggedDirDao.save(entity);
        log.info("Generated dir ID [" + entity.getId() + "]");
    }

    @Override
    public boolean remove(String dir) {
        log.info("Removing dir [" + dir + "]");
        // The DAO deletes by path string and returns the row count, so any count above zero means
        // true, even when several matching rows go at once.
        int removedCount = taggedDirDao.remove(dir);
        log.info("Removed " + removedCount + " dir entries");
        return removedCount > 0;
    }

    @Override
    public void saveAll(List<String> dirs) {
        log.info("Saving tagged dir entries " + dirs);
        // Put the list into linked hash set to preserve its order
        Set<String> directories = new LinkedHashSet<>(dirs);
        // Duplicates are already dropped at this point while first-seen order is kept, so ["/a",
        // "/b", "/a"] persists two entities and the log reports 2.
        for (String directory : directories) {
            TaggedDirEntity entity = new TaggedDirEntity();
            entity.setAbsolutePath(directory);
            taggedDirDao.persist(entity);
        }
        log.info("Saved " + directories.size() + " tagged dirs");
    }

    @Override
    public int removeAll() {
        log.info("Removing all tagged dir entries");
        int removedCount = taggedDirDao.removeAll();
        log.info("Removed " + removedCount + " tagged dir entries");
        return removedCount;
    }

    @Override
    @NotNull
    public List<String> listAll() {
        log.info("Listing all tagged dir entries");
        List<TaggedDirEntity> entities = taggedDirDao.listAll();
        List<String> result = new ArrayList<>(entities.size());
        for (TaggedDirEntity entity : entities) {
            result.add(entity.getAbsolutePath());
        }
        // Sorts in natural string order, so "/b", "/a" comes back as "/a", "/b" whatever order the
        // DAO used; an empty table gives an empty list.
        Collections.sort(result);
        log.info("Found " + result.size() + " directory entries");
        return result;
    }

}
