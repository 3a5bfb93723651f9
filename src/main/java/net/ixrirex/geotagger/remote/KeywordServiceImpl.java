/*
 * Asks the remote geotagger service for keywords that match a photo's GPS position and date, then
 * sorts the answer into a KeywordMetaData. The parameters are built with helpers inherited from
 * BaseGeotaggerService: a semicolon-joined keyword list, coordinates, the date, the app id, and
 * finally a signature made from the user's email and password. They are sent by POST, and the JSON
 * body is parsed as a list of RestKeyword. Each item is then placed in the bucket that matches its
 * type.
 */
package net.ixrirex.geotagger.remote;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.data.images.extractor.GPSData;
import net.ixrirex.geotagger.data.images.extractor.KeywordMetaData;
import net.ixrirex.geotagger.remote.bean.KeywordType;
import net.ixrirex.geotagger.remote.bean.RestKeyword;
import net.ixrirex.geotagger.remote.http.RequestResult;
import net.ixrirex.geotagger.remote.json.JsonMapper;

import org.apache.log4j.Logger;
import org.codehaus.jackson.type.TypeReference;
import org.jetbrains.annotations.NotNull;

class KeywordServiceImpl extends BaseGeotaggerService implements KeywordService {

    private static final Logger log = Logger.getLogger(KeywordServiceImpl.class);

    @Override
    @NotNull
    public KeywordMetaData findKeywordMetaData(User user, GPSData gpsData, Date date, List<String> keywordsList) throws RemoteServiceException {
        log.debug("Searching keywords");

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        addListParam(parameters, "keywords", keywordsList, SEMICOLON_SEPARATOR);
        addNotNullParam(parameters, "latitude", gpsData.getLatitude());
        addNotNullParam(parameters, "longitude", gpsData.getLongitude());
        addDateParam(parameters, "date", date);
        addAppId(parameters);
        addSignature(parameters, user.getEmail(), user.getPassword());

        RequestResult result = executePostRequest(FIND_KEYWORDS_URL, parameters);

        // The anonymous TypeReference subclass keeps the generic type List<RestKeyword> for
        // Jackson, which a plain class literal would lose through erasure.
        List<RestKeyword> extractedKeywords = JsonMapper.fromJson(result.getResponseBody(), new TypeReference<List<RestKeyword>>() {
        });

        log.debug("Found " + extractedKeywords.size() + " keywords");

        KeywordMetaData keywordMetaData = new KeywordMetaData();
        // An item named "Paris" with type CITY goes into the city list. Items whose type matches
        // none of the five branches are dropped.
        for (RestKeyword extractedKeyword : extractedKeywords) {
            String name = extractedKeyword.getName();
            if (KeywordType.KEYWORD.equals(extractedKeyword.getType())) {
                keywordMetaData.getKeywords().add(name);
            } else if (KeywordType.COUNTRY_NAME.equals(extractedKeyword.getType())) {
                keywordMetaData.getLocationCountryList().add(name);
            } else if (KeywordType.PROVINCE_OR_STATE.equals(extractedKeyword.getType())) {
                keywordMetaData.getLocationStateList().add(name);
            } else if (KeywordType.CITY.equals(extractedKeyword.getType())) {
                keywordMetaData.getLocationCityList().add(name);
            } else if (KeywordType.SUBLOCATION.equals(extractedKeyword.getType())) {
                keywordMetaData.getSubLocationList().add(name);
            }
        }
        return keywordMetaData;
    }
}
