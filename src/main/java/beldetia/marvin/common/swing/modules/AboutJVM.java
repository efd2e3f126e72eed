package beldetia.marvin.common.swing.modules;

import beldetia.edu.stanford.ejalbert.BrowserLauncher;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.Environment;
import beldetia.marvin.util.ParentPanelIface;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Displays an info window about the current version of the whole platform and runtime environment.
 * The associated editor provides the necessary data in a string.
 * Engines can add more data via the "setGraphicData" callback.
 *
 * The input object for the "show" callback should be reference to the calling
 * editor, which will be used to overtake the <code>progName</code> version and
 * parentframe.
 * The input object for "setGraphicData" should be a '\n' separated string of values such as
 * "name = value" format.
 *
 */
public class AboutJVM implements CallbackIface, ActionListener, WindowListener {

    /**
     * Classpath folder holding the product icons; iconFor appends a file name to it.
     */
    private static final String ICON_DIR = "/beldetia/icons/marvin/";

    /**
     * Host panel that supplies name, version and window management; it is set by "show" and used
     * again by windowClosing.
     */
    private ParentPanelIface parentPanel;
    /**
     * Dialog created by the most recent "show"; each later "show" replaces it with a new one.
     */
    private JDialog dialog;
    /**
     * Created in buildDialog; actionPerformed matches the event source against it by identity.
     */
    private JButton closeButton;
    /**
     * Copied from the host panel on "show"; progName drives the title, the heading text and the
     * choice of icon.
     */
    private String progName, version;
    
         /** Labels of the info rows. */
    String[] labels = new String[]{
            "Product Version:", "Build Date:", "Operating System:", "Java:", "Memory:", "Environment:", "Browser:"
    };
    /**
     * Raw text of newline-separated "name = value" lines; null means no extra rows are appended.
     */
    String graphicData = null;

    public AboutJVM() {
    }
	/**
	 * Appropriate usage:<pre>
	 * Object about = new AboutJVM();
	 * ((CallbackIface)about).callback("setGraphicData", graphicData);
	 * ((CallbackIface)about).callback("show", parentPanel);
	 * </pre>.
	 * @return Always <code>null</code>.
	 */
	public Object callback(String callbackType, Object data) {
		// The two type checks are independent, so an unknown callback type matches neither and
		// changes no state.
		if (callbackType.equals("show")) {

			// The same object is cast to Component below, so data must be both a ParentPanelIface
			// and an AWT component.
			parentPanel = (ParentPanelIface)data;
			progName = parentPanel.getProgName();
			version = parentPanel.getVersion();

			// Try to find enclosing Dialog or Frame (ChemSpace like apps).
			Component comp = (Component)parentPanel;
			// Walks up the parent chain to the nearest Window, which owns the new dialog. With no
			// window the dialog has no owner.
			while ((comp != null) && (!(comp instanceof java.awt.Window))) {
				comp = comp.getParent();
			}
			// Dialog and Frame are both Windows, so the owner gets the matching JDialog
			// constructor; a null comp, meaning no window was found, falls through to the last
			// branch.
			if (comp instanceof Dialog) {
				dialog = new JDialog((Dialog) comp);
			} else if (comp instanceof Frame) {
				dialog = new JDialog((Frame) comp);
			} else {
				dialog = new JDialog((java.awt.Window) comp);
			}

			// The dialog has to exist before buildDialog runs, because buildDialog sets its title,
			// its content and its position.
			buildDialog();
			// With this listener registered, closing through the window frame hides and
			// unregisters the dialog through the host panel.
			dialog.addWindowListener(this);
			parentPanel.showWindow(dialog);
		}
		// Storing the text affects only dialogs built after this call, since the info pane reads
		// it only at build time.
		if (callbackType.equals("setGraphicData")) {
			graphicData = (String)data;
		}
		return null;
	}

