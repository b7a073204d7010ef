/*
 * Runs a three-step Swing wizard that imports the rows of a CSV file into a KnowledgeBase as
 * things of a new type or of an existing one. A CardLayout shows a file type card, a file card and
 * a mapping card in turn. The Next and Previous handlers move between those cards and set
 * panelState, so the field must always match the card on screen. Entering the mapping card reads
 * the header line into the import field list and counts the records. The user then pairs columns
 * with KB fields or data types, giving "source-->target" strings that the Import button decodes
 * into a ThingType, identifier columns and one Thing per record; callers learn through changedKB()
 * whether the kb was modified.
 */
package ezkb;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.ButtonModel;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The dialog is also its own ItemListener, registered only on kbTypeComboBox. Each change of the
 * chosen existing type therefore rebuilds the KB field list in itemStateChanged, and the widget
 * fields at the end of the class are created by initComponents before the constructor wires models
 * to them.
 */
public class ImportWizardDialog extends javax.swing.JDialog implements ItemListener
{
    /**
     * Handed to tokenizeToHeader as its last argument for every record read during an import, so
     * all records of one run share it.
     */
    public static final String EMPTY_TOKEN_VALUE = "-";
    /**
     * Label of the extra KB target offered in NEW mode. A mapping whose target is "Field:Thing
     * Identifier" makes its source column part of the identifier list given to each new Thing.
     */
    public static final String MAPPING_FIELD_THING_ID_LABEL = "Thing Identifier";

    /**
     * Used to build mapping strings and, through String.split, to take them apart again. split
     * treats it as a regular expression, and these three characters match themselves literally, so
     * "age-->Type:Integer" splits into "age" and "Type:Integer".
     */
    public static String ARROW_TOKEN = "-->"; // separates the import field from its target
    /**
     * Prefix of KB list entries that name a field, such as "Field:Person.name" or "Field:Thing
     * Identifier". The colon ends the prefix and is where the Import button cuts the target into
     * kind and name.
     */
    public static String FIELD_TOKEN = "Field:"; // target tokens as in Field: or Type:
    /**
     * Prefix of the built-in data type entries such as "Type:Integer". In NEW mode a mapping to
     * one of them sets the attribute type of its source column on the new ThingType.
     */
    public static String TYPE_TOKEN  = "Type:"; // target tokens as in Field: or Type:
    /**
     * Suffix of the identifier entry offered for an existing type, giving
     * "Field:Person.Identifier" for a type named Person; mapping a column to it adds that column
     * to the identifier list in EXISTING mode.
     */
    public static String IDENTIFIER_TOKEN = "Identifier"; // e.g., Type.Identifier

    /**
     * The action commands let the Next handler read the chosen import action from the
     * ButtonGroup's selected model instead of asking each radio button in turn.
     */
    public static String ACTION_MAPPING_NEW_TYPE = "MAP2NEW"; // action command of the import action radio buttons
    public static String ACTION_MAPPING_EXISTING_TYPE = "MAP2EXISTING"; // action command of the import action radio buttons

    /**
     * Same text as the placeholder item that initComponents puts first in kbTypeComboBox.
     */
    public static String MAPPING_TYPE_INSTRUCTIONS = "Select Existing Type to Map To...";

    /**
     * The first three values name the cards of TopPanel in the order they were added. StatusPanel
     * has no card, and no handler ever moves into it.
     */
    public enum PanelStateEnum {
          FileTypePanel, FilePanel, MappingPanel, StatusPanel;
    }

    /**
     * Must match the card CardLayout is showing, because next and previous move relative to the
     * current card while the handlers choose their branch from this value alone.
     */
    PanelStateEnum panelState = PanelStateEnum.FileTypePanel; // the state variable

    public enum ImportFileTypeEnum {
          CSV, XSD, RDF, OWL;
    }

    /**
     * Drives the chooser's extension filter and selects the CSV-only reading paths. Only the CSV
     * radio button is enabled, and this class never assigns the field anything but this initial
     * value.
     */
    ImportFileTypeEnum importFileType = ImportFileTypeEnum.CSV; // the state variable

    public enum ImportMappingActionEnum {
          NEW, EXISTING;
    }

    /**
     * Set from the import action radio buttons each time the mapping card is entered. The Import
     * button also forces it to NEW when the kb is empty, and later steps of that import follow the
     * forced value.
     */
    ImportMappingActionEnum importMappingActionType = ImportMappingActionEnum.NEW; // the state variable

    /**
     * Full path built from the chooser's parent directory, the separator and the file name. It
     * stays null until Browse is approved at least once.
     */
    String importFileName;
    /**
     * Source column names mapped to the thing identifier. It is rebuilt on every Import press and
     * handed to every Thing constructor, and it is null when no mapping targets an identifier.
     */
    ArrayList<String> thingIDFieldNames = null; // e.g., First_Name & Last_Name or country
    /**
     * Opened once when the mapping card is entered, to read the header and count records, and
     * again by the Import button to read the records themselves.
     */
    File importFile;

    KnowledgeBase kb;
    /**
     * Becomes true only after a CSV import loop has finished without an exception; the dialog's
     * owner reads it through changedKB().
     */
    boolean changedKB = false;

    // explicit accessors
    public boolean changedKB() { return changedKB; }

    /**
     * Records whether the kb had no content when the dialog was built.
     */
    boolean isEmpty = false;
    /**
     * Column count from the last header read. headerToks holds the unquoted column names in file
     * order and is used at import time both as attribute names and as the layout each record is
     * split against.
     */
    int numOfHeaderTokens = 0;
    String[] headerToks = null;

    /**
     * importListModel holds the header column names offered as mapping sources. kbListModel holds
     * the KB fields and data types offered as targets. mappingModel holds the "source-->target"
     * strings built by Map and decoded by Import.
     */
    DefaultListModel importListModel = new DefaultListModel();
    DefaultListModel kbListModel = new DefaultListModel();
    DefaultListModel mappingModel = new DefaultListModel();

    /**
     * Name of the type last chosen in kbTypeComboBox. EXISTING imports require it, and identifier
     * mappings of the form "Field:<name>.Identifier" are matched against it.
     */
    String sExistingTypeName = null;
    /**
     * Lines after the header, counted when the mapping card was entered. It sizes the progress
     * steps and the status text but does not bound the read loop.
     */
    int numRecords = 0; 
    /**
     * sLastDirectory remembers the folder of the last approved file, so the next Browse opens
     * there; sDefaultDir is whichever directory the chooser is actually started in.
     */
    String sDefaultDir = null;
    String sLastDirectory = null;
    /**
     * Kept so Browse can read the default directory property when the parent is a KbFrame.
     */
    Frame frame;

