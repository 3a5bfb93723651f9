/*
 * Adds geotagger-specific setup to the HTTP base. The base URL and app id come from the
 * "application" bundle, and endpoint paths from the "remote-service" bundle, all read once during
 * class initialization. A missing bundle or key makes that initialization fail. Helpers fill a
 * request parameter map, skipping null values. Subclasses add their fields and appId, then call
 * addSignature last, because the signature covers only parameters already in the map.
 */
package net.ixrirex.geotagger.remote;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import net.ixrirex.geotagger.bean.FetchLimits;
import net.ixrirex.geotagger.util.HashUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

abstract class BaseGeotaggerService extends AbstractRemoteService {
    private static final Logger log = Logger.getLogger(BaseGeotaggerService.class);

    /**
     * Day then 24-hour time; each call builds a new SimpleDateFormat because one instance must not
     * be shared across threads without locking.
     */
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final ResourceBundle LINKS_BUNDLE = ResourceBundle.getBundle("remote-service");
    private static final ResourceBundle APP_BUNDLE = ResourceBundle.getBundle("application");

    protected static final String SEMICOLON_SEPARATOR = ";";

    protected static final String CHECK_USER_URL = LINKS_BUNDLE.getString("remote.service.url.users.check");
    protected static final String CREATE_USER_URL = LINKS_BUNDLE.getString("remote.service.url.users.create");
    protected static final String GET_USER_URL = LINKS_BUNDLE.getString("remote.service.url.users.get");
    protected static final String UPDATE_USER_URL = LINKS_BUNDLE.getString("remote.service.url.users.update");

    protected static final String FIND_KEYWORDS_URL = LINKS_BUNDLE.getString("remote.service.url.keywords.find");

    protected static final String LIST_COUNTRIES_URL = LINKS_BUNDLE.getString("remote.service.url.countries.list");

    protected static final String LIST_LOCATIONS_URL = LINKS_BUNDLE.getString("remote.service.url.locations.list");

    protected static final String ADD_LOCATION_URL = LINKS_BUNDLE.getString("remote.service.url.locations.add");
    protected static final String DELETE_LOCATION_URL = LINKS_BUNDLE.getString("remote.service.url.locations.delete");

    protected static final String LIST_EVENTS_URL = LINKS_BUNDLE.getString("remote.service.url.events.list");
    protected static final String ADD_EVENT_URL = LINKS_BUNDLE.getString("remote.service.url.events.add");
    protected static final String DELETE_EVENT_URL = LINKS_BUNDLE.getString("remote.service.url.events.delete");

    private final String appId;

    protected BaseGeotaggerService() {
        // stripEnd removes every trailing "/", so a configured base of "x/api//" becomes "x/api"
        // and joins cleanly with paths that start with "/".
        super(StringUtils.stripEnd(APP_BUNDLE.getString("remote.service.base.url"), "/"));
        appId = StringUtils.trimToEmpty(APP_BUNDLE.getString("app.id"));
    }

    /**
     * Skipped nulls are neither sent nor included in the signed parameter string.
     */
    protected void addNotNullParam(Map<String, Object> parameters, String paramName, @Nullable Object value) {
        if (value != null) {
            parameters.put(paramName, value);
        }
    }

    /**
     * A null limit adds no paging parameters, leaving paging to the server.
     */
    protected void addFetchLimits(Map<String, Object> parameters, @Nullable FetchLimits limits) {
        if (limits == null) {
            return;
        }
        parameters.put("pageNumber", limits.getPageNumber());
        parameters.put("pageSize", limits.getPageSize());
    }

    /**
     * Formatting uses the JVM's default time zone, since the formatter is created without one.
     */
    protected void addDateParam(Map<String, Object> parameters, String paramName, @Nullable Date date) {
        if (date != null) {
            parameters.put(paramName, new SimpleDateFormat(DEFAULT_DATE_FORMAT).format(date));
        }
    }

    /**
     * Elements are joined with the separator, for example [a, b] with ";" gives "a;b". An empty
     * collection gives an empty string, while null adds nothing.
     */
    protected void addListParam(Map<String, Object> parameters, String paramName, @Nullable Collection collection,
                                String separator) {
        if (collection != null) {
            parameters.put(paramName, StringUtils.join(collection, separator));
        }
    }

    /**
     * apiEmail is put first so it is part of the signed string. apiSig is put after hashing, so it
     * is not part of it. Any parameter added after this call is sent unsigned. The signature
     * hashes the lowercased sorted parameter string followed by the lowercased password hash.
     */
    protected void addSignature(Map<String, Object> parameters, String email, String password) {
        parameters.put("apiEmail", email);

        final String paramsLine = getParamsString(parameters);
        final String passwordHash = HashUtils.encodePassword(password, email);
        final String signature = HashUtils.shaHex(paramsLine.toLowerCase() + passwordHash.toLowerCase());
        parameters.put("apiSig", signature);
    }

    protected void addAppId(Map<String, Object> parameters) {
        parameters.put("appId", appId);
    }

    /**
     * Each entry becomes its lowercased name directly followed by its lowercased value, or the
     * name alone for a null value. Sorting makes the result independent of HashMap order. For
     * example, {pageSize=10, appId=Ab} gives "appidab" and "pagesize10", joined with no separator
     * as "appidabpagesize10".
     */
    private String getParamsString(Map<String, Object> parameters) {
        final List<String> params = new LinkedList<String>();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            final String paramName = entry.getKey();
            final Object paramValue = entry.getValue();
            params.add(paramName.toLowerCase() + (paramValue != null ? paramValue.toString().toLowerCase() : ""));
        }
        Collections.sort(params);
        return StringUtils.join(params, null);
    }

}
