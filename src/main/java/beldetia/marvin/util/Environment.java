package beldetia.marvin.util;

import com.sun.security.auth.module.NTSystem;
import com.sun.security.auth.module.UnixSystem;

import java.util.Arrays;

/**
 * What kind of runtime the program runs in, read from the running JVM.
 */
public class Environment {

    /** Running in a browser: the applet plug-in sets the "browser" property. */
    public static final boolean APPLET = property("browser") != null;

    /** A security manager refuses this code access to the system properties. */
    public static final boolean UNTRUSTED = property("user.home") == null;

    /** Started by Java Web Start, which sets the "javawebstart.version" property. */
    public static final boolean JAVAWEBSTART = property("javawebstart.version") != null;

    private static String property(String name) {
        try {
            return System.getProperty(name);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * @return whether the user is root, or on Windows a member of the Administrators group
     */
    public static boolean isAdmin() {
        if (String.valueOf(property("os.name")).startsWith("Windows")) {
            return Arrays.asList(new NTSystem().getGroupIDs()).contains("S-1-5-32-544");
        }
        return new UnixSystem().getUid() == 0;
    }
}
