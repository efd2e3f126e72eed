/*
 * Reads the version.properties resource beside this class once, at class initialization, and
 * returns its build.date and build.id values, or null for a key the file lacks.
 */
package beldetia.marvin.version;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The date and id of this build, which Maven writes into version.properties.
 */
public class VersionInfo {

    private static final Properties BUILD = new Properties();

    static {
        try (InputStream in = VersionInfo.class.getResourceAsStream("version.properties")) {
            BUILD.load(in);
        } catch (IOException e) {
            // Rethrowing unchecked makes class initialization fail, so each later use of the class
            // throws.
            throw new UncheckedIOException(e);
        }
    }

    public static String buildDate() {
        return BUILD.getProperty("build.date");
    }

    public static String getInternalVersionId() {
        return BUILD.getProperty("build.id");
    }
}
