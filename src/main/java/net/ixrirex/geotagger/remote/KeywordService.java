/*
 * Contract for looking up keyword and location metadata for a user's photo position and date. The
 * result is never null, and failures surface as RemoteServiceException.
 */
package net.ixrirex.geotagger.remote;

import java.util.Date;
import java.util.List;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.data.images.extractor.GPSData;
import net.ixrirex.geotagger.data.images.extractor.KeywordMetaData;

import org.jetbrains.annotations.NotNull;

public interface KeywordService {

    @NotNull
    KeywordMetaData findKeywordMetaData(User user, GPSData gpsData, Date date, List<String> keywordsList) throws RemoteServiceException;

}
