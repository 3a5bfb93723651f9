/*
 * Stores and reads tagged file records, converting between FileEntry beans and file entities with
 * BeanConverter around each file DAO call. Both save overloads persist a new entity and return a
 * bean converted back from it. Update edits an existing entity found by ID, and the finders return
 * null rather than throwing when nothing matches. Failures are raised as IllegalArgumentException,
 * which becomes a rollback when the call comes through the transactional proxy.
 */
package net.ixrirex.geotagger.storage.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.ixrirex.geotagger.bean.BeanConverter;
import net.ixrirex.geotagger.bean.FileEntry;
import net.ixrirex.geotagger.storage.dao.TaggedFileDao;
import net.ixrirex.geotagger.storage.dao.entities.TaggedFileEntity;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class TaggedFileServiceImpl implements TaggedFileService {
    private static final Logger log = Logger.getLogger(TaggedFileServiceImpl.class);

    private final TaggedFileDao taggedFileDao;

    public TaggedFileServiceImpl(TaggedFileDao taggedFileDao) {
        this.taggedFileDao = taggedFileDao;
    }

    @Override
    @NotNull
    public FileEntry save(FileEntry fileEntry) {
        log.info("Saving tagged file: " + fileEntry);
        TaggedFileEntity entity = BeanConverter.convert(fileEntry);
        taggedFileDao.persist(entity);
        log.info("Generated tagged file ID [" + entity.getId() + "]");
        // Converting the persisted entity rather than returning the argument lets the result carry
        // what persist assigned, such as the ID logged just above.
        return BeanConverter.convert(entity);
    }

    @Override
    @NotNull
    public FileEntry save(String absolutePath, Date modifiedDate) {
        // Wraps the path and date in a bean so the remaining steps match the other save overload.
        FileEntry fileEntry = new FileEntry(absolutePath, modifiedDate);
        log.info("Saving tagged file: " + fileEntry);
        TaggedFileEntity entity = BeanConverter.convert(fileEntry);
        taggedFileDao.persist(entity);
        log.info("Generated tagged file ID [" + entity.getId() + "]");
        return BeanConverter.convert(entity);
    }

    @Override
    @NotNull
    public FileEntry update(FileEntry fileEntry) {
        log.info("Updating tagged file: " + fileEntry);
        Integer id = fileEntry.getId();
        // A bean without an ID cannot name an existing row, so it is rejected before any DAO
        // access.
        if (id == null) {
            String msg = "Tagged file ID can't be NULL";
            log.error(msg);
            throw new IllegalArgumentException(msg);
        }

        TaggedFileEntity entity = taggedFileDao.get(id);
        ensureTaggedFileExists(entity, id);

        // No save call follows; the path and date are set on the entity the DAO returned, inside
        // the transaction the proxy opened, and only these two fields are copied from the bean.
        entity.setAbsolutePath(fileEntry.getAbsolutePath());
        entity.setModifiedDate(fileEntry.getModifiedDate());

        return BeanConverter.convert(entity);
    }

    @Override
    public FileEntry findById(int fileId) {
        log.info("Finding tagged file by ID [" + fileId + "]");
        TaggedFileEntity entity = taggedFileDao.get(fileId);
        if (entity == null) {
            log.info("Tagged file with ID [" + fileId + "] is not found");
            return null;
        }
        FileEntry fileEntry = BeanConverter.convert(entity);
        log.info("Found tagged file: " + fileEntry);
        return fileEntry;
    }

    @Override
    public FileEntry findByAbsolutePath(String absolutePath) {
        log.info("Finding tagged file by full path [" + absolutePath + "]");
        TaggedFileEntity entity = taggedFileDao.findByAbsolutePath(absolutePath);
        if (entity == null) {
            log.info("Tagged file with full path [" + absolutePath + "] is not found");
            return null;
        }
        FileEntry fileEntry = BeanConverter.convert(entity);
        log.info("Found tagged file: " + fileEntry);
        return fileEntry;
    }

    @Override
    @NotNull
    public List<FileEntry> listAll() {
        log.info("Listing all tagged files");
        List<TaggedFileEntity> entities = taggedFileDao.listAll();
        List<FileEntry> result = new ArrayList<>(entities.size());
        for (TaggedFileEntity entity : entities) {
            result.add(BeanConverter.convert(entity));
        }
        log.info("Found " + result.size() + " tagged files");
        return result;
    }

    /**
     * Shared guard for lookups by ID: a null entity becomes an IllegalArgumentException naming the
     * ID, e.g. update with ID 7 and no such row fails with "Tagged file with ID [7] does not
     * exists".
     */
    private static void ensureTaggedFileExists(TaggedFileEntity entity, int taggedFileId) {
        if (entity == null) {
            String msg = "Tagged file with ID [" + taggedFileId + "] does not exists";
            log.error(msg);
            throw new IllegalArgumentException(msg);
        }
    }
}
