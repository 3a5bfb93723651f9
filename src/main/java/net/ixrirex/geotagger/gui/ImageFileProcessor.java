/*
 * Walks the user's chosen directories for image files whose extensions come from the application
 * bundle. For each file it reads the GPS position, creation date and existing IPTC keywords, asks
 * the remote keyword service for keywords, writes back any new ones and records the file's
 * modification time in storage. A first pass counts the matching files so the ProgressListener can
 * be sized, and the second pass reports one step per file handled. pause, resume and stop only
 * flip volatile flags, which process polls between files, so they take effect when called from
 * another thread while process runs.
 */
package net.ixrirex.geotagger.gui;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import net.ixrirex.geotagger.bean.FileEntry;
import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.data.finder.FileFinder;
import net.ixrirex.geotagger.data.finder.Files;
import net.ixrirex.geotagger.data.images.extractor.DateDataExtractor;
import net.ixrirex.geotagger.data.images.extractor.GPSData;
import net.ixrirex.geotagger.data.images.extractor.GPSDataExtractor;
import net.ixrirex.geotagger.data.images.extractor.IPTCDataExtractor;
import net.ixrirex.geotagger.data.images.extractor.IPTCDataWriter;
import net.ixrirex.geotagger.data.images.extractor.KeywordMetaData;
import net.ixrirex.geotagger.gui.model.LogEntry;
import net.ixrirex.geotagger.gui.model.LogEntryQueue;
import net.ixrirex.geotagger.gui.tools.MessageBoxUtils;
import net.ixrirex.geotagger.remote.KeywordService;
import net.ixrirex.geotagger.remote.RemoteServiceException;
import net.ixrirex.geotagger.remote.RemoteServiceProvider;
import net.ixrirex.geotagger.storage.service.ServiceFactory;
import net.ixrirex.geotagger.storage.service.ServiceFactoryProvider;
import net.ixrirex.geotagger.storage.service.TaggedFileService;

import org.apache.log4j.Logger;

/**
 * Scan the list of directories for supported image files and applies keywords to them.
 */
public class ImageFileProcessor {

    private static final Logger log = Logger.getLogger(ImageFileProcessor.class);

    /**
     * Poll interval of sleepQuietly: after resume, processing continues within at most one sleep,
     * up to 2000 ms.
     */
    public static final int PAUSE_MILLIS = 2000;

    private ProgressListener progressListener;
    // Set from the event thread while process runs on a worker thread.
    private volatile boolean paused;
    /**
     * Also ends sleepQuietly's wait, so a stop issued during a pause is seen after at most one
     * sleep, without a resume.
     */
    private volatile boolean stopped;
    /**
     * Service handles are fetched once per instance, when it is constructed.
     */
    private KeywordService keywordService = RemoteServiceProvider.getKeywordService();
    private ServiceFactory serviceFactory = ServiceFactoryProvider.getServiceFactory();
    private TaggedFileService taggedFileService = serviceFactory.getTaggedFileService();
    /**
     * Read once when the class loads, so a missing bundle or key makes class initialization fail.
     * The value is split on commas, so "jpg,jpeg" yields two extensions, and these are matched
     * ignoring case.
     */
    private static final String[] TAGGING_IMAGES_EXTENSIONS = ResourceBundle.getBundle(
            "application").getString("tagging.images.extensions").split(",");

