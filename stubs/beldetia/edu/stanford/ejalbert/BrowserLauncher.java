/*
 * Stand-in for the bundled BrowserLauncher, which can't be had: it hands the URL to the desktop's
 * browser through java.awt.Desktop, or else through xdg-open, which honours the BROWSER variable.
 */
package beldetia.edu.stanford.ejalbert;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class BrowserLauncher {

    public static void openURL(String url) throws IOException {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(URI.create(url));
        } else {
            new ProcessBuilder("xdg-open", url).inheritIO().start();
        }
    }
}
