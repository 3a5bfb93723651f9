package net.ixrirex.geotagger.gui.model;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Log entry storage that has a maximum size. When maximum size is reached then removes oldest entry in the queue. 
 * Implements model representation for JList to be able to displaying entries
 */
public class LogEntryQueue extends AbstractListModel {

    private static final long serialVersionUID = -4243978027278127185L;

    /**
     * Shared instance that keeps at most 1000 entries.
     */
    private static final LogEntryQueue INSTANCE = new LogEntryQueue(1000);
    
    private final int maxEntryCount;

    private final LinkedList<LogEntry> logEntries = new LinkedList<LogEntry>();
    
    LogEntryQueue(int maxEntryCount) {
        this.maxEntryCount = maxEntryCount;
    }
    
    /**
     * Add new entry to the queue. Removes older entry if queue reached the maximum size 
     * 
     * @param entry
     */
    public void addEntry(LogEntry entry) {
        // Null entries are ignored, so the list never holds null.
        if (entry == null) {
            return;
        }
        // When full, the oldest entry is dropped before the new one is added, so the size never
        // exceeds maxEntryCount.
        if (logEntries.size() == maxEntryCount) {
            logEntries.removeFirst();
            fireIntervalRemoved(this, 0, 0);
        }
        logEntries.add(entry);
        // Taken after any removal. For example, when full at 1000 the new entry is at index 999.
        int newItemIndex = logEntries.size() - 1;
        fireIntervalAdded(this, newItemIndex, newItemIndex);
    }
    
    List<LogEntry> getLogEntries() {
        return Collections.unmodifiableList(logEntries);
    }

    @Override
    public int getSize() {
        return logEntries.size();
    }

    @Override
    public Object getElementAt(int index) {
        return logEntries.get(index);
    }
    
    public static LogEntryQueue getInstance() {
        return INSTANCE;
    }
}