    /** Creates new form ImportWizardDialog */
    public ImportWizardDialog(Frame parent, boolean modal, KnowledgeBase kb)
    {
        super(parent, modal);
        this.setTitle("Import Wizard Dialog");
        this.kb = kb;
        // The components must exist before the list models, action commands and the listener below
        // are attached to them.
        initComponents();
        frame = parent;
        importFieldsList.setModel(importListModel);
        kbFieldsList.setModel(kbListModel);
        mappingList.setModel(mappingModel);
        // These commands are later compared with the selected ButtonModel's action command to
        // decide between NEW and EXISTING.
        CreateNewTypesRadioButton.setActionCommand(this.ACTION_MAPPING_NEW_TYPE);
        MapExistingTypesRadioButton.setActionCommand(this.ACTION_MAPPING_EXISTING_TYPE);
        // Registered before the type names are added. Since the combo already has its placeholder
        // selected, appending items leaves the selection unchanged.
        kbTypeComboBox.addItemListener(this);

        // An empty kb offers no types to map to, and the Import button then always takes the NEW
        // path whatever the radio buttons say.
        if (this.kb.isEmpty()) {
            kbNameTextField.setText("Knowledge Base is empty. Import will create new facts.");
            isEmpty = true;
        } else {
            kbNameTextField.setText(this.kb.title);
            // get the "types"
            Enumeration<String> types = this.kb.getThingTypeNames();
            // Each type name in the kb becomes a combo item after the placeholder, in the order
            // the enumeration yields them.
            while (types.hasMoreElements()) {
                kbTypeComboBox.addItem(types.nextElement());
            }
        }

        // The data type targets are appended at the end of the KB list. In NEW mode the identifier
        // entry is later inserted above them, and choosing an existing type clears them away.
        kbListModel.addElement(this.TYPE_TOKEN + "Integer");
        kbListModel.addElement(this.TYPE_TOKEN + "Decimal");
        kbListModel.addElement(this.TYPE_TOKEN + "Date");
        kbListModel.addElement(this.TYPE_TOKEN + "DateTime");
        kbListModel.addElement(this.TYPE_TOKEN + "Time");
        kbListModel.addElement(this.TYPE_TOKEN + "Lat/Lon");
        kbListModel.addElement(this.TYPE_TOKEN + "Latitude");
        kbListModel.addElement(this.TYPE_TOKEN + "Longitude");
        kbListModel.addElement(this.TYPE_TOKEN + "URL");
        kbListModel.addElement(this.TYPE_TOKEN + "Image");

        // First status message; every later step overwrites this single line of text.
        statusTextField.setText("Welcome to the Import Wizard!");
    }
    
    /**
         * React to state changes on the Type ComboBox.
         * @param e
         */
        public void itemStateChanged(ItemEvent e)
        {
            // JComboBox reports both the deselected and the newly selected item. The state change
            // is not checked, so the list is rebuilt on each call and the last call leaves the
            // fields of the current selection.
            if (e.getSource() == this.kbTypeComboBox) {
                 // Clearing also drops the Type: entries added by the constructor, so once a type
                 // is chosen only that type's fields are offered as targets.
                 kbListModel.clear();
                 // If the placeholder is the selection, its text is looked up as a type name like
                 // any other string.
                 String sType = (String) kbTypeComboBox.getSelectedItem();
                // get all the attributes for this type
                ArrayList<Attribute> atts = this.kb.getThingTypeCharacteristics(sType);
                 // When the kb returns no attribute list, the KB list stays empty and
                 // sExistingTypeName keeps whatever value it had before.
                 if (atts == null) {
                    statusTextField.setText("The type <" + sType + "> has no attributes.");
                    return;
                }
                // Each attribute becomes "Field:<type>.<attribute>" inserted at the top, so the
                // list ends in reverse attribute order. For type Person with attributes name then
                // age, the list reads Field:Person.age, Field:Person.name; null entries are
                // skipped.
                for (int i = 0; i < atts.size(); i++) {
                    Attribute a = atts.get(i);
                    if (a != null) {
                        String sPattern = sType + "." + a.name;
                        Enumeration elems = kbListModel.elements();
                        if (!EzUtils.existsIn(elems, sPattern, true)) {
                              kbListModel.add(0, this.FIELD_TOKEN + sPattern);
                          }
                    }
                }

                // add the "Identifier" explicitly
                String sPattern = sType + "." + this.IDENTIFIER_TOKEN;
                // Inserted last at index 0, so the identifier entry always heads the list, e.g.
                // Field:Person.Identifier above Field:Person.age.
                Enumeration elems = kbListModel.elements();
                if (!EzUtils.existsIn(elems, sPattern, true)) {
                       kbListModel.add(0, this.FIELD_TOKEN + sPattern);
                }
                // Set only after a successful attribute lookup; the Import button relies on it for
                // EXISTING imports.
                sExistingTypeName = sType;
            }
        }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        // Two ButtonGroups keep the file type buttons and the import action buttons each mutually
        // exclusive, so every group has at most one selection.
        ImportFileGroup = new javax.swing.ButtonGroup();
        ImportActionFileGroup = new javax.swing.ButtonGroup();
        statusTextField = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        importPreviousButton = new javax.swing.JButton();
        importNextButton = new javax.swing.JButton();
        importFinishButton = new javax.swing.JButton();
        importCancelButton = new javax.swing.JButton();
        TopPanel = new javax.swing.JPanel();
        FirstPanel = new javax.swing.JPanel();
        csvFileRadioButton = new javax.swing.JRadioButton();
        xmlSchemaRadioButton = new javax.swing.JRadioButton();
        owlFileRadioButton = new javax.swing.JRadioButton();
        jLabel4 = new javax.swing.JLabel();
        jLabel15 = new javax.swing.JLabel();
        kbNameTextField = new javax.swing.JTextField();
        xmlInstanceRadioButton = new javax.swing.JRadioButton();
        rdfInstancesRadioButton = new javax.swing.JRadioButton();
        SecondPanel = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        CreateNewTypesRadioButton = new javax.swing.JRadioButton();
        MapExistingTypesRadioButton = new javax.swing.JRadioButton();
        FileNameTextField = new javax.swing.JTextField();
        BrowseButton = new javax.swing.JButton();
        FileTypeTextField = new javax.swing.JTextField();
        jLabel17 = new javax.swing.JLabel();
        ThirdPanel = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        FileTypeTextField2 = new javax.swing.JTextField();
        FileNameTextField2 = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        KnowledgeBaseTextField = new javax.swing.JTextField();
        importButton = new javax.swing.JButton();
        jLabel10 = new javax.swing.JLabel();
        importTypeTextField = new javax.swing.JTextField();
        jLabel11 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        importFieldsList = new javax.swing.JList();
        jLabel12 = new javax.swing.JLabel();
        kbTypeComboBox = new javax.swing.JComboBox();
        jScrollPane2 = new javax.swing.JScrollPane();
        kbFieldsList = new javax.swing.JList();
        jScrollPane3 = new javax.swing.JScrollPane();
        mappingList = new javax.swing.JList();
        importMapButton = new javax.swing.JButton();
        jLabel13 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        statusProgressBar = new javax.swing.JProgressBar();
        importRemoveMappingButton = new javax.swing.JButton();
        jLabel16 = new javax.swing.JLabel();
        actionNameTextField = new javax.swing.JTextField();
        allowEmptyFieldsCheckBox = new javax.swing.JCheckBox();

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        // Closing the window disposes the dialog, the same effect as Cancel or Finish.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        statusTextField.setEditable(false);

