/*
 * Manages a user's private location rectangles on the remote service. Each method builds a
 * parameter map with the user's email and the app id, adds a signature from the email and
 * password, and sends a GET request through BaseGeotaggerService. The JSON response is parsed with
 * JsonMapper. Listing unwraps a SearchResult, creation always marks the location private, and
 * deletion parses the returned location only to log it.
 */
package net.ixrirex.geotagger.remote;

import java.util.HashMap;
import java.util.List;

import net.ixrirex.geotagger.bean.FetchLimits;
import net.ixrirex.geotagger.bean.LocationArea;
import net.ixrirex.geotagger.bean.SearchResult;
import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.remote.bean.RestLocation;
import net.ixrirex.geotagger.remote.http.RequestResult;
import net.ixrirex.geotagger.remote.json.JsonMapper;

import org.apache.log4j.Logger;
import org.codehaus.jackson.type.TypeReference;
import org.jetbrains.annotations.NotNull;

class LocationServiceImpl extends BaseGeotaggerService implements LocationService {

    private static final Logger log = Logger.getLogger(LocationServiceImpl.class);

    @Override
    @NotNull
    public List<RestLocation> listLocations(User user) {
        log.debug("Getting private locations list for user [" + user.getEmail() + "]");

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        addNotNullParam(parameters, "userEmail", user.getEmail());
        addAppId(parameters);
        // Only one request is made, so the limits passed here decide how many locations come back.
        addFetchLimits(parameters, FetchLimits.ALL_RECORDS);
        addSignature(parameters, user.getEmail(), user.getPassword());

        RequestResult result = executeGetRequest(LIST_LOCATIONS_URL, parameters);

        // The anonymous TypeReference keeps the generic SearchResult<RestLocation> type for
        // Jackson.
        SearchResult<RestLocation> searchResult = JsonMapper.fromJson(result.getResponseBody(), new TypeReference<SearchResult<RestLocation>>() {
        });

        List<RestLocation> remoteLocations = searchResult.getResult();

        log.debug("Obtained " + remoteLocations.size() + " locations for user [" + user.getEmail() + "]");

        return remoteLocations;
    }

    @Override
    @NotNull
    public RestLocation addLocation(User user, LocationArea rectangle) {
        log.debug("Creating private location for user [" + user.getEmail() + "]: " + rectangle);

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        addNotNullParam(parameters, "userEmail", user.getEmail());
        // The four edges are taken from LocationArea as they are. The keywords follow, joined with
        // semicolons.
        parameters.put("top", rectangle.getTop());
        parameters.put("bottom", rectangle.getBottom());
        parameters.put("left", rectangle.getLeft());
        parameters.put("right", rectangle.getRight());
        addListParam(parameters, "keywords", rectangle.getKeywords(), SEMICOLON_SEPARATOR);
        // New locations are always created private; the flag is sent as the string "false".
        addNotNullParam(parameters, "makePublic", "false");
        addAppId(parameters);
        addSignature(parameters, user.getEmail(), user.getPassword());

        RequestResult result = executeGetRequest(ADD_LOCATION_URL, parameters);

        RestLocation remoteLocation = JsonMapper.fromJson(result.getResponseBody(), RestLocation.class);
        log.debug("Created location: " + remoteLocation);
        return remoteLocation;
    }

    @Override
    public void deleteLocation(User user, long id) {
        log.debug("Removing private location [" + id + "] for user [" + user.getEmail() + "]");

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        addNotNullParam(parameters, "userEmail", user.getEmail());
        parameters.put("locationId", id);
        addAppId(parameters);
        addSignature(parameters, user.getEmail(), user.getPassword());

        RequestResult result = executeGetRequest(DELETE_LOCATION_URL, parameters);

        // The parsed location is used only for the log line below, and the method returns nothing.
        RestLocation remoteLocation = JsonMapper.fromJson(result.getResponseBody(), RestLocation.class);
        log.debug("Removed location: " + remoteLocation);
    }
}
