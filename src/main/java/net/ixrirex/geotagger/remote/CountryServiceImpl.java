/*
 * Fetches the full country list with a signed GET request whose parameters are only appId,
 * apiEmail and the signature. The JSON response body is decoded into RestCountry objects.
 */
package net.ixrirex.geotagger.remote;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.remote.bean.RestCountry;
import net.ixrirex.geotagger.remote.http.RequestResult;
import net.ixrirex.geotagger.remote.json.JsonMapper;

import org.apache.log4j.Logger;
import org.codehaus.jackson.type.TypeReference;
import org.jetbrains.annotations.NotNull;

class CountryServiceImpl extends BaseGeotaggerService implements CountryService {
    private static final Logger log = Logger.getLogger(CountryServiceImpl.class);

    @Override
    @NotNull
    public List<RestCountry> listAll(User user) throws RemoteServiceException {
        log.debug("Getting country list");
        final Map<String, Object> parameters = new HashMap<String, Object>();
        addAppId(parameters);
        // Signing comes after addAppId so the signature covers appId as well as apiEmail.
        addSignature(parameters, user.getEmail(), user.getPassword());

        final RequestResult requestResult = executeGetRequest(LIST_COUNTRIES_URL, parameters);

        // The anonymous TypeReference keeps the generic element type at runtime, so Jackson builds
        // RestCountry elements rather than plain maps.
        final List<RestCountry> list = JsonMapper.fromJson(requestResult.getResponseBody(),
                new TypeReference<List<RestCountry>>() {
                });
        log.debug("Obtained " + list.size() + " countries");
        return list;
    }

}
