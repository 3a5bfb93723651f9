/*
 * Static helpers over one shared Jackson ObjectMapper, which Jackson allows to be used from
 * several threads once it is configured.
 */
package net.ixrirex.geotagger.remote.json;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Reads the service's JSON answers into beans. Any failure becomes a JsonMapperException.
 */
public final class JsonMapper {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonMapper() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            // The message holds the whole JSON text, so a large answer makes a long message.
            throw new JsonMapperException("Cannot read " + type.getSimpleName() + " from [" + json + "]", e);
        }
    }

    /**
     * Needed for generic targets such as SearchResult<RestEvent>, whose element type a plain Class
     * cannot carry.
     */
    public static <T> T fromJson(String json, TypeReference<T> type) {
        try {
            return MAPPER.<T>readValue(json, type);
        } catch (Exception e) {
            throw new JsonMapperException("Cannot read " + type.getType() + " from [" + json + "]", e);
        }
    }
}
