package beldetia.marvin.common.swing.modules;

import beldetia.edu.stanford.ejalbert.BrowserLauncher;
import beldetia.marvin.common.swing.AboutDialog;
import beldetia.marvin.util.Environment;
import beldetia.marvin.version.VersionInfo;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class AboutDialogImpl implements AboutDialog {
    /**
     * Classpath folder for the built-in icons used when no iconURL is set; the leading slash makes
     * getResource look from the classpath root, not from this class's package.
     */
    private static final String ICON_PATH = "/beldetia/icons/marvin/";
    
    /**
     * Replaced on every show(); the Close button's listener acts on whatever dialog this field
     * holds.
     */
    private JDialog dialog;
    /**
     * Created in buildContent() before createButtonPanel() runs, because createButtonPanel()
     * configures this instance rather than making its own.
     */
    private JButton closeButton;
    private String programName;
    private String version;
    private Window parent;
    /**
     * Classpath resource path for the icon; when null, getIconForName() picks an icon from the
     * program name.
     */
    private String iconURL;
    
    /**
     * createSystemInfoPane() reads these by index and not in array order (index 7, the build id,
     * is shown third), so reordering the array changes which label each row gets.
     */
    String[] labels = new String[] {"Product Version:", "Build Date:", "Operating System:", "Java:", "Memory:", "Environment:" , "Browser:", "Internal build id:"};
    
    /**
     * Newline-separated "name = value" lines shown as extra rows; null adds none.
     */
    String graphicsData = null;
    
    public void setParent(Window parent) {
        this.parent = parent;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setGraphicsData(String graphicsData) {
        this.graphicsData = graphicsData;
    }

    /**
     * The setters must be called first, since programName, version and the icon are read during
     * buildContent().
     */
    public void show() {
        // The dialog is owned by the parent window, so it stays on top of it and closes with it;
        // the parent's runtime type picks the JDialog constructor. With no parent it has no owner.
        if ( parent instanceof Dialog ) {
            dialog = new JDialog((Dialog) parent);
        } else if ( parent instanceof Frame ) {
            dialog = new JDialog((Frame) parent);
        } else {
            dialog = new JDialog(parent);
        }

        buildContent();
        // Closing from the title bar then releases the window the same way the Close button does.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }

    /**
     * An explicit iconURL wins; otherwise programName is lowercased and matched, so programName
     * must be set when iconURL is null.
     */
    private ImageIcon getProgramIcon() {
        if ( iconURL != null ) {
            return new ImageIcon(AboutDialogImpl.class.getResource(iconURL));
        } else {
            return getIconForName(programName.toLowerCase());
        }
    }

    /**
     * Substring tests run in the order sketch, view, space and the first match wins, so
     * "sketchview" gets the sketch icon; no match gives an empty ImageIcon, which leaves the image
     * label blank.
     */
    private static ImageIcon getIconForName(String name) {

        Class cl = AboutDialogImpl.class;

        if (name.indexOf("sketch") != -1) {
            return new ImageIcon(cl.getResource(ICON_PATH + "msketch64.png"));
        } else if (name.indexOf("view") != -1) {
            return new ImageIcon(cl.getResource(ICON_PATH + "mview64.png"));
        } else if (name.indexOf("space") != -1) {
            return new ImageIcon(cl.getResource(ICON_PATH + "mspace64.png"));
        } else {
            return new ImageIcon();
        }
    }

    /**
     * Values are converted from bytes to megabytes with one decimal place, for example a
     * totalMemory of 268435456 bytes prints as "256.0M total".
     */
    private String getMemoryInfo() {
        StringBuffer info = new StringBuffer();
        Runtime runtime = Runtime.getRuntime();
        DecimalFormat formatter = new DecimalFormat("0.0");
        // pretty print memory info
        long maxMem = runtime.maxMemory();
        // maxMemory() returns Long.MAX_VALUE when the JVM has no limit, and in that case the
        // maximum part is left out.
        if (Long.MAX_VALUE != maxMem) {
            info.append(formatter.format((double) maxMem / (1024 * 1024)));
            info.append("M maximum, ");
        }
        long freeMem = runtime.freeMemory();
        long totalMem = runtime.totalMemory();
        info.append(formatter.format((double) totalMem / (1024 * 1024)));
        info.append("M total, ");
        info.append(formatter.format((double) freeMem / (1024 * 1024)));
        info.append("M free");
        return info.toString();
    }

    /**
     * Needs the dialog field already created by show(); it also creates closeButton, which
     * createButtonPanel() uses.
     */
    private void buildContent() {

        DefaultComponentFactory factory = DefaultComponentFactory.getInstance();

        JPanel dialogPane = new JPanel();
        JPanel contentPanel = new JPanel();
        JLabel lblImage = new JLabel();
        JLabel lblTitle = new JLabel();
        lblTitle.setPreferredSize(new Dimension(330,50));
        // This label's font is the base for the title and the system info text, so all three share
        // one font family.
        JLabel lblCopyright = factory.createTitle("Copyright © 1998-2013 Example Software Inc.");
        JEditorPane urlPane = new JEditorPane();
        closeButton = new JButton();
        CellConstraints cc = new CellConstraints();

        dialog.setTitle("About " + programName);
        dialog.setResizable(false);
        Container dialogContentPane = dialog.getContentPane();
        dialogContentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
        dialogPane.setLayout(new BorderLayout());

        //======== contentPanel ========
        contentPanel.setLayout(new FormLayout(
                        new ColumnSpec[]{
                            FormFactory.DEFAULT_COLSPEC,
                            FormFactory.UNRELATED_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.FILL, Sizes.PREFERRED, 1)
                        },
                        new RowSpec[]{
                            new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 0 ),
                            FormFactory.UNRELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 1),
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.NARROW_LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC
                        }
                            ));

        //---- lblImage ----
        lblImage.setIcon(getProgramIcon());
        contentPanel.add(lblImage, cc.xy(1, 1));

        lblTitle.setText(programName);
        Font f = lblCopyright.getFont();
        lblTitle.setFont(f.deriveFont(Font.BOLD, 18));
        contentPanel.add(lblTitle, cc.xy(3, 1));

        JEditorPane sysInfoPane = createSystemInfoPane();
        sysInfoPane.setFont(lblCopyright.getFont());
        
        contentPanel.add(sysInfoPane, cc.xy(3, 3));
            
        contentPanel.add(lblCopyright, cc.xy(3, 7));

        urlPane.setEditorKit(new HTMLEditorKit());
        // Not opaque, so the panel background shows through and the link blends with the dialog.
        urlPane.setOpaque(false);
        urlPane.setEditable(false);
        urlPane.setText("<html> <body> <a href=\"http://www.vendor.example\">http://www.vendor.example</a></body> </html>");
        urlPane.setBackground(SystemColor.window);
        addHyperlinkHandler(urlPane);
        contentPanel.add(urlPane, cc.xy(3, 9));

        dialogPane.add(contentPanel, BorderLayout.CENTER);
        dialogPane.add(createButtonPanel(), BorderLayout.SOUTH);
        dialogContentPane.add(dialogPane, BorderLayout.CENTER);
        // pack() comes before setLocationRelativeTo() so that centering over the parent uses the
        // final size.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
    }
    
    /**
     * Only ACTIVATED events, meaning clicks, open the browser; hover enter and exit events are
     * ignored. An IOException is printed and the dialog stays open.
     */
    private static void addHyperlinkHandler(JEditorPane editor) {
        
        editor.addHyperlinkListener(new HyperlinkListener() {

            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    try {
                        BrowserLauncher.openURL(e.getURL().toString());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();

        buttonPanel.setBorder(new EmptyBorder(12, 0, 0, 0));
        // Column 0 takes all spare width (weight 1.0) and column 1 is at least 80 pixels wide,
        // which pushes the button to the right edge.
        buttonPanel.setLayout(new GridBagLayout());
        ((GridBagLayout) buttonPanel.getLayout()).columnWidths = new int[]{0, 80};
        ((GridBagLayout) buttonPanel.getLayout()).columnWeights = new double[]{1.0, 0.0};

        //---- closeButton ----
        closeButton.setText("Close");
        closeButton.setFocusCycleRoot(true);
        closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is hidden first, then its native resources are released.
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        buttonPanel.add(closeButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        return buttonPanel;
    }

    private JEditorPane createSystemInfoPane() {

        JEditorPane text = new JEditorPane();
        text.setEditorKit(new HTMLEditorKit());

        // version
        String versionStr = this.programName + " " + this.version;

        // vendor
        String vendor = System.getProperty("java.vendor");
 
        // java version
        String javaVerString = vendor + " Java " + System.getProperty("java.version");

        // os
        String systemString = System.getProperty("os.arch") +
                " " + System.getProperty("os.name");

        // The system string reads as architecture, OS name and OS version separated by spaces.
        systemString += " " + System.getProperty("os.version");

        // browser
        String browserFullString = null;
        // A missing "browser" property shows "-"; a SecurityException while reading it shows an
        // empty value. Either way the Browser row is still added.
        try {
            String browserString = System.getProperty("browser");
            if (browserString == null) {
                browserString = "-";
            } else {
                browserString += " " + System.getProperty("browser.version");
            }
            browserFullString = browserString;
        } catch (java.lang.SecurityException e) {
            browserFullString = "";
        }

        // environment
        String envPropStr = null;
        // The applet check comes first, so an applet is never reported as Java Web Start.
        if (Environment.APPLET) {
            if (Environment.UNTRUSTED) {
                envPropStr = "Untrusted Applet";
            } else {
                envPropStr = "Trusted Applet";
            }
        } else {
            if (Environment.JAVAWEBSTART) {
                envPropStr = "Java Web Start";
            } else {
               envPropStr = "Application";  
            } 
        }
        
        // This suffix is added to whichever environment label was chosen above.
        if (Environment.isAdmin()) {  // check admin rights
                envPropStr += " (with administrator rights)";
        }
        
        // The fixed rows always appear in this order; the optional graphics and property rows
        // follow after them.
        StringBuilder sb = new StringBuilder();
        sb.append("<html><body><table>");
        appendRow(sb, labels[0], versionStr);
        appendRow(sb, labels[1], VersionInfo.buildDate());
        appendRow(sb, labels[7], VersionInfo.getInternalVersionId());
        appendRow(sb, labels[2], systemString);
        appendRow(sb, labels[3], javaVerString);
        appendRow(sb, labels[4], getMemoryInfo());
        appendRow(sb, labels[5], envPropStr);
        
        if (browserFullString != null) {
            appendRow(sb, labels[6], browserFullString);
        }
        
        if (graphicsData != null) {
            appendGraphicsData(sb);
        }
        // The AboutDialogData property holds tab-separated name/value pairs that become extra
        // rows.
        String additional = System.getProperty("AboutDialogData");
        if (additional != null) {
            appendPairs(sb, additional);
        }
        
        sb.append("</table></body></html>");

        text.setText(sb.toString());
        text.setEditable(false);
        text.setOpaque(false);
        return text;
    }

    private void appendGraphicsData(StringBuilder sb) {
        // Each line must split on exactly one " = ", spaces included. "Renderer = X" gives a row,
        // while "a=b" and "a = b = c" are skipped.
        String[] gdLines = graphicsData.split("\n");
        for (int i = 0; i < gdLines.length; i++) {
           String[] items = gdLines[i].split(" = ");
           if (items != null && items.length == 2) {
               appendRow(sb, items[0], items[1]);
           }
        }        
    }

    // tab separated list of name/value pairs
    private void appendPairs(StringBuilder sb, String additional) {
        String[] items = additional.split("\t");
        // Items are read in pairs: even index is the name, the next one the value. For example,
        // "GPU\tX\tDriver\t1.2" gives two rows. A trailing name with no value is skipped.
        for (int i = 0; i + 1 < items.length; i+=2) {
            appendRow(sb, items[i], items[i+1]);
        }
    }

    /**
     * The name and value are inserted into the HTML as given, so any markup they contain is
     * rendered by the editor pane.
     */
    private void appendRow(StringBuilder sb, String name, String value) {
        sb.append("<tr><td><b>");
        sb.append(name);
        sb.append("</b></td><td>");
        sb.append(value);
        sb.append("</td></tr>");
    }

    
}
