/*
 * Implements event operations as signed GET requests. Each method builds a parameter map with
 * userEmail, its own fields and appId, then adds the signature last so it covers everything sent.
 * Listing decodes a SearchResult wrapper and returns its inner list; add and delete decode a
 * single RestEvent. Request failures and non-200 statuses arrive as RemoteServiceException from
 * the base class.
 */
package net.ixrirex.geotagger.remote;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixrirex.geotagger.bean.FetchLimits;
import net.ixrirex.geotagger.bean.SearchResult;
import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.remote.bean.RestEvent;
import net.ixrirex.geotagger.remote.http.RequestResult;
import net.ixrirex.geotagger.remote.json.JsonMapper;

import org.apache.log4j.Logger;
import org.codehaus.jackson.type.TypeReference;
import org.jetbrains.annotations.NotNull;

class EventServiceImpl extends BaseGeotaggerService implements EventService {
    private static final Logger log = Logger.getLogger(EventServiceImpl.class);

    @Override
    @NotNull
    public List<RestEvent> listEvents(User user) {
        log.debug("Getting private events list for user [" + user.getEmail() + "]");
        final Map<String, Object> parameters = new HashMap<String, Object>();
        addNotNullParam(parameters, "userEmail", user.getEmail());
        addAppId(parameters);
        // ALL_RECORDS adds pageNumber and pageSize from that FetchLimits constant.
        addFetchLimits(parameters, FetchLimits.ALL_RECORDS);
        addSignature(parameters, user.getEmail(), user.getPassword());

        final RequestResult requestResult = executeGetRequest(LIST_EVENTS_URL, parameters);

        // The body is a paged wrapper, so the event list is taken from getResult().
        final List<RestEvent> list = JsonMapper.fromJson(requestResult.getResponseBody(),
                new TypeReference<SearchResult<RestEvent>>() {
                }).getResult();
        log.debug("Obtained " + list.size() + " events for user [" + user.getEmail() + "]");
        return list;
    }

    @Override
    @NotNull
    public RestEvent addEvent(User user, RestEvent event) {
        log.debug("Creating private event for user [" + user.getEmail() + "]: " + event);
        final Map<String, Object> parameters = new HashMap<String, Object>();
        addNotNullParam(parameters, "userEmail", user.getEmail());
        // Null dates and keyword collections are left out. Keyword lists are sent joined with ";",
        // for example [a, b] becomes "a;b".
        addDateParam(parameters, "startDate", event.getStartDate());
        addDateParam(parameters, "endDate", event.getEndDate());
        addListParam(parameters, "locationKeywords", event.getLocationKeywords(), SEMICOLON_SEPARATOR);
        addListParam(parameters, "eventKeywords", event.getEventKeywords(), SEMICOLON_SEPARATOR);
        // getAwaitingPublication is sent under the name makePublic and omitted when null.
        addNotNullParam(parameters, "makePublic", event.getAwaitingPublication());
        addNotNullParam(parameters, "recurrentType", event.getRecurrentType());
        addAppId(parameters);
        addSignature(parameters, user.getEmail(), user.getPassword());

        final RequestResult requestResult = executeGetRequest(ADD_EVENT_URL, parameters);

        // The returned event is the server's decoded response body, not the event passed in.
        final RestEvent created = JsonMapper.fromJson(requestResult.getResponseBody(), RestEvent.class);
        log.debug("Created event: " + created);
        return created;
    }

    @Override
    public void deleteEvent(User user, long eventId) {
        log.debug("Removing private event [" + eventId + "] for user [" + user.getEmail() + "]");
        final Map<String, Object> parameters = new HashMap<String, Object>();
        addNotNullParam(parameters, "userEmail", user.getEmail());
        // eventId is a primitive long, boxed here and never null, so it is put directly.
        parameters.put("eventId", eventId);
        addAppId(parameters);
        addSignature(parameters, user.getEmail(), user.getPassword());

        final RequestResult requestResult = executeGetRequest(DELETE_EVENT_URL, parameters);

        // The decoded event is used only for logging; the method returns nothing, and a failed
        // request has already thrown.
        final RestEvent deleted = JsonMapper.fromJson(requestResult.getResponseBody(), RestEvent.class);
        log.debug("Removed event: " + deleted);
    }

}
