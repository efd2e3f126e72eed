/*
 * Drives both About dialogs as a host would: AboutDialogImpl through its setters and show, and
 * AboutJVM through named callbacks with a HostPanel. Each show runs on the event thread through
 * invokeAndWait, so the dialog exists when the call returns. The helpers find the new dialog among
 * the frame's owned windows or the panel's window list, then walk its component tree to check
 * title, owner, text, buttons and icon. After each test every window is disposed and the data
 * property is cleared.
 */
package beldetia.marvin.common.swing.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.common.swing.AboutDialog;
import beldetia.marvin.example.AboutExample.HostPanel;
import beldetia.marvin.util.CallbackIface;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/** Both About dialogs as a host shows them; runs under a display (Xvfb). */
public class AboutDialogsTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own owner frame, which is never
     * made visible.
     */
    private final JFrame frame = new JFrame("host");

    @After
    public void disposeWindows() throws Exception {
        // Ownerless dialogs from the no-parent cases are disposed here as well, so later searches
        // of the window lists don't find them.
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        System.clearProperty("AboutDialogData");
    }

    @Test
    public void aboutDialogShowsTheProductAndRuntimeRows() throws Exception {
        JDialog dialog = showAboutDialog("SketchDemo", null, null);
        assertSame(frame, dialog.getOwner());
        assertEquals("About SketchDemo", dialog.getTitle());
        assertTrue(dialog.isVisible());
        String text = text(dialog);
        // In AboutDialogImpl each label and value come out on separate lines, and "6.1" is the
        // version the helper sets.
        assertTrue(text, text.contains("Product Version:\nSketchDemo 6.1"));
        // (?s) lets .* cross lines; the id must look like eight digits, a dot, then six digits,
        // for example 12345678.123456.
        assertTrue(text, text.matches("(?s).*Build Date:\n\\d{4}-\\d\\d-\\d\\d\nInternal build id:\n\\d{8}\\.\\d{6}\n"
                + "Operating System:\n" + System.getProperty("os.arch") + " .*"));
        assertTrue(text, text.contains("Java:\n" + System.getProperty("java.vendor") + " Java "));
        assertTrue(text, text.matches("(?s).*Memory:\n[\\d.]+M maximum, [\\d.]+M total, [\\d.]+M free\n.*"));
        assertTrue(text, text.contains("Environment:\nApplication"));
        assertTrue(text, text.contains("Browser:\n-"));

        // Without setParent the dialog has no owner, so it is found among the ownerless windows by
        // its title.
        AboutDialog noParent = new AboutDialogImpl();
        noParent.setProgramName("SpaceDemo");
        onEdt(noParent::show);
        boolean shown = false;
        for (Window w : Window.getOwnerlessWindows()) {
            shown |= w.isVisible() && w instanceof JDialog && "About SpaceDemo".equals(((JDialog) w).getTitle());
        }
        assertTrue(shown);
    }

    @Test
    public void aboutDialogAddsGraphicsDataAndPropertyRows() throws Exception {
        // The test expects the tab-separated fields to be read in pairs (GPU/Mesa, Driver/1.2),
        // with the odd trailing "Vendor" dropped.
        System.setProperty("AboutDialogData", "GPU\tMesa\tDriver\t1.2\tVendor");
        // The lines with no " = " or with two of them are expected to produce no row.
        String text = text(showAboutDialog("SketchDemo", null, "Renderer = OpenGL\nno separator\na = b = c"));
        assertTrue(text, text.contains("Renderer\nOpenGL\nGPU\nMesa\nDriver\n1.2"));
        assertFalse(text, text.contains("no separator"));
        assertFalse(text, text.contains("a = b"));
        assertFalse(text, text.contains("Vendor"));
    }

    @Test
    public void aboutDialogCloseButtonDisposesIt() throws Exception {
        JDialog dialog = showAboutDialog("SketchDemo", null, null);
        onEdt(() -> button(dialog, "Close").doClick());
        // After invokeAndWait returns, the click has already run, so a disposed dialog is no
        // longer displayable.
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void vendorLinkOpensTheBrowser() throws Exception {
        // The check relies on the environment routing the browser to a command that writes each
        // URL it gets to the file named by OPENED_URLS.
        Path opened = Paths.get(System.getenv("OPENED_URLS"));
        // Deleting first makes the wait below see only this test's launch.
        Files.deleteIfExists(opened);
        JDialog dialog = showAboutDialog("SketchDemo", null, null);
        JEditorPane link = null;
        for (JTextComponent pane : textPanes(dialog)) {
            if (documentText(pane).contains("http://www.vendor.example")) {
                link = (JEditorPane) pane;
            }
        }
        // Firing the ACTIVATED event directly stands in for a user click on the link.
        HyperlinkEvent click = new HyperlinkEvent(link, HyperlinkEvent.EventType.ACTIVATED,
                new URL("http://www.vendor.example"));
        JEditorPane pane = link;
        onEdt(() -> pane.fireHyperlinkUpdate(click));
        // The browser starts in a separate process, so this polls up to 100 times at 100 ms, about
        // 10 seconds; if the file never appears, readAllBytes throws.
        for (int i = 0; i < 100 && !Files.exists(opened); i++) {
            Thread.sleep(100);
        }
        assertEquals("http://www.vendor.example\n", new String(Files.readAllBytes(opened)));
    }

    @Test
    public void aboutJvmShowsThroughTheHostPanel() throws Exception {
        HostPanel panel = showAboutJvm("ViewDemo", "Renderer = OpenGL\nno separator");
        assertEquals(1, panel.windows.size());
        JDialog dialog = (JDialog) panel.windows.get(0);
        // The owner comes from the frame that holds the panel; the panel outside any window below
        // gives a null owner.
        assertSame(frame, dialog.getOwner());
        assertEquals("About ViewDemo", dialog.getTitle());
        assertTrue(dialog.isVisible());
        String text = text(dialog);
        // AboutJVM lays rows out as label, tab, value on one line, unlike AboutDialogImpl.
        assertTrue(text, text.contains("Product Version:\tViewDemo 2.0\n"));
        assertTrue(text, text.contains("Renderer: \tOpenGL\n"));
        assertFalse(text, text.contains("no separator"));

        HostPanel notInAWindow = new HostPanel("SpaceDemo", "2.0");
        onEdt(() -> new AboutJVM().callback("show", notInAWindow));
        assertNull(notInAWindow.windows.get(0).getOwner());
        assertTrue(notInAWindow.windows.get(0).isVisible());
    }

    @Test
    public void aboutJvmCloseButtonHidesAndUnregistersIt() throws Exception {
        HostPanel panel = showAboutJvm("ViewDemo", null);
        Window dialog = panel.windows.get(0);
        onEdt(() -> button(dialog, "Close").doClick());
        assertFalse(dialog.isVisible());
        // AboutJVM's Close goes through the panel, hiding the dialog and unregistering it, rather
        // than disposing it.
        assertTrue(panel.windows.isEmpty());
    }

    @Test
    public void iconIsChosenByNameUnlessAnIconUrlIsGiven() throws Exception {
        // Each program name picks its icon file in this way.
        assertEquals("msketch64.png", iconName(showAboutDialog("SketchView", null, null)));
        assertEquals("mview64.png", iconName(showAboutDialog("Viewer", null, null)));
        assertEquals("mspace64.png", iconName(showAboutDialog("Space", null, null)));
        // iconName throws when no label has an icon, so a null here means an icon is shown but has
        // no description.
        assertNull(iconName(showAboutDialog("Other", null, null)));
        // A given icon URL wins over the name, which alone would pick the sketch icon.
        assertEquals("mspace64.png",
                iconName(showAboutDialog("SketchDemo", "/beldetia/icons/marvin/mspace64.png", null)));

        assertEquals("msketch64.png", iconName(showAboutJvm("SketchView", null).windows.get(0)));
        assertEquals("mview64.png", iconName(showAboutJvm("Viewer", null).windows.get(0)));
        assertNull(iconName(showAboutJvm("Other", null).windows.get(0)));
    }

    private JDialog showAboutDialog(String name, String iconURL, String graphicsData) throws Exception {
        AboutDialog about = new AboutDialogImpl();
        about.setParent(frame);
        about.setProgramName(name);
        about.setVersion("6.1");
        about.setIconURL(iconURL);
        about.setGraphicsData(graphicsData);
        // Windows stay owned by the frame after disposal, so diffing against this snapshot finds
        // the one new dialog when a test shows several.
        List<Window> before = List.of(frame.getOwnedWindows());
        onEdt(about::show);
        for (Window w : frame.getOwnedWindows()) {
            if (!before.contains(w)) {
                return (JDialog) w;
            }
        }
        throw new AssertionError("no dialog over the frame");
    }

    private HostPanel showAboutJvm(String name, String graphicData) throws Exception {
        HostPanel panel = new HostPanel(name, "2.0");
        // Adding the panel to the frame is what makes the frame the dialog's owner.
        frame.add(panel);
        CallbackIface about = new AboutJVM();
        // The callback name is "setGraphicData"; it is called off the event thread, before show.
        about.callback("setGraphicData", graphicData);
        onEdt(() -> about.callback("show", panel));
        return panel;
    }

    private static void onEdt(Runnable r) throws Exception {
        // Blocks until the runnable finishes; an exception it throws reaches the test wrapped in
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    private static String iconName(Window dialog) {
        for (Component c : components(dialog)) {
            if (c instanceof JLabel && ((JLabel) c).getIcon() != null) {
                String url = ((ImageIcon) ((JLabel) c).getIcon()).getDescription();
                // The description is taken as the icon's location, and only the file name after
                // the last '/' is kept.
                return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
            }
        }
        throw new AssertionError("no icon");
    }

    private static JButton button(Window dialog, String label) {
        for (Component c : components(dialog)) {
            if (c instanceof JButton && label.equals(((JButton) c).getText())) {
                return (JButton) c;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static String text(Window dialog) {
        StringBuilder sb = new StringBuilder();
        for (JTextComponent pane : textPanes(dialog)) {
            sb.append(documentText(pane));
        }
        return sb.toString();
    }

    private static String documentText(JTextComponent pane) {
        try {
            // For an HTML pane the document text is the shown text, without tags.
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        } catch (BadLocationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<JTextComponent> textPanes(Window dialog) {
        List<JTextComponent> panes = new ArrayList<>();
        for (Component c : components(dialog)) {
            if (c instanceof JTextComponent) {
                panes.add((JTextComponent) c);
            }
        }
        return panes;
    }

    /**
     * Walks depth-first, parent before children; a dialog's direct child is its root pane, so the
     * recursion is what reaches the content.
     */
    private static List<Component> components(Container root) {
        List<Component> all = new ArrayList<>();
        for (Component c : root.getComponents()) {
            all.add(c);
            if (c instanceof Container) {
                all.addAll(components((Container) c));
            }
        }
        return all;
    }
}
