package beldetia.marvin.example;

import beldetia.marvin.common.swing.AboutDialog;
import beldetia.marvin.common.swing.modules.AboutDialogImpl;
import beldetia.marvin.common.swing.modules.AboutJVM;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ParentPanelIface;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Does a host program's part: opens a frame as the host window and shows one About dialog over it.
 * Arguments: AboutDialogImpl or AboutJVM, the program name, its version, then optional
 * "name = value" lines of graphics data.
 */
public class AboutExample {

    /** The host's editor panel: it shows, hides and forgets the windows it is handed. */
    public static class HostPanel extends JPanel implements ParentPanelIface {
        private final String progName;
        private final String version;
        /** The windows shown through this panel and not yet forgotten. */
        public final List<Window> windows = new ArrayList<Window>();

        public HostPanel(String progName, String version) {
            this.progName = progName;
            this.version = version;
        }

        public String getProgName() {
            return progName;
        }

        public String getVersion() {
            return version;
        }

        public void showWindow(Window window) {
            windows.add(window);
            window.setVisible(true);
        }

        public void hideWindow(Window window) {
            window.setVisible(false);
        }

        public void unregWindow(Window window) {
            windows.remove(window);
        }
    }

    public static void main(final String[] args) {
        if (args.length < 3) {
            System.err.println("usage: AboutExample AboutDialogImpl|AboutJVM NAME VERSION [\"name = value\" ...]");
            System.exit(2);
        }
        final String graphicsData = args.length > 3
                ? String.join("\n", Arrays.copyOfRange(args, 3, args.length)) : null;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame(args[1]);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                HostPanel panel = new HostPanel(args[1], args[2]);
                frame.add(panel);
                frame.setSize(640, 480);
                frame.setVisible(true);
                if (args[0].equals("AboutJVM")) {
                    CallbackIface about = new AboutJVM();
                    about.callback("setGraphicData", graphicsData);
                    about.callback("show", panel);
                } else {
                    AboutDialog about = new AboutDialogImpl();
                    about.setParent(frame);
                    about.setProgramName(args[1]);
                    about.setVersion(args[2]);
                    about.setGraphicsData(graphicsData);
                    about.show();
                }
            }
        });
    }
}
