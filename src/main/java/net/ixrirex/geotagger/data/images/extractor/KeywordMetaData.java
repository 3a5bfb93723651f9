/*
 * Holds five string lists for one image, read from and written to its IPTC data: country, state or
 * province, city, sublocation, and keywords. Getters and setters hand out and take the live lists,
 * so callers edit them in place. removeDuplicateLocationItems drops location values that another
 * instance already has, comparing them case-insensitively.
 */
package net.ixrirex.geotagger.data.images.extractor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Container for location data and keywords
 */
public class KeywordMetaData {

    /**
     * Package-private and mutable. A setter may replace it with null, which isEmpty tolerates but
     * the writer's loops over these lists do not.
     */
    List<String> locationCountryList = new LinkedList<String>();

    List<String> locationStateList = new LinkedList<String>();

    List<String> locationCityList = new LinkedList<String>();

    List<String> subLocationList = new LinkedList<String>();

    List<String> keywords = new LinkedList<String>();

    public List<String> getLocationCountryList() {
        return locationCountryList;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show up here.
     */
    public void setLocationCountryList(List<String> locationCountryList) {
        this.locationCountryList = locationCountryList;
    }

    public List<String> getLocationStateList() {
        return locationStateList;
    }

    public void setLocationStateList(List<String> locationStateList) {
        this.locationStateList = locationStateList;
    }

    public List<String> getLocationCityList() {
        return locationCityList;
    }

    public void setLocationCityList(List<String> locationCityList) {
        this.locationCityList = locationCityList;
    }

    public List<String> getSubLocationList() {
        return subLocationList;
    }

    public void setSubLocationList(List<String> subLocationList) {
        this.subLocationList = subLocationList;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }


    @Override
    public boolean equals(Object obj) {
        // Compares every field by reflection using list equality, so order matters: [a, b] and [b,
        // a] make two objects unequal.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        // The hash is derived from the mutable lists and changes whenever one of them changes. An
        // instance should not be mutated while it is a key in a hash-based collection.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    /**
     * Only this object's four location lists are filtered against the argument. Keywords are left
     * alone, and the argument is not changed.
     */
    public void removeDuplicateLocationItems(KeywordMetaData metaData) {
        removeDuplicatedItems(locationCountryList, metaData.getLocationCountryList());
        removeDuplicatedItems(locationStateList, metaData.getLocationStateList());
        removeDuplicatedItems(locationCityList, metaData.getLocationCityList());
        removeDuplicatedItems(subLocationList, metaData.getSubLocationList());
    }

    public boolean isEmpty() {
        // A null list counts as empty here.
        return CollectionUtils.isEmpty(locationCountryList) &&
                CollectionUtils.isEmpty(locationStateList) &&
                CollectionUtils.isEmpty(locationCityList) &&
                CollectionUtils.isEmpty(subLocationList) &&
                CollectionUtils.isEmpty(keywords);
    }

    /**
     * Rebuilds incomingList in place. For example, incoming [Paris, Rome, rome] checked against
     * original [PARIS] leaves a single entry 'rome', because the later duplicate overwrites the
     * earlier map value. The resulting order follows the HashMap, not the input, and a null item
     * in either list fails at toLowerCase.
     */
    private static void removeDuplicatedItems(List<String> incomingList, List<String> originalList) {
        // There is nothing to remove when either side is null or empty, and a null incoming list
        // stays null.
        if (CollectionUtils.isEmpty(incomingList) || CollectionUtils.isEmpty(originalList)) {
            return;
        }
        // With load factor 1 the map's threshold is at least the item count, so filling it never
        // triggers a rehash.
        Map<String, String> incomingMap = new HashMap<String, String>(incomingList.size(), 1);
        for (String item : incomingList) {
            incomingMap.put(item.toLowerCase(), item);
        }

        for (String item : originalList) {
            incomingMap.remove(item.toLowerCase());
        }
        incomingList.clear();
        incomingList.addAll(incomingMap.values());
    }
}
