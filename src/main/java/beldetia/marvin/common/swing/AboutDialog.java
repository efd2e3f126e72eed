package beldetia.marvin.common.swing;

import java.awt.Window;

/**
 * An "About" dialog that a host program fills in and shows over one of its windows.
 */
public interface AboutDialog {

    /** The window that owns the dialog, usually a Frame or a Dialog; null for none. */
    void setParent(Window parent);

    /** Resource path of the program icon; when unset the icon is chosen from the program name. */
    void setIconURL(String iconURL);

    void setProgramName(String programName);

    void setVersion(String version);

    /** '\n' separated "name = value" lines, each shown as a row. */
    void setGraphicsData(String graphicsData);

    void show();
}
