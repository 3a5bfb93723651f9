package net.ixrirex.geotagger.gui;

import java.util.Collection;

/**
 * The listener of scanning folders for pictures process.
 */
public interface ProgressListener {

    /**
     * Called once with the total, then makeProgress once per file, then completeProgress at the
     * end.
     */
    void initProgress(int jobsCount);
    void makeProgress(Collection<String> keywords);
    void completeProgress();

}