        jLabel1.setFont(new java.awt.Font("Times New Roman", java.awt.Font.BOLD, 18));
        jLabel1.setText("Import Wizard");

        importPreviousButton.setText("Previous");
        // Previous starts disabled because the first card has nothing before it.
        importPreviousButton.setEnabled(false);
        importPreviousButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importPreviousButtonActionPerformed(evt);
            }
        });

        importNextButton.setText("Next");
        // All forward moves between the cards run through importNextButtonActionPerformed.
        importNextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importNextButtonActionPerformed(evt);
            }
        });

        importFinishButton.setText("Finish");
        // Finish stays disabled until an import completes; its handler only disposes the dialog.
        importFinishButton.setEnabled(false);
        importFinishButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importFinishButtonActionPerformed(evt);
            }
        });

        importCancelButton.setText("Cancel");
        importCancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importCancelButtonActionPerformed(evt);
            }
        });

        // CardLayout shows one card at a time, and next/previous walk the cards in the order they
        // are added below. The names card2 to card4 are never used for navigation, so that order
        // defines the wizard steps.
        TopPanel.setLayout(new java.awt.CardLayout());

        ImportFileGroup.add(csvFileRadioButton);
        // CSV is preselected and every other format is disabled, matching the initial value of
        // importFileType.
        csvFileRadioButton.setSelected(true);
        csvFileRadioButton.setText("Comma Seperated Values (CSV) Text File");

        ImportFileGroup.add(xmlSchemaRadioButton);
        xmlSchemaRadioButton.setText("XML Schema Document (XSD) File");
        xmlSchemaRadioButton.setEnabled(false);

        ImportFileGroup.add(owlFileRadioButton);
        owlFileRadioButton.setText("Web Ontology Language (OWL) File");
        owlFileRadioButton.setEnabled(false);

        jLabel4.setText("Step 1: Select a File Type to Import.");

        jLabel15.setText("KB Importing To: ");

        kbNameTextField.setEditable(false);

        ImportFileGroup.add(xmlInstanceRadioButton);
        xmlInstanceRadioButton.setText("XML Instance Document (XML) File");
        xmlInstanceRadioButton.setEnabled(false);

        ImportFileGroup.add(rdfInstancesRadioButton);
        rdfInstancesRadioButton.setText("RDF Instances (RDF) File");
        rdfInstancesRadioButton.setEnabled(false);

        javax.swing.GroupLayout FirstPanelLayout = new javax.swing.GroupLayout(FirstPanel);
        FirstPanel.setLayout(FirstPanelLayout);
        FirstPanelLayout.setHorizontalGroup(
            FirstPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(FirstPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel4)
                .addGap(476, 476, 476))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, FirstPanelLayout.createSequentialGroup()
                .addContainerGap(169, Short.MAX_VALUE)
                .addGroup(FirstPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(owlFileRadioButton)
                    .addComponent(rdfInstancesRadioButton)
                    .addComponent(xmlInstanceRadioButton)
                    .addComponent(xmlSchemaRadioButton)
                    .addComponent(csvFileRadioButton))
                .addGap(270, 270, 270))
            .addGroup(FirstPanelLayout.createSequentialGroup()
                .addGap(50, 50, 50)
                .addComponent(jLabel15)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(kbNameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 310, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(213, 213, 213))
        );
        FirstPanelLayout.setVerticalGroup(
            FirstPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(FirstPanelLayout.createSequentialGroup()
                .addGap(29, 29, 29)
                .addComponent(jLabel4)
                .addGap(18, 18, 18)
                .addGroup(FirstPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel15)
                    .addComponent(kbNameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(35, 35, 35)
                .addComponent(csvFileRadioButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(xmlSchemaRadioButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(xmlInstanceRadioButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(rdfInstancesRadioButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(owlFileRadioButton)
                .addContainerGap(91, Short.MAX_VALUE))
        );

        // First card, shown while panelState is FileTypePanel.
        TopPanel.add(FirstPanel, "card2");

        jLabel3.setText("Step 2: File Selection.");

        jLabel2.setText("Filename: ");

        jLabel9.setText("Import Action:");

        ImportActionFileGroup.add(CreateNewTypesRadioButton);
        // Selected by default, so the action group always has a selection when its model is read
        // on the way to the mapping card.
        CreateNewTypesRadioButton.setSelected(true);
        CreateNewTypesRadioButton.setText("Create New Types");

        ImportActionFileGroup.add(MapExistingTypesRadioButton);
        MapExistingTypesRadioButton.setText("Map to Existing Types");

        BrowseButton.setText("Browse...");
        BrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BrowseButtonActionPerformed(evt);
            }
        });

        // Read-only display of the chosen file type, filled in when leaving the first card.
        FileTypeTextField.setEditable(false);
        FileTypeTextField.setOpaque(false);
        FileTypeTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FileTypeTextFieldActionPerformed(evt);
            }
        });

        jLabel17.setText("File Type: ");

        javax.swing.GroupLayout SecondPanelLayout = new javax.swing.GroupLayout(SecondPanel);
        SecondPanel.setLayout(SecondPanelLayout);
        SecondPanelLayout.setHorizontalGroup(
            SecondPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(SecondPanelLayout.createSequentialGroup()
                .addGroup(SecondPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(SecondPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel3))
                    .addGroup(SecondPanelLayout.createSequentialGroup()
                        .addGap(73, 73, 73)
                        .addComponent(jLabel9)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(CreateNewTypesRadioButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(MapExistingTypesRadioButton))
                    .addGroup(SecondPanelLayout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addGroup(SecondPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(BrowseButton)
                            .addGroup(SecondPanelLayout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(FileNameTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 515, Short.MAX_VALUE))
                            .addGroup(SecondPanelLayout.createSequentialGroup()
                                .addComponent(jLabel17)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(FileTypeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 132, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                .addGap(84, 84, 84))
        );
        SecondPanelLayout.setVerticalGroup(
            SecondPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(SecondPanelLayout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(jLabel3)
                .addGap(18, 18, 18)
                .addGroup(SecondPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel17)
                    .addComponent(FileTypeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 37, Short.MAX_VALUE)
                .addComponent(BrowseButton)
                .addGap(18, 18, 18)
                .addGroup(SecondPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(FileNameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(50, 50, 50)
                .addGroup(SecondPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(CreateNewTypesRadioButton)
                    .addComponent(MapExistingTypesRadioButton))
                .addGap(69, 69, 69))
        );

        // Second card, shown while panelState is FilePanel.
        TopPanel.add(SecondPanel, "card3");

        jLabel5.setText("Step 3: Mapping Contents To KB");

        jLabel6.setText("File Type: ");

        jLabel7.setText("FileName: ");

        // Read-only copies of the file type and file name, filled in as the mapping card is
        // entered.
        FileTypeTextField2.setEditable(false);
        FileTypeTextField2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FileTypeTextField2ActionPerformed(evt);
            }
        });

        FileNameTextField2.setEditable(false);
        FileNameTextField2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FileNameTextField2ActionPerformed(evt);
            }
        });

        jLabel8.setText("Knowledge Base: ");

        KnowledgeBaseTextField.setEditable(false);

        importButton.setText("Import");
        importButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importButtonActionPerformed(evt);
            }
        });

        jLabel10.setText("Import Type: ");

        jLabel11.setText("Import Fields");

        jScrollPane1.setViewportView(importFieldsList);

        jLabel12.setText("KB Type : ");

        // The placeholder stays the first item; the constructor appends the existing type names
        // after it.
        kbTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Select Existing Type to Map To..." }));

        jScrollPane2.setViewportView(kbFieldsList);

        jScrollPane3.setViewportView(mappingList);

        importMapButton.setText("Map");
        importMapButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importMapButtonActionPerformed(evt);
            }
        });

        jLabel13.setText("KB Fields/Data Types");

        jLabel14.setText("Mapping");

        importRemoveMappingButton.setText("Remove");
        importRemoveMappingButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importRemoveMappingButtonActionPerformed(evt);
            }
        });

        jLabel16.setText("Action Name: (optional)");

        // Its state is read during the record loop and passed to each Thing.
        allowEmptyFieldsCheckBox.setText("Allow Empty Fields");
        allowEmptyFieldsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allowEmptyFieldsCheckBoxActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout ThirdPanelLayout = new javax.swing.GroupLayout(ThirdPanel);
        ThirdPanel.setLayout(ThirdPanelLayout);
        ThirdPanelLayout.setHorizontalGroup(
            ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(ThirdPanelLayout.createSequentialGroup()
                .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(ThirdPanelLayout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(statusProgressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 617, Short.MAX_VALUE)
                            .addGroup(ThirdPanelLayout.createSequentialGroup()
                                .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, ThirdPanelLayout.createSequentialGroup()
                                        .addComponent(jLabel10)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(importTypeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(jLabel12)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(kbTypeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 175, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(allowEmptyFieldsCheckBox, javax.swing.GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE))
                                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, ThirdPanelLayout.createSequentialGroup()
                                        .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 132, javax.swing.GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jLabel11))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabel13)
                                            .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 152, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addGroup(ThirdPanelLayout.createSequentialGroup()
                                                .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 198, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                    .addComponent(importMapButton)
                                                    .addComponent(importRemoveMappingButton)
                                                    .addComponent(importButton)))
                                            .addComponent(jLabel14))))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED))))
                    .addGroup(ThirdPanelLayout.createSequentialGroup()
                        .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, ThirdPanelLayout.createSequentialGroup()
                                .addGap(18, 18, 18)
                                .addComponent(jLabel7)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(FileNameTextField2))
                            .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                .addGroup(javax.swing.GroupLayout.Alignment.LEADING, ThirdPanelLayout.createSequentialGroup()
                                    .addGap(18, 18, 18)
                                    .addComponent(jLabel6)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(FileTypeTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addGap(18, 18, 18)
                                    .addComponent(jLabel8)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(KnowledgeBaseTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 129, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGroup(javax.swing.GroupLayout.Alignment.LEADING, ThirdPanelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addComponent(jLabel5))))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(actionNameTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                            .addComponent(jLabel16))))
                .addGap(25, 25, 25))
        );
        ThirdPanelLayout.setVerticalGroup(
            ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(ThirdPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel5)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(FileTypeTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8)
                    .addComponent(KnowledgeBaseTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel16))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(FileNameTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(actionNameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel10)
                    .addComponent(importTypeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel12)
                    .addComponent(kbTypeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(allowEmptyFieldsCheckBox))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 22, Short.MAX_VALUE)
                .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(ThirdPanelLayout.createSequentialGroup()
                        .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel11)
                            .addComponent(jLabel13)
                            .addComponent(jLabel14))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(ThirdPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(ThirdPanelLayout.createSequentialGroup()
                        .addComponent(importMapButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(importRemoveMappingButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(importButton)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(statusProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(15, 15, 15))
        );

        // Gives the three list scroll panes one shared height, so the sources, targets and
        // mappings line up.
        ThirdPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jScrollPane1, jScrollPane2, jScrollPane3});

        // Third and last card, shown while panelState is MappingPanel; being added last is what
        // makes it the final step.
        TopPanel.add(ThirdPanel, "card4");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(statusTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 680, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(391, 391, 391)
                        .addComponent(importCancelButton)
                        .addGap(18, 18, 18)
                        .addComponent(importFinishButton))
                    .addComponent(TopPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 660, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(184, 184, 184)
                .addComponent(importPreviousButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(importNextButton, javax.swing.GroupLayout.PREFERRED_SIZE, 66, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(347, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(TopPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 322, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(importNextButton)
                    .addComponent(importPreviousButton)
                    .addComponent(importFinishButton)
                    .addComponent(importCancelButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
                .addComponent(statusTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // Sizes the dialog to the preferred sizes laid out above.
        pack();
    }// </editor-fold>

    /**
     * Moves the wizard one step forward according to panelState. On the way to the mapping card it
     * checks the chosen file, fixes the import mode and reads the header and record count.
     */
    private void importNextButtonActionPerformed(ActionEvent evt)
    {
        CardLayout cl = (CardLayout) TopPanel.getLayout();
        // First card to second: show the chosen file type read-only and keep Next disabled until
        // Browse approves a file.
        if (panelState == PanelStateEnum.FileTypePanel) {
             panelState = PanelStateEnum.FilePanel;
             statusTextField.setText("Select the File to be Imported...");
             cl.next(TopPanel);
             importPreviousButton.setEnabled(true);
             FileTypeTextField.setText(importFileType.toString());
             importNextButton.setEnabled(false);
         } else if (panelState == PanelStateEnum.FilePanel) {
             // A file must have been approved in Browse before the mapping card can be reached.
             if ((importFileName == null) || (importFileName.length() == 0)) {
                 statusTextField.setText("You must select a File to import.");
                 return;
             }
             importFile = new File(importFileName);
             if (!importFile.exists()) {
                 statusTextField.setText("That file does not exist.  Please select another.");
                 return;
             }
             // Next is disabled before the size check, so a rejected file leaves it off until
             // Browse enables it again.
             importNextButton.setEnabled(false);
             long iFileSize = importFile.length();
             // The limit is 3,000,000 bytes: a file of 3,200,000 bytes is refused, while one of
             // 2,999,999 bytes passes.
             if (iFileSize > 3000000) {
                 statusTextField.setText("Sorry. At this time EZKB can only import files less than 3MB. Please select another or reduce the size.");
                 return;
             }
             statusTextField.setText("File exists! Reading fields ...");
             // From here the wizard is on the mapping card, even if reading the header below
             // fails.
             panelState = PanelStateEnum.MappingPanel;
             cl.next(TopPanel);
             importPreviousButton.setEnabled(true);
             FileTypeTextField2.setText(importFileType.toString());
             FileNameTextField2.setText(importFileName);
             // Read on every entry, so going back and switching the radio button changes the mode
             // on the next forward step.
             ButtonModel bm = ImportActionFileGroup.getSelection();
             String sMappingActionCommand = bm.getActionCommand();
             if (sMappingActionCommand.equals(this.ACTION_MAPPING_EXISTING_TYPE)) {
                 importMappingActionType = ImportMappingActionEnum.EXISTING;
                 // Only EXISTING mode lets the user choose a type, which fires itemStateChanged
                 // and swaps the KB list to that type's fields.
                 kbTypeComboBox.setEnabled(true);
             } else { // default to "NEW" - no existing types
                 importMappingActionType = ImportMappingActionEnum.NEW;
                 kbTypeComboBox.setEnabled(false);
                 // add the id token to mappings, once however often this step is entered
                 if (!kbListModel.contains(this.FIELD_TOKEN + this.MAPPING_FIELD_THING_ID_LABEL))
                     kbListModel.add(0, this.FIELD_TOKEN + this.MAPPING_FIELD_THING_ID_LABEL);
             }

             KnowledgeBaseTextField.setText(kb.title);
             // -------------- Read Import Header Fields ----------------------
             if (importFileType == ImportFileTypeEnum.CSV) {
                 // open file, read first line (header) and record tokens
                 try {
                     // The file is read only as far as needed to take the header and count the
                     // remaining lines.
                     FileReader fr = new FileReader(importFile);
                     BufferedReader br = new BufferedReader(fr);
                     // For an empty file readLine returns null, so the indexOf call below throws
                     // and the catch block shows the exception in the status field.
                     String line = br.readLine();
                     // drop fields of an earlier visit to this panel
                     importListModel.clear();
                     // now tokenize the header line and populate import list box
                     if (line.indexOf(",") >= 0) {
                         // The names lose any surrounding quotes, in headerToks as in the import
                         // list that mapping sources come from.
                         headerToks = com.wellerix.util.StringUtils.tokenizePreserveDoubleQuotes(line, ",");
                         // List index i matches headerToks[i], the same order later handed to
                         // setAttributeNames and tokenizeToHeader. A header such as
                         // First_Name,Last_Name,age yields three entries in that order.
                         for (int i = 0;i < headerToks.length;i++) {
                            headerToks[i] = com.wellerix.util.StringUtils.trimQuotes(headerToks[i]);
                            importListModel.add(i, headerToks[i]);
                         }
                         numOfHeaderTokens = headerToks.length;
                     } else {
                         // Without a comma the header is refused, but records are still counted
                         // and the card stays shown; headerToks keeps any value left from an
                         // earlier visit.
                         statusTextField.setText("ERROR: Header line should contain comma separated field names.");
                     }
                     // count the remaining lines as records
                     numRecords = 0;
                     // Counts physical lines after the header, blank lines included; a header
                     // followed by 250 lines gives numRecords 250.
                     while ((br.readLine()) != null) {
                        numRecords++;
                     }
                     fr.close();

                     // Only a warning: the import stays allowed whatever the count.
                     if (numRecords > 100000) {
                        statusTextField.setText("The number of records to process (" + numRecords + ") may exceed available memory.");
                     }

                 } catch (Exception e) {
                    // Any failure while reading ends the step here, with the mapping card already
                    // showing.
                    statusTextField.setText("Error: " + e.toString());
                    return;
                }
             } else if ((importFileType == ImportFileTypeEnum.OWL) || (importFileType == ImportFileTypeEnum.XSD)) {
                 // todo: set up "fields" and presumed mapping to Types and Arguments
                 // todo: don't allow "incompatible" mappings
             }
        } else if (panelState == PanelStateEnum.MappingPanel) {
             // todo: actually import
        } else if (panelState == PanelStateEnum.StatusPanel) {
        }
    }

    private void importCancelButtonActionPerformed(ActionEvent evt)
    {
        // Cancel only disposes the dialog; changedKB stays false unless an import already
        // finished.
        this.dispose();
    }

    private void FileTypeTextFieldActionPerformed(ActionEvent evt)
    {
        // TODO: Nothing much to do here!
    }

    private void BrowseButtonActionPerformed(ActionEvent evt)
    {
        JFileChooser chooser = new JFileChooser();
        String sFile = null;
        String sDir = null;
        // The enum name gives both the filter label and the accepted extensions, so CSV shows "CSV
        // files" and accepts both .CSV and .csv.
        String sImportFileType = importFileType.toString();
        String sFileTypeUpper = sImportFileType.toUpperCase();
        String sFileTypeLower = sImportFileType.toString().toLowerCase();
        FileNameExtensionFilter filter =
                new FileNameExtensionFilter(sImportFileType + " files",
                                             sFileTypeUpper, sFileTypeLower);
        chooser.setFileFilter(filter);
        // The first Browse uses the KbFrame property when the parent is a KbFrame; later ones
        // reopen the folder of the last approved file.
        if (sLastDirectory == null) {
            if (frame instanceof KbFrame)
                sDefaultDir = ((KbFrame)frame).kbProperties.getProperty("DefaultKnowledgeBaseDirectory");
        } else {
            sDefaultDir = sLastDirectory;
        }
        if (sDefaultDir != null) {
            chooser.setCurrentDirectory(new File(sDefaultDir));
        } else {
            // With no directory known, the chooser starts in the process working directory.
            chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
        }
        // Blocks until the chooser closes; cancelling leaves any earlier file choice and field
        // text untouched.
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            sFile = chooser.getSelectedFile().getName();
            sDir = chooser.getSelectedFile().getParent();
            sLastDirectory = sDir;
            // The path is rebuilt from parent and name, e.g. parent /data and name people.csv give
            // /data/people.csv on systems whose separator is a slash.
            importFileName = sDir + File.separator + sFile;
            FileNameTextField.setText(importFileName);
            if (importFileName != null || importFileName.length() > 0) {
                 // Enabling Next here is the only way past the file card, so a file must be
                 // approved at least once.
                 importNextButton.setEnabled(true);
                 statusTextField.setText("Selected: " + importFileName);
            }
        } else {
            return;
        }
    }

    private void importPreviousButtonActionPerformed(ActionEvent evt)
    {
         // Previous is disabled on the first card, so this branch does nothing.
         if (panelState == PanelStateEnum.FileTypePanel) {
             // do nothing -- panel is disabled

         } else if (panelState == PanelStateEnum.FilePanel) {
             // Back to the first card. Next is enabled because that card needs no input before
             // moving on.
             panelState = PanelStateEnum.FileTypePanel;
             CardLayout cl = (CardLayout)(TopPanel.getLayout());
             cl.previous(TopPanel);
             importPreviousButton.setEnabled(false);
             importNextButton.setEnabled(true);
         } else if (panelState == PanelStateEnum.MappingPanel) {
             // Back to the file card with Next enabled, since a file was already accepted. The
             // import field list is cleared and refilled on the next forward step, while the
             // mappings made so far stay.
             panelState = PanelStateEnum.FilePanel;
             CardLayout cl = (CardLayout)(TopPanel.getLayout());
             cl.previous(TopPanel);
             importPreviousButton.setEnabled(true);
             importNextButton.setEnabled(true);
         } else if (panelState == PanelStateEnum.StatusPanel) {
         }
    }

    private void FileTypeTextField2ActionPerformed(ActionEvent evt) {
            // TODO: Nothing much to do here!
    }

    private void FileNameTextField2ActionPerformed(ActionEvent evt) {
            // TODO: Nothing much to do here!
    }

    /**
     * Map selected field to corresponding KB attribute.
     * @param evt
     */
    private void importMapButtonActionPerformed(ActionEvent evt) {
        // Both a source column and a target entry must be selected before a pair can be added.
        if (!importFieldsList.isSelectionEmpty() && !kbFieldsList.isSelectionEmpty()) {
             String importSelection = (String)importFieldsList.getSelectedValue();
             String kbSelection = (String)kbFieldsList.getSelectedValue();
             // Pairing age with Type:Integer gives "age-->Type:Integer", and First_Name with
             // Field:Thing Identifier gives "First_Name-->Field:Thing Identifier". The same pair
             // can be added more than once; nothing checks for repeats.
             String mappingStr = importSelection + ARROW_TOKEN + kbSelection;
             mappingModel.addElement(mappingStr);
        } else {
            statusTextField.setText("To map fields you first select import and kb fields.");
        }
    }

    /**
     * Import the specified file per specified mappings.
     * @param evt
     */
    private void importButtonActionPerformed(ActionEvent evt) {
        // Phase one builds or loads the ThingType tt and phase two reads the records into things.
        // Every path that leaves tt null returns early, so phase two always has a type.
        ThingType tt = null;
        // An empty kb forces NEW whatever radio button was chosen, and the forced value governs
        // the rest of this import too.
        if (kb.isEmpty() || (importMappingActionType == ImportMappingActionEnum.NEW)){
            importMappingActionType = ImportMappingActionEnum.NEW;
            String importTypeName = importTypeTextField.getText();
            // The type name typed on the mapping card names the new ThingType and is also stored
            // in any recorded ImportAction.
            if ((importTypeName == null) || (importTypeName.length() == 0)) {
                statusTextField.setText("To import data, the Import Type Name must not be blank.");
                return;
            }
            // Import fields come from the header read on entering the mapping card; an empty list
            // means no usable header was read.
            if (importListModel.size() <= 0) {
                statusTextField.setText("To import data, the Import Fields must be populated.");
                return;
            }
            // The new type takes its attribute names from headerToks, so its attributes follow the
            // CSV columns in file order.
            tt  = new ThingType(importTypeName);
            // set the "attribute names" for the thingtype from the headerToks
            tt.setAttributeNames(headerToks);
            // add special types specified in mapping(s)
            if (mappingModel.size() > 0) {
                // Only Type: mappings matter here: "age-->Type:Integer" calls
                // setAttributeType("age", "Integer"). Field: mappings are handled after the type
                // exists.
                for (int i = 0;i < mappingModel.size();i++) {
                    String sMapStr = (String) mappingModel.get(i);
                    // Only the first two parts of the split are used; a column name that itself
                    // contained the arrow would be cut at it.
                    String[] half = sMapStr.split(this.ARROW_TOKEN);
                    String strSource = half[0];
                    // get target type and name
                    int colonPos = half[1].indexOf(':');
                    // Everything up to and including the first colon is the target kind and the
                    // rest is its name, so "Type:Lat/Lon" gives "Type:" and "Lat/Lon". Without a
                    // colon indexOf returns -1, the kind is empty and matches neither token.
                    String strTargetType = half[1].substring(0, colonPos+1);
                    String strTargetName = half[1].substring(colonPos+1);
                    if (strTargetType.equals(this.TYPE_TOKEN)) { // Type: target
                        tt.setAttributeType(strSource, strTargetName);
                    }
               }
            }
        } else {
            // sExistingTypeName is set only by itemStateChanged after a successful lookup, so
            // without a chosen type this import stops.
            if ((sExistingTypeName != null) && (sExistingTypeName.length() > 0)) {
                 // get all the attributes for this type
                 ArrayList<Attribute> atts = kb.getThingTypeCharacteristics(sExistingTypeName);
                 // The attribute list is fetched again here, so changes to the kb since the type
                 // was chosen are picked up.
                 if (atts == null) {
                    statusTextField.setText("The type <" + sExistingTypeName + "> has no attributes.");
                    return;
                }
                 // get the resource and subject if exists, else create the new types
                 Resource thingResource = kb.getThingType(sExistingTypeName);
                 // The type's resource id serves as the subject key; an existing subject brings
                 // its facts into the ThingType.
                 Subject thingSubject = kb.getSubject(thingResource.resourceID.toString());
                 if (thingSubject != null) { // existing type
                      tt = new ThingType(thingSubject, kb.getFactsForSubject(thingSubject));
                 } else { // no such type - need to create
                     // With no subject, a new ThingType is built under the same name with a fresh
                     // Subject, and every known attribute is added to it.
                     tt = new ThingType(sExistingTypeName);
                     tt.subject = new Subject(sExistingTypeName);
                 // add all known attributes
                 for (int i=0;i < atts.size();i++) {
                      // Following the existing comments, static attributes become facts at once
                      // while non-static ones are added without facts.
                      Attribute att = atts.get(i);
                      if (!att.isStatic()) {
                          tt.addAttribute(att, false); // do NOT make a fact yet
                      }  else {
                          tt.addAttribute(att, true); // make a fact
                      }
                }
                 }
             } else {
                // EXISTING mode needs a type chosen in the combo box before anything is imported.
                statusTextField.setText("Must select an existing type to import to.");
                return;
             }
         } // end of import Action for existing KB types

         //End of create or read ThingType. Now import.
        if (tt != null) {
            // Progress advances once per onePercent records. With 1000 records onePercent is 10
            // and each step adds 1.0, reaching 100 by the last record.
            statusTextField.setText("Importing " + numRecords + " records...");
            int onePercent = numRecords/100;
            double dPercent = 0;
            double percentIncrement = 1.0;
            // Under 100 records every record is a step worth 100/numRecords percent, so 40 records
            // give 2.5 per step. With zero records the increment is infinite, but the loop body
            // never runs.
            if (onePercent == 0) {
               onePercent = 1;
               double dNumRecords = numRecords;
               percentIncrement = 100 / ((dNumRecords / 100) * 100.0);
            }

            int processedRecords = 0;
            int iPercent = 0;
            // Only a new type is added to the kb, with its facts created first if it has none;
            // EXISTING imports do not add the type.
            if (this.importMappingActionType == ImportMappingActionEnum.NEW) {
                if (!tt.hasFacts()) {
                    tt.createFacts();
                }
                kb.addThingType(tt);
            }
            // the identifier fields of an earlier Import press are dropped
            thingIDFieldNames = null;
            // Identifier columns are collected once, before any record is read, from every mapping
            // whose target is the identifier entry of the current mode.
            if (mappingModel.size() > 0) {
                // look for and identify thingIDFieldNames, for example 
                // "First_Name-->Field:Thing Identifier", "country-->Field:Thing Identifier",
                for (int i = 0;i < mappingModel.size();i++) {
                    String sMapStr = (String) mappingModel.get(i);
                    String[] half = sMapStr.split(this.ARROW_TOKEN);
                    String strSource = half[0];
                    // get target type and name
                    int colonPos = half[1].indexOf(':');
                    // Same split as in phase one: "First_Name-->Field:Thing Identifier" gives
                    // source First_Name, kind "Field:" and name "Thing Identifier".
                    String strTargetType = half[1].substring(0, colonPos+1);
                    String strTargetName = half[1].substring(colonPos+1);
                    // NEW mode matches the generic "Field:Thing Identifier" target, while EXISTING
                    // mode matches the type-qualified entry such as "Field:Person.Identifier".
                    // Several columns can be collected, e.g. First_Name and Last_Name, in mapping
                    // list order.
                    if (importMappingActionType == ImportMappingActionEnum.NEW) {
                        if (strTargetType.equals(this.FIELD_TOKEN) && strTargetName.equals(MAPPING_FIELD_THING_ID_LABEL)) {
                            // The list is created on first use. It stays null when no mapping
                            // targets an identifier, and Thing then receives null.
                            if (thingIDFieldNames == null) {
                                thingIDFieldNames = new ArrayList<String>();
                            }
                             thingIDFieldNames.add(strSource);
                        }
                    } else { // existing type selected
                         if (strTargetType.equals(FIELD_TOKEN) && strTargetName.equals( sExistingTypeName + "." + IDENTIFIER_TOKEN)) {
                             if (thingIDFieldNames == null) {
                                 thingIDFieldNames = new ArrayList<String>();
                             }
                             thingIDFieldNames.add(strSource);
                         }

                    }
                }
            }
            // now let's read the source file per mappings IF CSV
            if (importFileType == ImportFileTypeEnum.CSV) {
                // open file
                try {
                    // The file is read again from its start; the earlier count in numRecords is
                    // used only for progress.
                    FileReader fr = new FileReader(importFile);
                    BufferedReader br = new BufferedReader(fr);
                    // The first line is the header, already held in headerToks, so it is read and
                    // dropped.
                    String line = br.readLine(); // skip header
                    // now read records and import per mapping(s)
                    while ((line = br.readLine()) != null) {
                        // Splits one record into values aligned to headerToks with a comma
                        // separator; the reader itself is handed over along with the current line.
                        String[] thingVals = com.wellerix.util.StringUtils.tokenizeToHeader(headerToks, line, br, ",", true, EMPTY_TOKEN_VALUE);
                        Thing t = null;
                        if (importMappingActionType == ImportMappingActionEnum.NEW) {
                            // NEW things get the record values and identifier columns only;
                            // EXISTING things also receive headerToks and the mapping strings.
                            t = new Thing(tt, thingVals, thingIDFieldNames);
                        } else { // import and find the target type "fields" as per mapping
                            // need to copy mappings into an array of strings
                            String[] mappings = new String[mappingModel.size()];
                            // The mapping array is rebuilt for every record from the current list
                            // model, whose content does not change during the loop.
                            Enumeration mappingEnum = mappingModel.elements();
                            int count = 0;
                            while (mappingEnum.hasMoreElements()) {
                                mappings[count] = (String)mappingEnum.nextElement();
                                count++;
                            }
                            t = new Thing(tt, headerToks, thingVals, thingIDFieldNames, mappings);
                        }
                        // set flag to allow or not allow "empty" imports
                        boolean bAllowEmpty = this.allowEmptyFieldsCheckBox.isSelected();
                        // The flag is set after the Thing is constructed. Records whose Thing
                        // holds no attribute values are skipped below but still count toward
                        // progress.
                        t.setAllowEmptyAttributes(bAllowEmpty);
                        // and add this thing to the kb
                        if (t.attributeValues != null && t.attributeValues.size() > 0)
                            kb.addThing(t);
                         // update progress bar
                        processedRecords++;
                        // With 40 records, 2.5 rounds to 3 and dPercent is raised to 3, then 5.5
                        // rounds to 6 and 8.5 to 9, so each step adds 3 on screen. When rounding
                        // goes down, e.g. 1.4 to 1, dPercent keeps its fraction.
                        if(processedRecords % onePercent ==0) {
                            dPercent += percentIncrement;
                            iPercent = (int) Math.round(dPercent); // e.g., >= 0.5
                            if(iPercent > dPercent) {
                                // carry the rounded-up value forward
                                dPercent = iPercent;
                            }
                            statusProgressBar.setValue(iPercent);
                        }
                    }
                     // Closed only after every record has been read.
                     fr.close();
                } catch (Exception e) {
                    // A failure while reading leaves the things already added and, in NEW mode,
                    // the new type in the kb. changedKB stays false and the buttons stay enabled.
                    statusTextField.setText("Error: " + e.toString());
                    return;
                }
                // Set only on this path, so the owner sees a change only after a complete CSV
                // read.
                this.changedKB = true;
                importFinishButton.setEnabled(true);
                // do we need to create a named ImportAction?
                String sActionName = actionNameTextField.getText();
                // A non-blank action name records this import so it can be replayed later: file,
                // kb file path when known, type name, mappings, mode and file type.
                if ((sActionName != null) && (sActionName.length() > 0)) {
                    // record this action so we can replay it later
                    ImportAction ia = new ImportAction();
                    ia.name = sActionName;
                    ia.setImportFileName(this.importFileName);
                    // When the kb has no file, the kb path is left unset on the action.
                    if ((this.kb != null) && (this.kb.file != null)) {
                        ia.setKbFileName(this.kb.file.getAbsolutePath());
                    }
                    // The recorded type name follows the mode: the typed name for NEW, the chosen
                    // combo type for EXISTING.
                    if (this.importMappingActionType == ImportMappingActionEnum.NEW) {
                        ia.setImportTypeName(this.importTypeTextField.getText());
                    } else {//existing
                        ia.setImportTypeName(this.sExistingTypeName);
                    }
                    // add mappings
                    if (mappingModel.size() > 0) {
                        // Mappings are copied into a plain list in list order; with no mappings,
                        // setMappings is not called.
                        ArrayList<String> mappings = new ArrayList<String>();
                        for (int i = 0;i < mappingModel.size();i++) {
                            mappings.add((String)mappingModel.get(i));
                        }
                        ia.setMappings(mappings);
                    }
                    // set import action enum
                    ia.setImportMappingActionType(importMappingActionType);
                    // The mode recorded here is the one actually used, including the NEW forced by
                    // an empty kb.
                    ia.setImportFileType(importFileType);

                    kb.addAction(ia);
                }
                // disable all buttons except for "Finish"
                importButton.setEnabled(false);
                // After success only Finish stays usable among the buttons, so the same run cannot
                // be imported twice from this dialog.
                importPreviousButton.setEnabled(false);
                importNextButton.setEnabled(false);
                importCancelButton.setEnabled(false);
                importMapButton.setEnabled(false);
                importRemoveMappingButton.setEnabled(false);
                // Set to 100 at the end, whatever value the rounded steps reached.
                statusProgressBar.setValue(100);
                statusTextField.setText("Success!  Import completed successfully.");
            } // end of CSV import
            else if ((importFileType == ImportFileTypeEnum.OWL) || (importFileType == ImportFileTypeEnum.XSD)) {
                // todo: establish "input fields"
            }
        } // end of tt != null
    } // end of import Action

    private void importFinishButtonActionPerformed(ActionEvent evt) {
        // Closes the dialog after a completed import; the owner then reads changedKB().
        this.dispose();
    }

    /**
     * Remove the selected mapping.
     * @param evt
     */
    private void importRemoveMappingButtonActionPerformed(ActionEvent evt) {
        // A mapping must be selected in the list before it can be removed.
        if (mappingList.isSelectionEmpty()) {
            statusTextField.setText("You must select a mapping to remove.");
            return;
        }
        int idxMapping = mappingList.getSelectedIndex();
        // Removes by index, so duplicate copies of the same string are removed one at a time.
        mappingModel.remove(idxMapping);
        mappingList.repaint();
    }

    private void allowEmptyFieldsCheckBoxActionPerformed(ActionEvent evt) {
        // TODO: nothing much to do here?
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Launches the dialog on its own with an empty KnowledgeBase, built on the event dispatch
        // thread as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // An empty kb means the constructor fills no type names and the Import button
                // always takes the NEW path.
                ImportWizardDialog dialog = new ImportWizardDialog(new javax.swing.JFrame(), true, new KnowledgeBase());
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing this dialog ends the whole JVM.
                        System.exit(0);
                    }
                });
                // The dialog is modal, so setVisible blocks until it is closed.
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify
    private javax.swing.JRadioButton CreateNewTypesRadioButton;
    private javax.swing.JRadioButton MapExistingTypesRadioButton;
    private javax.swing.JTextField FileNameTextField2;
    private javax.swing.JButton BrowseButton;
    private javax.swing.JTextField FileNameTextField;
    private javax.swing.JTextField FileTypeTextField2;
    private javax.swing.JTextField FileTypeTextField;
    private javax.swing.JPanel FirstPanel;
    private javax.swing.ButtonGroup ImportActionFileGroup;
    private javax.swing.ButtonGroup ImportFileGroup;
    private javax.swing.JTextField KnowledgeBaseTextField;
    private javax.swing.JPanel SecondPanel;
    private javax.swing.JPanel ThirdPanel;
    /**
     * Holds the three cards; the navigation handlers cast its layout to CardLayout.
     */
    private javax.swing.JPanel TopPanel;
    private javax.swing.JTextField actionNameTextField;
    private javax.swing.JCheckBox allowEmptyFieldsCheckBox;
    private javax.swing.JRadioButton csvFileRadioButton;
    private javax.swing.JButton importButton;
    private javax.swing.JButton importCancelButton;
    /**
     * importFieldsList, kbFieldsList and mappingList get their models in the constructor, and
     * selection is read from these lists while the data lives in the models.
     */
    private javax.swing.JList importFieldsList;
    private javax.swing.JButton importFinishButton;
    private javax.swing.JButton importMapButton;
    private javax.swing.JButton importNextButton;
    private javax.swing.JButton importPreviousButton;
    private javax.swing.JButton importRemoveMappingButton;
    private javax.swing.JTextField importTypeTextField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JList kbFieldsList;
    private javax.swing.JTextField kbNameTextField;
    /**
     * Its ItemListener is this dialog, and its first item is always the placeholder.
     */
    private javax.swing.JComboBox kbTypeComboBox;
    private javax.swing.JList mappingList;
    private javax.swing.JRadioButton owlFileRadioButton;
    private javax.swing.JRadioButton rdfInstancesRadioButton;
    /**
     * JProgressBar's default range of 0 to 100 applies; it is set at each progress step and to 100
     * on success.
     */
    private javax.swing.JProgressBar statusProgressBar;
    /**
     * Single-line status messages; each handler overwrites whatever text was there before.
     */
    private javax.swing.JTextField statusTextField;
    private javax.swing.JRadioButton xmlInstanceRadioButton;
    private javax.swing.JRadioButton xmlSchemaRadioButton;
    // End of variables declaration
}
