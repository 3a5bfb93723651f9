/*
 * Static registry that creates one instance of each remote service when the class loads. Every
 * call to a getter returns that same shared instance, typed by its interface. The private
 * constructor prevents instantiation, so these getters are the only entry point.
 */
package net.ixrirex.geotagger.remote;

public class RemoteServiceProvider {
    private static final RemoteUserService USER_SERVICE = new RemoteUserServiceImpl();
    private static final KeywordService KEYWORD_SERVICE = new KeywordServiceImpl();
    private static final CountryService COUNTRY_SERVICE = new CountryServiceImpl();
    private static final LocationService LOCATION_SERVICE = new LocationServiceImpl();
    private static final EventService EVENT_SERVICE = new EventServiceImpl();

    private RemoteServiceProvider() {
    }

    public static RemoteUserService getUserService() {
        return USER_SERVICE;
    }

    public static KeywordService getKeywordService() {
        return KEYWORD_SERVICE;
    }

    public static CountryService getCountryService() {
        return COUNTRY_SERVICE;
    }

    public static LocationService getLocationService() {
        return LOCATION_SERVICE;
    }

    public static EventService getEventService() {
        return EVENT_SERVICE;
    }
}
