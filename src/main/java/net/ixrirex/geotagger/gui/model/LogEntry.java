/*
 * An immutable pair of a timestamp and a message, whose toString gives the formatted time, " : "
 * and then the message for display.
 */
package net.ixrirex.geotagger.gui.model;

import java.util.Date;

import net.ixrirex.geotagger.util.DateFormatUtils;

/**
 * Contains information about log entry
 */
public class LogEntry {

    private final Date timestamp;
    
    private final String message;
    
    public LogEntry(Date timestamp, String message) {
        this.timestamp = timestamp;
        this.message = message;
    }
    
    /**
     * Stamps the entry with the current time at the moment it is created.
     */
    public LogEntry(String message) {
        this(new Date(), message);
    }
    
    public Date getTimestamp() {
        return timestamp;
    }
    
    public String getMessage() {
        return message;
    }
    
    @Override
    public String toString() {
        return DateFormatUtils.formatLongDate(timestamp) + " : " + message; 
    }
}
