/*
 * Exposes the build version, read once at class load from the Maven pom.properties resource on the
 * classpath. loadVersion falls back to "0.0.0" when the resource is missing, has an empty or
 * absent version entry, or cannot be read, so a returned version is never null.
 */
package net.ixrirex.geotagger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Settings {

    private final static Logger log = Logger.getLogger(Settings.class);

    public static final String APP_VERSION = loadVersion();

    private static String loadVersion(){
        try {
            final InputStream stream = Settings.class.getResourceAsStream("/META-INF/maven/geotagger/geotagger/pom.properties");
            if (null == stream) {
                return "0.0.0";
            }
            final Properties pomProperties = new Properties();
            try {
                pomProperties.load(stream);
            } finally {
                // The stream is closed even when load throws, and that IOException then reaches
                // the outer catch.
                IOUtils.closeQuietly(stream);
            }
            final String buildVersion = pomProperties.getProperty("version");
            if(StringUtils.isEmpty(buildVersion)){
                return "0.0.0";
            }
            return buildVersion;
        } catch (IOException e) {
            log.warn("Failed to load maven version", e);
        }
        return "0.0.0";
    }
}
