/*
 * Holds one event as the service sends and takes it: an id, two keyword lists, a date range, how
 * it recurs and whether it awaits publication. Getters and setters do no checks, and toString
 * prints every field by reflection.
 */
package net.ixrirex.geotagger.remote.bean;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A personal event stored on the remote service. recurrentType "YEAR" repeats it every year.
 */
public class RestEvent {

    /**
     * Wrapper type, so unlike a primitive it can be null.
     */
    private Long id;
    /**
     * Keywords of the event itself, kept apart from the keywords of its place in locationKeywords.
     */
    private List<String> eventKeywords;
    private List<String> locationKeywords;
    /**
     * Neither date is checked against the other, so the end may come before the start.
     */
    private Date startDate;
    private Date endDate;
    private String recurrentType;
    /**
     * Boolean, not boolean: null, true and false are three distinct values here.
     */
    private Boolean awaitingPublication;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<String> getEventKeywords() {
        return eventKeywords;
    }

    public void setEventKeywords(List<String> eventKeywords) {
        this.eventKeywords = eventKeywords;
    }

    public List<String> getLocationKeywords() {
        return locationKeywords;
    }

    public void setLocationKeywords(List<String> locationKeywords) {
        this.locationKeywords = locationKeywords;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getRecurrentType() {
        return recurrentType;
    }

    public void setRecurrentType(String recurrentType) {
        this.recurrentType = recurrentType;
    }

    public Boolean getAwaitingPublication() {
        return awaitingPublication;
    }

    public void setAwaitingPublication(Boolean awaitingPublication) {
        this.awaitingPublication = awaitingPublication;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