    /**
     * Chooses the icon by substring of the lowercased product name, and the first match wins in
     * the order "sketch", "view", "space". For example, a name containing both "view" and "space"
     * gets the view icon. Any other name gets an empty icon.
     */
    private static ImageIcon iconFor(String product) {
        Class cls = AboutJVM.class;
        if (product.indexOf("sketch") != -1) {
            return new ImageIcon(cls.getResource(ICON_DIR + "msketch64.png"));
        } else if (product.indexOf("view") != -1) {
            return new ImageIcon(cls.getResource(ICON_DIR + "mview64.png"));
        } else if (product.indexOf("space") != -1) {
            return new ImageIcon(cls.getResource(ICON_DIR + "mspace64.png"));
        }
        return new ImageIcon();
    }

    /**
     * Produces one line in megabytes with one decimal place, for example "256.0M maximum, 64.0M
     * total, 12.3M free".
     */
    private String memoryInfo() {
        StringBuffer memStr = new StringBuffer();
        Runtime rt = Runtime.getRuntime();
        DecimalFormat df = new DecimalFormat("0.0");
	// Maximum memory is queried via reflection; skipped if unavailable.
        try {
            java.lang.reflect.Method maxMemory = rt.getClass().getMethod("maxMemory", new Class[]{});
            Long l = (Long)maxMemory.invoke(rt, new Object[]{});
            // Example: 268435456 bytes / 1048576 = 256.0, which is appended as "256.0M maximum, ".
            double maxmem = l.longValue() / (1024. * 1024.);
            memStr.append(df.format(maxmem)).append("M maximum, ");
        } catch (Exception ex) {
        }
	// If the reflective call failed, the line starts directly with the total figure; the free
	// amount is a part of the total heap reserved so far.
	long freeBytes = rt.freeMemory();
	double totalMB = rt.totalMemory() / (1024. * 1024.);
	double freeMB = freeBytes / (1024. * 1024.);
	memStr.append(df.format(totalMB)).
		append("M total, ").
		append(df.format(freeMB)).
		append("M free");
        return memStr.toString();
    }

	/** Implements ActionListener.actionPerformed. */
	public void actionPerformed(ActionEvent evt) {
		// The Close button reuses the window-closing path with a null event, which works because
		// windowClosing never reads its event.
		if (evt.getSource() == closeButton) {
			windowClosing(null);
		}
	}


    //---------------------------------------------------------------------
    // Implements WindowListener

	/** Implements WindowListener.windowOpened, does nothing. */
	public void windowOpened(WindowEvent e) {}

	/** Implements WindowListener.windowClosing. */
	public void windowClosing(WindowEvent e) {
		// Both steps go through the host panel that showed the dialog; this method itself does not
		// call dispose.
		parentPanel.hideWindow(dialog);
		parentPanel.unregWindow(dialog);
	}

	/** Implements WindowListener.windowClosed, does nothing. */
	public void windowClosed(WindowEvent e) {}

	/** Implements WindowListener.windowIconified, does nothing. */
	public void windowIconified(WindowEvent e) {}

	/** Implements WindowListener.windowDeiconified, does nothing. */
	public void windowDeiconified(WindowEvent e) {}

	/** Implements WindowListener.windowActivated, does nothing. */
	public void windowActivated(WindowEvent e) {}

	/** Implements WindowListener.windowDeactivated, does nothing. */
	public void windowDeactivated(WindowEvent e) {}


