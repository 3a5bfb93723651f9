/*
 * Collects the counts and keywords of one tagging run; both counts start at zero and the keyword
 * set starts empty.
 */
package net.ixrirex.geotagger.gui.model;

import java.util.Set;
import java.util.TreeSet;

/**
 * What a tagging run did: the pictures found, the pictures handled and the keywords applied.
 */
public class TagResult {

    private int totalFiles;
    private int processedFiles;
    /**
     * A TreeSet keeps the keywords sorted and drops duplicates; setAppliedKeywords replaces it
     * with whatever set the caller passes.
     */
    private Set<String> appliedKeywords = new TreeSet<String>();

    public int getTotalFiles() {
        return totalFiles;
    }

    public void setTotalFiles(int totalFiles) {
        this.totalFiles = totalFiles;
    }

    public int getProcessedFiles() {
        return processedFiles;
    }

    public void setProcessedFiles(int processedFiles) {
        this.processedFiles = processedFiles;
    }

    public Set<String> getAppliedKeywords() {
        return appliedKeywords;
    }

    public void setAppliedKeywords(Set<String> appliedKeywords) {
        this.appliedKeywords = appliedKeywords;
    }
}
