/*
 * Talks to the remote user endpoints through the BaseGeotaggerService helpers. existsUser and
 * createUser POST the raw email and password together with the app id. getUser and updateUser send
 * the email with a signature built from the email and password, over GET. updateUser calls getUser
 * first and sends an update only when the stored country differs from the requested one.
 */
package net.ixrirex.geotagger.remote;

import java.util.HashMap;

import net.ixrirex.geotagger.remote.bean.RestUser;
import net.ixrirex.geotagger.remote.bean.SingleValueWrapper;
import net.ixrirex.geotagger.remote.http.RequestResult;
import net.ixrirex.geotagger.remote.json.JsonMapper;

import org.apache.log4j.Logger;
import org.codehaus.jackson.type.TypeReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RemoteUserServiceImpl extends BaseGeotaggerService implements RemoteUserService {

    private static final Logger log = Logger.getLogger(RemoteUserServiceImpl.class);

    @Override
    public boolean existsUser(String userEmail, String userPassword) {
        log.debug("Checking user [" + userEmail + "] credentials");

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("email", userEmail);
        parameters.put("password", userPassword);
        addAppId(parameters);

        // Sent as a form body, so the password stays out of the URL and its log line.
        RequestResult result = executePostRequest(CHECK_USER_URL, parameters);

        SingleValueWrapper<Boolean> resultWrapper = JsonMapper.fromJson(result.getResponseBody(), new TypeReference<SingleValueWrapper<Boolean>>() {
        });
        // Boolean.TRUE.equals treats a null value in the wrapper as false.
        return Boolean.TRUE.equals(resultWrapper.getValue());
    }

    @Override
    public boolean createUser(String userEmail, String userPassword) {
        log.debug("Creating user [" + userEmail + "]");

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("email", userEmail);
        parameters.put("password", userPassword);
        addAppId(parameters);

        // Sent as a form body, so the password stays out of the URL and its log line.
        RequestResult result = executePostRequest(CREATE_USER_URL, parameters);
        // Success comes only from the RequestResult flag. A failure returns false without a log
        // line here.
        if (result.isSucceeded()) {
            log.debug("User [" + userEmail + "] is created");
        }
        return result.isSucceeded();
    }

    @Override
    @NotNull
    public RestUser getUser(String userEmail, String userPassword) {
        log.debug("Getting user [" + userEmail + "]");

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("email", userEmail);
        addAppId(parameters);
        addSignature(parameters, userEmail, userPassword);

        RequestResult result = executeGetRequest(GET_USER_URL, parameters);

        RestUser user = JsonMapper.fromJson(result.getResponseBody(), RestUser.class);
        log.debug("Found user: " + user);
        return user;
    }

    @Override
    public void updateUser(String userEmail, String userPassword, String countryCode) {
        log.info("Updating user [" + userEmail + "] country [" + countryCode + "]");
        RestUser userBean = getUser(userEmail, userPassword);

        // If the stored country is "DE" and "DE" is requested, no update request is sent. Two
        // nulls also count as equal.
        if (equals(userBean.getCountryIso2(), countryCode)) {
            log.info("Remote user already has default country code [" + userBean.getCountryIso2() + "]");
            return;
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("email", userEmail);
        parameters.put("password", "");
        // The name comes from the user fetched above, so the request carries the stored name
        // alongside the new country.
        parameters.put("name", userBean.getName());
        parameters.put("countryIso2", countryCode);
        addAppId(parameters);
        addSignature(parameters, userEmail, userPassword);

        // The response is not inspected.
        executeGetRequest(UPDATE_USER_URL, parameters);
        log.debug("User country code [" + countryCode + "] updated");
    }

    /**
     * Null-safe string comparison: (null, null) gives true, while (null, "DE") and ("DE", null)
     * give false.
     */
    private boolean equals(@Nullable String str1, @Nullable String str2) {
        if (str1 == null) {
            return str2 == null;
        }
        return str1.equals(str2);
    }
}
