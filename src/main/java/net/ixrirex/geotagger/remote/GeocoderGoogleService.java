/*
 * Geocodes a free-text address with the Google geocoder library and fetches a static map image
 * over HTTP. findLocations builds one geocoder request and maps the response status to a result:
 * OK gives the results list, ZERO_RESULTS gives an empty list, and any other status throws a
 * RemoteServiceException carrying a GEOCODER_ERROR response. getMapImg turns a MapRequest into
 * query parameters for the map URL and returns the image bytes, or null when the request fails.
 * The two methods share only the static URL and logger.
 */
package net.ixrirex.geotagger.remote;

import com.google.code.geocoder.Geocoder;
import com.google.code.geocoder.GeocoderRequestBuilder;
import com.google.code.geocoder.model.GeocodeResponse;
import com.google.code.geocoder.model.GeocoderResult;
import com.google.code.geocoder.model.GeocoderStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import net.ixrirex.geotagger.remote.bean.ErrorResponse;
import net.ixrirex.geotagger.remote.bean.GeoPoint;
import net.ixrirex.geotagger.remote.bean.MapRequest;
import net.ixrirex.geotagger.remote.http.RequestExecutor;
import net.ixrirex.geotagger.remote.http.RequestExecutorException;
import net.ixrirex.geotagger.remote.http.RequestRawResult;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GeocoderGoogleService implements GeocoderService {

    private static final Logger log = Logger.getLogger(GeocoderGoogleService.class);
    /**
     * Read once, when the class initializes, from the "application" bundle. A missing bundle or
     * key throws MissingResourceException, so the class fails to load.
     */
    private static final String GOOGLE_MAP_API_URL = ResourceBundle.getBundle("application").getString("google.maps.api.url");
    /**
     * Used only when the request has no usable bounding box.
     */
    private static final int DEFAULT_MAP_ZOOM = 10;

    @Override
    @NotNull
    public List<GeocoderResult> findLocations(String addressRequest) {
        long startTime = System.currentTimeMillis();

        log.info("Find locations for address line [" + addressRequest + "]");

        Geocoder geocoder = new Geocoder();

        GeocoderRequestBuilder builder = new GeocoderRequestBuilder()
                .setAddress(addressRequest);

        GeocodeResponse response = geocoder.geocode(builder.getGeocoderRequest());
        log.info("Obtained response with status [" + response.getStatus() + "] in " + (System.currentTimeMillis() - startTime) + " ms");

        // Only OK and ZERO_RESULTS return normally, so a caller never gets null back from this
        // method.
        if (GeocoderStatus.OK.equals(response.getStatus())) {
            log.info("Found " + response.getResults().size() + " result items");
            return response.getResults();
        } else if (GeocoderStatus.ZERO_RESULTS.equals(response.getStatus())) {
            log.info("Found 0 result items");
            return Collections.emptyList();
        } else {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setName("GEOCODER_ERROR");
            errorResponse.setMessage("Geocoder response status [" + response.getStatus().name() + "]");
            throw new RemoteServiceException(errorResponse);
        }
    }

    @Override
    @Nullable
    public byte[] getMapImg(MapRequest request) {
        log.info("Getting static map image fro request: " + request);
        // A LinkedHashMap keeps the parameters in the order they are added below.
        Map<String, Object> params = new LinkedHashMap<String, Object>();

        GeoPoint geoPoint = request.getCenter();
        // With a center of latitude 48.1 and longitude 11.5, this adds markers=48.1,11.5.
        if (geoPoint != null) {
            params.put("markers", "" + geoPoint.getLatitude() + "," + geoPoint.getLongitude());
        }
        // A rectangle is drawn only when both the vertical span and the horizontal span are
        // nonzero. Otherwise the map falls back to the fixed zoom.
        if (request.getTop() != request.getBottom() && request.getLeft() != request.getRight()) {
            // The path repeats the first corner to close the box. With top 2, left 1, right 3 and
            // bottom 0, it becomes 2,1|2,3|0,3|0,1|2,1.
            List<String> fmtBounds = Arrays.asList(
                    "" + request.getTop() + "," + request.getLeft(),
                    "" + request.getTop() + "," + request.getRight(),
                    "" + request.getBottom() + "," + request.getRight(),
                    "" + request.getBottom() + "," + request.getLeft(),
                    "" + request.getTop() + "," + request.getLeft());
            params.put(
                    "path",
                    "color:0x0000ff|weight:5|" + StringUtils.join(fmtBounds, "|"));
        } else {
            params.put(
                    "zoom",
                    DEFAULT_MAP_ZOOM);
        }
        params.put("size", "" + request.getWidth() + "x" + request.getHeight());
        params.put("format", "png");
        params.put("sensor", "false");

        RequestExecutor executor = new RequestExecutor();
        RequestRawResult result = null;
        // Executor failures are logged and returned as null instead of being thrown, which matches
        // the @Nullable contract.
        try {
            result = executor.executeGetRequestBytes(GOOGLE_MAP_API_URL, params);
        } catch (RequestExecutorException e) {
            log.warn("RequestExecutor Error: " + e, e);
            return null;
        }
        // If the response is not successful, its body is logged and the method returns null.
        if (result.isSucceeded()) {
            return result.getContent();
        }
        log.error("Static image map can not be fetched. Remote error: " + result.getResponseBody());
        return null;
    }
}
