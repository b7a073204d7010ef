/*
 * Builds a fixed-size modal About dialog. initComponents creates the title label, a logo button,
 * two read-only text fields, a quote label and a scrolling credits area, and lays them out with a
 * GroupLayout. The constructor then fills in the version and supported-format strings. The OK
 * button disposes the dialog, as does the window's close control. main shows the dialog on its
 * own, owned by a frame that is never shown, and exits the JVM when the window is closed.
 */
package ezkb;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * A dialog box for the About menu.
 */
public class AboutThisApplicationDialog extends javax.swing.JDialog
{
	/** Creates new form AboutThisApplicationDialog */
	public AboutThisApplicationDialog(java.awt.Frame parent, boolean modal)
	{
		// The modal argument has no lasting effect, because initComponents calls setModal(true)
		// afterwards.
		super(parent, modal);
		initComponents();
		// These setText calls must follow initComponents, which creates the fields; before that
		// the fields are null. They replace the blank placeholder that initComponents puts in the
		// version field.
		VersionTextField.setText("V0.477 (Alpha)");
		kbmlSignatureTextField.setText("KBML-V0.4");
		// Moving the caret to offset 0 keeps the scroll pane at the first line of the credits
		// instead of following the caret.
		creditsTextArea.setCaretPosition(0);
	}

    private void initComponents()
    {
        jButton1 = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        VersionTextField = new javax.swing.JTextField();
        jButton2 = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        creditsTextArea = new javax.swing.JTextArea();
        jLabel2 = new javax.swing.JLabel();
        kbmlSignatureTextField = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();

        // Closing the window only disposes the dialog. Turning off resizing keeps the fixed pixel
        // gaps in the layout below valid.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
        setResizable(false);
        // The logo is looked up on the classpath from its root. If it is missing, getResource
        // returns null and building the icon fails.
        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ezkb/AIM_Logo_Web.jpg")));
        jButton1.setBorder(null);

        jLabel1.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        jLabel1.setText("Easy (EZ) Knowledge Base (KB) Editor");

        VersionTextField.setEditable(false);
        VersionTextField.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        // This blank text is a placeholder that the constructor overwrites.
        VersionTextField.setText(" ");
        VersionTextField.setBorder(null);

        jButton2.setText("OK");
        // The anonymous listener only forwards the click to jButton2ActionPerformed.
        jButton2.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton2ActionPerformed(evt);
            }
        });

        creditsTextArea.setColumns(20);
        creditsTextArea.setEditable(false);
        // With line wrapping on, long credit lines wrap at the viewport width, so the text needs
        // only vertical scrolling.
        creditsTextArea.setLineWrap(true);
        creditsTextArea.setRows(5);
        creditsTextArea.setText("The EZKB program is brought to you by \nSample Vendor LLC and Alex Sample.\nhttp://www.sample-vendor.example\n\nThis software is provided \"AS IS\" with no express warranty of performance.\n\nThis software uses several open source projects to include:\n- JGraph. http://www.jgraph.com\n- JCalendar\n- Nuvola icon set");
        creditsTextArea.setAutoscrolls(false);
        creditsTextArea.setBorder(null);
        // Being neither editable nor focusable, the credits area is display-only.
        creditsTextArea.setFocusable(false);
        jScrollPane1.setViewportView(creditsTextArea);

        jLabel2.setText("Supports: ");

        kbmlSignatureTextField.setEditable(false);
        kbmlSignatureTextField.setBorder(null);

        jLabel3.setForeground(new java.awt.Color(0, 102, 255));
        // HTML markup lets the label center its text and break it across two lines.
        jLabel3.setText("<html><center>\"Knowledge is knowing why something is 'Best of Breed'\"<br>\nand that requires information and its applied experience!</center></html>");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Each parallel branch is one horizontal row. The credits pane may grow up to
        // Short.MAX_VALUE beside the 197-pixel logo with an 18-pixel gap. Fixed leading gaps of
        // 89, 269 and 254 pixels position the title row, the Supports row and the OK button.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 197, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(89, 89, 89)
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(VersionTextField, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(156, Short.MAX_VALUE)
                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(147, 147, 147))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(269, 269, 269)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(kbmlSignatureTextField, GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(254, 254, 254)
                .addComponent(jButton2)
                .addContainerGap(274, Short.MAX_VALUE))
        );
        // Top to bottom the rows are: title and version, Supports and format, quote, logo with
        // credits, and OK. The first two rows align their components on the text baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(VersionTextField, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                .addGap(13, 13, 13)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(kbmlSignatureTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 25, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jButton1)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButton2)
                .addContainerGap())
        );
        // Linking the vertical size gives the logo button and the credits pane the same height,
        // the larger of their preferred heights.
        layout.linkSize(SwingConstants.VERTICAL, new java.awt.Component[] {jButton1, jScrollPane1});
        // pack sizes the dialog to the layout's preferred size, and since resizing is off, that
        // size is final.
        pack();
    }
    
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Disposing the modal dialog hides it, which lets a blocked setVisible(true) call return
        // to its caller.
        dispose();
    }
    
    public static void main(String args[])
    {
        // The dialog is built and shown on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                // The new JFrame is never shown. It exists only to serve as the dialog's owner.
                AboutThisApplicationDialog dialog = new AboutThisApplicationDialog(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter()
                {
                    public void windowClosing(java.awt.event.WindowEvent e)
                    {
                        // windowClosing fires only for the window's close control. The OK button's
                        // dispose() call does not reach this listener.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
        
    /**
     * All of these components are created and configured in initComponents.
     */
    private javax.swing.JTextField VersionTextField;
    private javax.swing.JTextArea creditsTextArea;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextField kbmlSignatureTextField;
    
}
