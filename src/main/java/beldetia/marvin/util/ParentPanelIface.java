package beldetia.marvin.util;

import java.awt.Window;

/**
 * The host's editor panel, which modules ask for the program's name and version and through
 * which they show the windows they open. The host program implements it.
 */
public interface ParentPanelIface {

    String getProgName();

    String getVersion();

    void showWindow(Window window);

    void hideWindow(Window window);

    /** Forgets a window that was shown through this panel. */
    void unregWindow(Window window);
}