    public ImageFileProcessor(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Scan the list of directories for supported image files and applies keywords to them.
     *
     * @return true if scan was successful and false if not
     */
    public boolean process(List<String> directories) {

        // Both flags are cleared on entry, so a processor stopped in an earlier run can run again.
        // Returns false only when there is no active user; a run cut short by stop or by a remote
        // error still returns true, after completeProgress.
        paused = false;
        stopped = false;

        LogEntryQueue logQueue = LogEntryQueue.getInstance();

        User activeUser = serviceFactory.getUserService().getActiveUser();
        if (activeUser == null) {
            MessageBoxUtils.showErrorBox(
                    "Please, specify user settings (File->Setting)");
            return false;
        }

        // Counted with the same filter and recursion flag as the loop below. The maximum therefore
        // matches the number of makeProgress calls when the run finishes without a stop and the
        // directories don't change in between.
        int totalFilesCount = getImageFilesCount(directories, activeUser.isRecurseSubdirectories());

        progressListener.initProgress(totalFilesCount);
        for (String directory : directories) {
            if (stopped) {
                break;
            }
            if (paused) {
                sleepQuietly();
            }
            // Missing directories are skipped here as in getImageFilesCount, so they add nothing
            // to either count.
            if (!new File(directory).exists()) {
                continue;
            }
            FileFinder fileFinder = Files.find(directory).ignoreCase().withExtension(TAGGING_IMAGES_EXTENSIONS);
            if (activeUser.isRecurseSubdirectories()) {
                fileFinder.recursive();
            }

            for (File imageFile : fileFinder) {
                // Checked before each file. This break leaves only the file loop, and the outer
                // loop's own check then ends the run.
                if (stopped) {
                    break;
                }
                if (paused) {
                    sleepQuietly();
                }

                FileEntry taggedImage = taggedFileService.findByAbsolutePath(
                        imageFile.getAbsolutePath());

                // With tagNewFilesOnly, a file already in storage is skipped when its current
                // modification time equals the stored one to the millisecond (stored 1000,
                // lastModified 1000). It still counts as one progress step, with no keywords.
                if (activeUser.isTagNewFilesOnly() && taggedImage != null) {
                    if (taggedImage.getModifiedDate().getTime() == imageFile.lastModified()) {
                        progressListener.makeProgress(Collections.emptyList());
                        continue;
                    }
                }

                GPSData gpsData;
                try {
                    GPSDataExtractor gpsDataExtractor = new GPSDataExtractor(imageFile);
                    gpsData = gpsDataExtractor.getGPSData();
                } catch (Exception e) {
                    // Each extraction failure is logged, reported to the log queue and counted as
                    // a processed file. The file is then skipped without touching storage.
                    log.error("Failed to extract GPS data from file " + imageFile + ". Error: " + e, e);
                    logQueue.addEntry(new LogEntry(imageFile + " has no GPS data."));
                    progressListener.makeProgress(Collections.emptyList());
                    continue;
                }
                Date createDate;
                try {
                    DateDataExtractor dateDataExtractor = new DateDataExtractor(imageFile);
                    createDate = dateDataExtractor.getCreateDate();
                } catch (Exception e) {
                    log.error("Failed to extract date from file " + imageFile + ". Error: " + e, e);
                    logQueue.addEntry(new LogEntry(imageFile + " has no date."));
                    progressListener.makeProgress(Collections.emptyList());
                    continue;
                }

                KeywordMetaData originalData;
                try {
                    IPTCDataExtractor dataExtractor = new IPTCDataExtractor(imageFile);
                    originalData = dataExtractor.extractData();
                } catch (Exception e) {
                    log.error("Can't read file '" + imageFile.getAbsolutePath() + "'");
                    logQueue.addEntry(new LogEntry("Error when try to process '"
                            + imageFile.getAbsolutePath() + "'"));
                    progressListener.makeProgress(Collections.emptyList());
                    continue;
                }

                KeywordMetaData incomingData;
                try {
                    incomingData = keywordService.findKeywordMetaData(activeUser,
                            gpsData, createDate, originalData.getKeywords());

                    log.info("Obtain remote data: " + incomingData);

                    // A stop during the remote call ends the file loop before anything is written,
                    // and this file gets no progress step.
                    if (stopped) {
                        break;
                    }
                } catch (RemoteServiceException e) {
                    log.error("Failed to get keywords from service. Error: " + e, e);
                    String message = "Remote service error. " + e.getError().getMessage();
                    logQueue.addEntry(new LogEntry(message));
                    // Setting stopped here makes the outer loop's check end the whole run, not
                    // just this directory.
                    stop();
                    MessageBoxUtils.showErrorBox(message);
                    break;
                }

                // Empty results, and results equal to the file's current keywords, write nothing.
                // They still fall through to the progress step and the storage update below.
                if (incomingData.isEmpty()) {
                    logQueue.addEntry(
                            new LogEntry("No keywords found for '" + imageFile + "' picture."));
                } else if (incomingData.equals(originalData)) {
                    logQueue.addEntry(new LogEntry(
                            "No new keywords found for '" + imageFile + "' picture."));
                } else {
                    try {
                        // Called with the file's existing data before writing; the keywords that
                        // are written and logged are read from incomingData after this call.
                        incomingData.removeDuplicateLocationItems(originalData);
                        IPTCDataWriter.writeIPTCData(imageFile, incomingData);
                        logQueue.addEntry(new LogEntry("Keywords " + incomingData.getKeywords()
                                + " has added to '" + imageFile + "' picture."));
                    } catch (Exception e) {
                        log.error("Failed to process IPTC data from file " + imageFile + ". Error: " + e, e);
                        // A write failure counts the file but skips the storage update, so any
                        // stored record stays as it was.
                        progressListener.makeProgress(Collections.emptyList());
                        continue;
                    }
                }

                // Reports incomingData's keywords in every branch that reaches here. This includes
                // the no-new-keywords case, where they equal the file's own.
                progressListener.makeProgress(incomingData.getKeywords());

                // File.lastModified is read after the write, so the time stored is the time after
                // tagging. A later tagNewFilesOnly run finds equal times and skips the file unless
                // it changes again.
                if (taggedImage == null) {
                    taggedFileService.save(imageFile.getAbsolutePath(), new Date(imageFile.lastModified()));
                } else {
                    taggedImage.setModifiedDate(new Date(imageFile.lastModified()));
                    taggedFileService.update(taggedImage);
                }

            }

        }

        // Reached when the loops end, whether every file was handled or a stop broke out early.
        progressListener.completeProgress();
        return true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        stopped = true;
    }

    private void sleepQuietly() {
        // Loops rather than sleeping once, so a pause lasts until resume or stop. Interrupts are
        // swallowed and the loop simply checks the flags again.
        while (paused && !stopped) {
            try {
                Thread.sleep(PAUSE_MILLIS);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Counting pass: walks each existing directory with the same finder set-up as process and
     * counts every file it yields, without opening any of them.
     */
    int getImageFilesCount(List<String> directories, boolean recurseSubdirectories) {
        int imageFilesCount = 0;
        for (String directory : directories) {
            if (!new File(directory).exists()) {
                continue;
            }
            FileFinder fileFinder = Files.find(directory).ignoreCase()
                    .withExtension(TAGGING_IMAGES_EXTENSIONS);
            if (recurseSubdirectories) {
                fileFinder.recursive();
            }

            for (File imageFile : fileFinder) {
                imageFilesCount++;
            }
        }
        return imageFilesCount;
    }
}