	private void buildDialog() {
		DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
		JPanel topPanel = new JPanel();
		JPanel infoPanel = new JPanel();
		JLabel iconLabel = new JLabel();
		JLabel progLabel = new JLabel();
		// The fixed preferred size sets the width of the heading cell, and with it the minimum
		// width of the data column.
		progLabel.setPreferredSize(new Dimension(330, 50));

		JLabel copyrightLabel = compFactory.createTitle("Copyright \u00a9 1998-2008 Molvendor Ltd.");
		JEditorPane beldetiaSite = new JEditorPane();

		closeButton = new JButton();

        CellConstraints cc = new CellConstraints();

		// Main dialog
		dialog.setTitle("About " + progName);
		dialog.setResizable(false);
		Container cp = dialog.getContentPane();
		cp.setLayout(new BorderLayout());

		        topPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(12, 12, 12,
            12)));
        topPanel.setLayout(new BorderLayout());

        infoPanel.setLayout(new FormLayout(new ColumnSpec[]{
                    FormFactory.DEFAULT_COLSPEC,
                    FormFactory.UNRELATED_GAP_COLSPEC,
                    new ColumnSpec(ColumnSpec.FILL, Sizes.PREFERRED, 1) // first data column (use whole space)

        },
                new RowSpec[]{
                    new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 0),
                    FormFactory.UNRELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.LINE_GAP_ROWSPEC,
                    new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 1), // use whole remaining space
                    FormFactory.LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.NARROW_LINE_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC
                }));
        // The name is lowercased so that iconFor's substring tests match whatever the case of the
        // product name.
        iconLabel.setIcon(iconFor(progName.toLowerCase()));
        infoPanel.add(iconLabel, cc.xy(1, 1));

        progLabel.setText(progName);
		progLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 18));
        infoPanel.add(progLabel, cc.xy(3, 1));

		infoPanel.add(createInfoPane(), cc.xy(3, 3));

		infoPanel.add(copyrightLabel, cc.xy(3, 7));
		
		// The HTML kit turns the anchor into a clickable link. Swing fires hyperlink events only
		// while the pane is not editable, which is why setEditable(false) follows.
		beldetiaSite.setEditorKit(new HTMLEditorKit());
		beldetiaSite.setOpaque(false);
		beldetiaSite.setEditable(false);
		beldetiaSite.setText("<html> <body> <a href=\"http://www.molvendor.example\">http://www.molvendor.example</a></body> </html>");
		beldetiaSite.setBackground(SystemColor.window);
		addLinkListener(beldetiaSite);
		infoPanel.add(beldetiaSite, cc.xy(3, 9));

        topPanel.add(infoPanel, BorderLayout.CENTER);

		// Button & Spacer Panel
        JPanel buttonPanel = createButtonPanel();
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

		cp.add(topPanel, BorderLayout.CENTER);

		// The dialog is packed first so that its size is known when it is centred on its owner.
		dialog.pack();

		// Position dialog relative to its owner
		dialog.setLocationRelativeTo(dialog.getOwner());
	}

	/**
	 * Add listener to open the browser of the system and follow the hyperlink.
	 */
	private static void addLinkListener(JEditorPane editorPane) {
		editorPane.addHyperlinkListener(new HyperlinkListener() {

			public void hyperlinkUpdate(HyperlinkEvent evt) {
				// Only ACTIVATED events, that is clicks, open the browser; hover enter and exit
				// events are ignored. An IOException is printed, and the dialog stays open.
				if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					try {
						BrowserLauncher.openURL(evt.getURL().toString());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}

	/*
	 * Constructs the panel holding the Close button.
	 */
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		// The 12-pixel top gap separates the button row from the info panel above it.
		buttonPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(12, 0, 0, 0)));
		// Column 0 has weight 1 and takes all the slack, which pushes the button into column 1, at
		// least 80 pixels wide, at the right edge.
		buttonPanel.setLayout(new GridBagLayout());
		((GridBagLayout) buttonPanel.getLayout()).columnWidths = new int[]{0, 80};
		((GridBagLayout) buttonPanel.getLayout()).columnWeights = new double[]{1.0, 0.0};

		closeButton.setText("Close");
		closeButton.setFocusCycleRoot(true);
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		return buttonPanel;
	}

    /*
     * Constructs java & platform data information panel.
     */
    private JTextPane createInfoPane() {

        // Labels are written in bold and values in plain text, both in 11-point Tahoma, into one
        // styled document.
        JTextPane rtn = new JTextPane();
        StyledDocument doc = rtn.getStyledDocument();

        //  Base Style
        Style baseStyle = doc.addStyle("base", null);
        StyleConstants.setFontFamily(baseStyle, "Tahoma");
        StyleConstants.setFontSize(baseStyle, 11);

        // Bold
        Style boldStyle = doc.addStyle("bold", null);
        StyleConstants.setFontFamily(boldStyle, "Tahoma");
        StyleConstants.setFontSize(boldStyle, 11);
        StyleConstants.setBold(boldStyle, true);

        // Paragraph
        Style paraStyle = doc.addStyle("paragraph", null);
        // The half line spacing is applied to every paragraph at once after all the text has been
        // inserted.
        StyleConstants.setLineSpacing(paraStyle, .5f);
        try {
            // Product Version
            String product = progName + " " + version;

            // JRE info
            String jrevendor = System.getProperty("java.vendor");
            String jreversion = System.getProperty("java.version");

			// OS
            String arch = System.getProperty("os.arch");
            String osname = System.getProperty("os.name");
            String osversion = System.getProperty("os.version");

			String os_arch = arch + " " + osname + " " + osversion;

            // Browser
			String browser = null;
			// A restricted permission setting can make property reads throw SecurityException,
			// which leaves the field blank; a browser property that is absent shows "-".
			try {
				String browserName = System.getProperty("browser");
				if (browserName == null) {
					browser = "-";
				} else {
					browser = browserName + " " + System.getProperty("browser.version");
				}
			} catch (SecurityException e) {
				browser = "";
			}

            // Environment
            String environment = (Environment.APPLET) 
				? (Environment.UNTRUSTED ? "Untrusted Applet" : "Trusted Applet")
				: (Environment.JAVAWEBSTART ? "Java Web Start" : "Application");

            // The suffix is appended to whichever mode was chosen, for example "Application (with
            // administrator rights)".
            if (Environment.isAdmin()) {
                environment += " (with administrator rights)";
            }

            // Print environment data
            doc.insertString(0, labels[0] + "\t", doc.getStyle("bold"));
            doc.insertString(doc.getLength(), product + "\n", doc.getStyle("base"));

            doc.insertString(doc.getLength(), labels[1] + "\t" + "\t", doc.getStyle("bold"));
            doc.insertString(doc.getLength(), "2008-08-07" + "\n", doc.getStyle("base"));

            doc.insertString(doc.getLength(), labels[2] + "\t", doc.getStyle("bold"));
            doc.insertString(doc.getLength(), os_arch + "\n", doc.getStyle("base"));

	    String javaversion = jrevendor + " Java " + jreversion + "\n";
            doc.insertString(doc.getLength(), labels[3] + "\t" + "\t", doc.getStyle("bold"));
            doc.insertString(doc.getLength(), javaversion, doc.getStyle("base"));

            doc.insertString(doc.getLength(), labels[4] + "\t" + "\t", doc.getStyle("bold"));
            doc.insertString(doc.getLength(), memoryInfo() + "\n", doc.getStyle("base"));

            doc.insertString(doc.getLength(), labels[5] + "\t", doc.getStyle("bold"));
            doc.insertString(doc.getLength(), environment + "\n", doc.getStyle("base"));

            doc.insertString(doc.getLength(), labels[6] + "\t" + "\t", doc.getStyle("bold"));
            doc.insertString(doc.getLength(), browser + "\n", doc.getStyle("base"));

            // The extra rows come after all built-in rows and use the same bold/plain styles.
            if (graphicData != null) {
                appendGraphicData(doc);
            }
            // Passing false merges the spacing into the existing paragraph attributes instead of
            // replacing them.
            doc.setParagraphAttributes(0, doc.getLength(), paraStyle, false);
        } catch (javax.swing.text.BadLocationException e) {
			// Cannot happen when inserting at the end of the document.
        }
        // The pane is made read-only and transparent so that it looks like static text on the
        // dialog background.
        rtn.setEditable(false);
        rtn.setOpaque(false);

        return rtn;
    }

    private void appendGraphicData(StyledDocument doc) throws BadLocationException {
	// Example: "Renderer = GL\nDepth = 24" yields the rows "Renderer:" → "GL" and "Depth:" → "24".
	// A line must split into exactly two parts: "a = b = c" gives three and is skipped, "x = "
	// loses its trailing empty part and is skipped, and "x=y" has no separator and is skipped.
	String[] lines = graphicData.split("\n");
	for (int i = 0; i < lines.length; i++) {
	    String[] props = lines[i].split(" = ");
	    if ((props != null) && (props.length == 2)) {
		doc.insertString(doc.getLength(), props[0] + ": \t", doc.getStyle("bold"));
		doc.insertString(doc.getLength(), props[1] + "\n", doc.getStyle("base"));
	    }
	}
    }
}
