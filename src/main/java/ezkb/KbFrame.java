/*
 * Builds the main Swing window, reads the settings file into an application context and owns the
 * one open knowledge base that the menus work on. The constructor fills appContext and its mail
 * session, builds the menus and facts list, and installs an empty base through setKb, which binds
 * kb, appContext.kb and this frame as listener together. Opening a file closes the current base
 * first, stopping its periodic runners, then reads the new one and starts its KBOPEN triggers and
 * launch list. The frame listens to the knowledge base, so each addition refreshes the list, marks
 * the title dirty and starts a TriggerRunner of the matching type.
 */
package ezkb;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The main window and start of the program. It holds the open knowledge base and the application
 * context that its rules, actions and triggers run with.
 */
public class KbFrame extends JFrame implements KbListener, FocusListener
{
    /**
     * Relative path, so the settings are read from and written to the working folder, both at
     * startup and in the Options dialog.
     */
    public static final String SETTINGS_FILE = "ezkb.properties";

    static Logger logger = Logger.getLogger("ezkb");

    /**
     * Filled once by the constructor and rewritten whole by optionsMenuActionPerformed; an absent
     * key gives null, which the mail setup treats as not set.
     */
    Properties kbProperties = new Properties();
    KnowledgeBase kb;
    /**
     * The single context passed to every rule, action and trigger run from the menus; its kb field
     * has to follow the open knowledge base, which setKb and openKB maintain.
     */
    ApplicationRuleContext appContext = new ApplicationRuleContext();
    /**
     * Only feeds the title mark; nothing here reads it before closing or exiting.
     */
    boolean dirty;
    /**
     * The runners started for the PeriodicTrigger entries of the open base's launch list, kept so
     * cleanKbClose can stop them.
     */
    ArrayList<PeriodicTriggerRunner> periodicRunners = new ArrayList<PeriodicTriggerRunner>();

    DefaultListModel factsListModel = new DefaultListModel();
    JList factsList = new JList(factsListModel);
    /** The ThingForm shown, whose CALCULATED fields the focus listener recomputes. */
    ThingForm thingForm;

    /**
     * Reads the settings from ezkb.properties in the working folder; without the file there are
     * no settings.
     */
    public KbFrame()
    {
        // A missing file is not an error: the properties stay empty and every setting read below
        // is null.
        File settings = new File(SETTINGS_FILE);
        if (settings.exists())
        {
            try
            {
                FileInputStream in = new FileInputStream(settings);
                kbProperties.load(in);
                in.close();
            }
            catch (Exception e)
            {
                // A failed load is logged and the frame still starts, with whatever keys were read
                // before the failure.
                logger.log(Level.SEVERE, e.toString());
            }
        }

        // The application context allows every context type, unlike the THING expression context
        // built in focusLost.
        appContext.setContextType(ActionContext.ContextType.ALL);
        appContext.setConsole(new SystemConsole());
        appContext.application = this;
        appContext.sEmailAddress = kbProperties.getProperty("EmailAddress");
        appContext.sSmtpHost = kbProperties.getProperty("SmtpHost");
        appContext.sSmtpPort = kbProperties.getProperty("SmtpPort");
        appContext.sEmailUser = kbProperties.getProperty("EmailUser");
        appContext.sEmailUserPassword = kbProperties.getProperty("EmailUserPassword");
        // Must follow the lines above, because createMailSession reads the SMTP and user fields
        // from appContext.
        appContext.mailSession = createMailSession();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        initComponents();
        setKb(new KnowledgeBase());
        setSize(800, 600);
    }

    /**
     * Builds the JavaMail session from the settings: host and port are set only when present, and
     * authentication is switched on only when both user and password are set, e.g. user set but
     * password null gives a plain session with no mail.smtp.auth.
     */
    Session createMailSession()
    {
        Properties mailProps = new Properties();
        if (appContext.sSmtpHost != null)
            mailProps.put("mail.smtp.host", appContext.sSmtpHost);
        if (appContext.sSmtpPort != null)
            mailProps.put("mail.smtp.port", appContext.sSmtpPort);
        if (appContext.sEmailUser == null || appContext.sEmailUserPassword == null)
            return Session.getInstance(mailProps);

        mailProps.put("mail.smtp.auth", "true");
        return Session.getInstance(mailProps, new Authenticator()
        {
            protected PasswordAuthentication getPasswordAuthentication()
            {
                // Reads the fields when the session asks for credentials, not when the session is
                // built.
                return new PasswordAuthentication(appContext.sEmailUser, appContext.sEmailUserPassword);
            }
        });
    }

    /**
     * Each menu item only forwards to a handler method below; the facts list fills the centre of
     * the frame inside a scroll pane.
     */
    void initComponents()
    {
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        addMenuItem(fileMenu, "Open...", new ActionListener() { public void actionPerformed(ActionEvent e) { openMenuActionPerformed(); } });
        addMenuItem(fileMenu, "Save", new ActionListener() { public void actionPerformed(ActionEvent e) { saveMenuActionPerformed(); } });
        addMenuItem(fileMenu, "Save As...", new ActionListener() { public void actionPerformed(ActionEvent e) { saveAsMenuActionPerformed(); } });
        // Close does not ask about unsaved changes; it drops the base and leaves an empty one.
        addMenuItem(fileMenu, "Close", new ActionListener() { public void actionPerformed(ActionEvent e) { cleanKbClose(); } });
        addMenuItem(fileMenu, "Import...", new ActionListener() { public void actionPerformed(ActionEvent e) { importMenuActionPerformed(); } });
        addMenuItem(fileMenu, "Exit", new ActionListener() { public void actionPerformed(ActionEvent e) { System.exit(0); } });
        menuBar.add(fileMenu);

        JMenu editMenu = new JMenu("Edit");
        addMenuItem(editMenu, "Options...", new ActionListener() { public void actionPerformed(ActionEvent e) { optionsMenuActionPerformed(); } });
        menuBar.add(editMenu);

        JMenu knowledgeMenu = new JMenu("Knowledge");
        addMenuItem(knowledgeMenu, "Fire Rule...", new ActionListener() { public void actionPerformed(ActionEvent e) { fireRuleMenuActionPerformed(); } });
        addMenuItem(knowledgeMenu, "Run Action...", new ActionListener() { public void actionPerformed(ActionEvent e) { runActionMenuActionPerformed(); } });
        addMenuItem(knowledgeMenu, "Run Trigger...", new ActionListener() { public void actionPerformed(ActionEvent e) { runTriggerMenuActionPerformed(); } });
        addMenuItem(knowledgeMenu, "Trigger Details...", new ActionListener() { public void actionPerformed(ActionEvent e) { triggerDetailsMenuActionPerformed(); } });
        addMenuItem(knowledgeMenu, "New Thing...", new ActionListener() { public void actionPerformed(ActionEvent e) { newThingMenuActionPerformed(); } });
        addMenuItem(knowledgeMenu, "Show Thing...", new ActionListener() { public void actionPerformed(ActionEvent e) { showThingMenuActionPerformed(); } });
        menuBar.add(knowledgeMenu);

        JMenu helpMenu = new JMenu("Help");
        addMenuItem(helpMenu, "About...", new ActionListener() { public void actionPerformed(ActionEvent e) { new AboutThisApplicationDialog(KbFrame.this, true).setVisible(true); } });
        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        factsList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // locationToIndex gives -1 for an empty list, which factsListDoubleClicked
                // ignores.
                if (e.getClickCount() == 2)
                    factsListDoubleClicked(factsList.locationToIndex(e.getPoint()));
            }
        });
        getContentPane().add(new JScrollPane(factsList), BorderLayout.CENTER);
    }

    void addMenuItem(JMenu menu, String sText, ActionListener listener)
    {
        JMenuItem item = new JMenuItem(sText);
        item.addActionListener(listener);
        menu.add(item);
    }

    //**********************************************************************
    // The knowledge base's life
    //**********************************************************************

    void setKb(KnowledgeBase newKb)
    {
        // Every replacement of the base goes through here, so kb and appContext.kb point at the
        // same object and the new base has this frame as listener.
        kb = newKb;
        appContext.kb = kb;
        // The old base keeps its listener entry, but it is no longer referenced from this frame.
        kb.addKbListener(this);
        refreshFactsList();
        setDirty(false);
    }

    public void setDirty(boolean b)
    {
        dirty = b;
        // A base read from or written to a file shows that file's name, otherwise "Untitled"; the
        // " *" suffix marks unsaved changes.
        String sName = (kb.file != null) ? kb.file.getName() : "Untitled";
        setTitle("EZKB - " + sName + (dirty ? " *" : ""));
    }

    void refreshFactsList()
    {
        // The model is changed on the event dispatch thread, so this can be called from any
        // thread; the list is rebuilt whole from kb when the task runs, not when it is posted.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                factsListModel.clear();
                for (int i = 0; i < kb.factsSize(); i++)
                    factsListModel.addElement(kb.getFact(i));
            }
        });
    }

    /**
     * Reads the file into a new knowledge base, runs its KBOPEN triggers and launches its launch
     * list. The open knowledge base is closed first.
     */
    public void openKB(File f) throws Exception
    {
        // Leaves an empty base installed, so a failed read below ends with an empty window rather
        // than the previous base.
        cleanKbClose();
        KnowledgeBase newKb = new KnowledgeBase();
        try
        {
            newKb.read(f, appContext);
        }
        catch (Exception e)
        {
            // read sets appContext.kb to newKb before parsing finishes; putting back the current
            // base keeps the context pointing at the installed one when the exception goes on to
            // the caller.
            appContext.kb = kb;
            throw e;
        }
        // Installed only after a successful read, so the triggers below see the new base through
        // both kb and appContext.
        setKb(newKb);

        // The launch list is started in its stored order; a PeriodicTrigger gets its own runner,
        // recorded for cleanKbClose, and any other trigger runs once.
        new TriggerRunner(this, Trigger.TriggerType.KBOPEN, kb, false).start();
        for (int i = 0; i < kb.launchList.size(); i++)
        {
            Trigger t = kb.launchList.get(i);
            if (t instanceof PeriodicTrigger)
            {
                PeriodicTrigger pt = (PeriodicTrigger) t;
                // The runner takes the unit and period from the trigger itself.
                PeriodicTriggerRunner runner = new PeriodicTriggerRunner(pt.unit, pt.period, pt);
                periodicRunners.add(runner);
                runner.start();
            }
            else
                new TriggerRunner(this, t, kb, false).start();
        }
    }

    public void saveKbToExistingFile() throws Exception
    {
        // Requires kb.file to be set; saveMenuActionPerformed sends an unsaved base to Save As
        // instead.
        kb.write(kb.file);
        setDirty(false);
    }

    public void saveKbAs(String sPath) throws Exception
    {
        kb.write(new File(sPath));
        setDirty(false);
    }

    /**
     * Stops the periodic triggers and leaves an empty knowledge base.
     */
    public void cleanKbClose()
    {
        // setDone is set before interrupt, so a runner woken from its wait can see that it should
        // stop.
        for (int i = 0; i < periodicRunners.size(); i++)
        {
            periodicRunners.get(i).setDone(true);
            periodicRunners.get(i).interrupt();
        }
        // The list is emptied so the next openKB starts with only its own runners.
        periodicRunners.clear();
        setKb(new KnowledgeBase());
    }

    /**
     * Fires the rule with the application context.
     */
    public void fire(Rule r) throws Exception
    {
        // The rule runs on the calling thread (the event thread from the menu), and the list is
        // refreshed afterwards to show facts it added.
        r.setContext(appContext);
        r.execute();
        refreshFactsList();
    }

    //**********************************************************************
    // KbListener: run the triggers of the matching type
    //**********************************************************************

    void added(Trigger.TriggerType type)
    {
        // Shared by the three KbListener methods; the trigger type is the only difference between
        // them.
        refreshFactsList();
        setDirty(true);
        // The trigger runner is given kb as it is when the event fires and runs beside the caller.
        new TriggerRunner(this, type, kb, false).start();
    }

    public void addedFact(KbEvent e)
    {
        added(Trigger.TriggerType.ADDFACT);
    }

    public void addedThingType(KbEvent e)
    {
        added(Trigger.TriggerType.ADDTHINGTYPE);
    }

    public void addedThing(KbEvent e)
    {
        added(Trigger.TriggerType.ADDTHING);
    }

    //**********************************************************************
    // ThingForm
    //**********************************************************************

    /**
     * Makes a thing of the form's type from the form's values, named by its Thing Identifier.
     * Static characteristics are not on the form, and empty fields give no fact.
     */
    Thing createThingFromForm(ThingForm form)
    {
        // Builds parallel lists: field names and values, with the Thing Identifier first, and one
        // mapping per non-static attribute.
        ThingFormItems items = form.getThingFormItems();
        ArrayList<String> fieldNames = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        ArrayList<String> mappings = new ArrayList<String>();
        fieldNames.add(ImportWizardDialog.MAPPING_FIELD_THING_ID_LABEL);
        values.add(items.getThingNameTextField().getText());
        // Counts only non-static attributes, since the form has no item for static ones; for
        // attributes [a static, b, c], form items 0 and 1 give b and c.
        int iItem = 0;
        for (int i = 0; i < form.thingType.getAttributeCount(); i++)
        {
            Attribute att = form.thingType.getAttribute(i);
            if (!att.isStatic())
            {
                fieldNames.add(att.name);
                // The value is read from the form component as it stands, so this also serves
                // focusLost before the form is confirmed.
                values.add(items.get(iItem++).getComponentValue());
                // Mapping of the form "b" + ARROW_TOKEN + FIELD_TOKEN + "Type.b" for attribute b
                // of type Type, in the layout the import wizard uses.
                mappings.add(att.name + ImportWizardDialog.ARROW_TOKEN + ImportWizardDialog.FIELD_TOKEN + form.thingType.name + "." + att.name);
            }
        }
        // The single-entry list names the Thing Identifier field as the one that names the thing.
        Thing t = new Thing(form.thingType, fieldNames.toArray(new String[0]), values.toArray(new String[0]),
                new ArrayList<String>(Collections.singletonList(ImportWizardDialog.MAPPING_FIELD_THING_ID_LABEL)), mappings.toArray(new String[0]));
        // Makes empty form fields give no fact, as the method comment states.
        t.setAllowEmptyAttributes(false);
        return t;
    }

    public void focusGained(FocusEvent e)
    {
    }

    /**
     * Recomputes the form's CALCULATED fields from its current values.
     */
    public void focusLost(FocusEvent e)
    {
        // Returns early when no form has been opened or its items have no CALCULATED field.
        if (thingForm == null || !thingForm.getThingFormItems().hasCalculated)
            return;
        ExpressionContext ec = new ExpressionContext(ExpressionContext.ContextType.THING);
        ec.kb = kb;
        // A fresh thing is built from the form each time, so formulas see the values typed so far.
        ec.thing = createThingFromForm(thingForm);
        ArrayList<ThingTypeCharacteristicItem> calculatedItems = thingForm.getThingFormItems().calculatedItems;
        for (int i = 0; i < calculatedItems.size(); i++)
        {
            ThingTypeCharacteristicItem item = calculatedItems.get(i);
            // A calculated item without a formula is left as it is.
            if (item.getCalculatedFormula() == null)
                continue;
            Expression expr = Expression.parse(ec, item.getCalculatedFormula());
            // A parse error or a null result leaves the field's current value unchanged.
            FactObject result = expr.error ? null : expr.evaluate();
            if (result != null)
                item.setComponentValue(result);
        }
    }

    //**********************************************************************
    // Menu actions
    //**********************************************************************

    /**
     * Lets the user choose one of the items; null when there are none or none was chosen.
     */
    Object choose(String sTitle, Object[] items)
    {
        // With an empty array the input dialog would have no default to show, so the user gets a
        // notice and null instead.
        if (items.length == 0)
        {
            JOptionPane.showMessageDialog(this, "There is nothing to choose.", sTitle, JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        // Returns the chosen element itself, or null on Cancel; callers cast it back to the
        // array's element type.
        return JOptionPane.showInputDialog(this, sTitle, sTitle, JOptionPane.QUESTION_MESSAGE, null, items, items[0]);
    }

    void showError(Exception e)
    {
        logger.log(Level.SEVERE, e.toString());
        JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * A file chooser that starts in DefaultKnowledgeBaseDirectory, or the working folder.
     */
    JFileChooser createKbChooser()
    {
        // The user.dir system property is the fallback when the setting is absent.
        return new JFileChooser(kbProperties.getProperty("DefaultKnowledgeBaseDirectory", System.getProperty("user.dir")));
    }

    void openMenuActionPerformed()
    {
        JFileChooser chooser = createKbChooser();
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                openKB(chooser.getSelectedFile());
            }
            catch (Exception e)
            {
                showError(e);
            }
        }
    }

    void saveMenuActionPerformed()
    {
        // A base never read or saved has no file, so Save behaves as Save As.
        if (kb.file == null)
        {
            saveAsMenuActionPerformed();
            return;
        }
        try
        {
            saveKbToExistingFile();
        }
        catch (Exception e)
        {
            showError(e);
        }
    }

    void saveAsMenuActionPerformed()
    {
        JFileChooser chooser = createKbChooser();
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                saveKbAs(chooser.getSelectedFile().getAbsolutePath());
            }
            catch (Exception e)
            {
                showError(e);
            }
        }
    }

    void importMenuActionPerformed()
    {
        ImportWizardDialog dialog = new ImportWizardDialog(this, true, kb);
        dialog.setVisible(true);
        // The list and the dirty mark change only when the wizard reports that it changed the
        // base.
        if (dialog.changedKB())
        {
            refreshFactsList();
            setDirty(true);
        }
    }

    /**
     * Sets the email address that email alerts go to, in the settings and in the context.
     */
    void optionsMenuActionPerformed()
    {
        String sAddress = (String) JOptionPane.showInputDialog(this, "Email Address:", "Options", JOptionPane.PLAIN_MESSAGE, null, null, appContext.sEmailAddress);
        // Cancel gives null and keeps the old address and settings file untouched.
        if (sAddress == null)
            return;
        appContext.sEmailAddress = sAddress;
        kbProperties.setProperty("EmailAddress", sAddress);
        try
        {
            FileOutputStream out = new FileOutputStream(SETTINGS_FILE);
            // Stores every loaded property, not only EmailAddress, overwriting the settings file
            // in the working folder.
            kbProperties.store(out, "EZKB settings");
            out.close();
        }
        catch (Exception e)
        {
            showError(e);
        }
    }

    void fireRuleMenuActionPerformed()
    {
        // kb.rules holds only Rule objects, so the cast of the chosen item holds; a null choice
        // means nothing to fire.
        Rule r = (Rule) choose("Fire Rule", kb.rules.toArray());
        if (r == null)
            return;
        try
        {
            fire(r);
        }
        catch (Exception e)
        {
            showError(e);
        }
    }

    void runActionMenuActionPerformed()
    {
        KbAction a = (KbAction) choose("Run Action", kb.actions.toArray());
        if (a == null)
            return;
        try
        {
            runAction(a);
        }
        catch (Exception e)
        {
            showError(e);
        }
    }

    /**
     * Executes the action with the application context; this replays a recorded ImportAction.
     */
    public void runAction(KbAction a) throws Exception
    {
        a.setContext(appContext);
        a.execute();
        refreshFactsList();
    }

    void runTriggerMenuActionPerformed()
    {
        Trigger t = (Trigger) choose("Run Trigger", kb.triggers.toArray());
        // The true flag differs from the automatic runs elsewhere, which pass false.
        if (t != null)
            new TriggerRunner(this, t, kb, true).start();
    }

    void triggerDetailsMenuActionPerformed()
    {
        Trigger t = (Trigger) choose("Trigger Details", kb.triggers.toArray());
        if (t != null)
            new TriggerDetailedViewDialog(this, true, t).setVisible(true);
    }

    void newThingMenuActionPerformed()
    {
        // Offers the thing type names of the open base, each name once.
        String sType = (String) choose("New Thing", Collections.list(kb.getThingTypeNames()).toArray());
        if (sType == null)
            return;
        thingForm = new ThingForm(kb.getThingTypeAsObject(sType), this, kb);
        // A form that reports an error is shown only as a message and never added.
        if (thingForm.isFormError())
        {
            JOptionPane.showMessageDialog(this, thingForm.getErrorMessage(), "New Thing", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The thing is added only on OK; addThing fires ADD_THING, which refreshes the list and
        // runs the ADDTHING triggers through added.
        if (JOptionPane.showConfirmDialog(this, thingForm.getView(), "New Thing", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
            kb.addThing(createThingFromForm(thingForm));
    }

    void showThingMenuActionPerformed()
    {
        ArrayList<Fact> isAFacts = new ArrayList<Fact>();
        for (int i = 0; i < kb.factsSize(); i++)
        {
            Fact f = kb.getFact(i);
            // Only THING facts with the built-in isA predicate are offered, matched by ID; each
            // one stands for one thing.
            if (f.type == Fact.FactType.THING && f.predicate.resourceID.equals(KnowledgeBase.BUILT_IN_UNIVERSAL_PREDICATE_IS_A.resourceID))
                isAFacts.add(f);
        }
        Fact isAFact = (Fact) choose("Show Thing", isAFacts.toArray());
        if (isAFact == null)
            return;
        // The shown form replaces thingForm, so focusLost now recomputes this thing's CALCULATED
        // fields.
        thingForm = new ThingForm(new Thing(isAFact, kb, true), this, kb);
        JOptionPane.showMessageDialog(this, thingForm.getView(), isAFact.subject.name, JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * A fact whose object is an Image opens an ImageFrame on that image file.
     */
    void factsListDoubleClicked(int idx)
    {
        // A negative index comes from a double click on an empty list.
        if (idx < 0)
            return;
        Fact f = (Fact) factsListModel.get(idx);
        // Only IMAGE objects react; their name is used as the image file path.
        if (f.object.type != FactObject.ValueType.IMAGE)
            return;
        BufferedImage img = null;
        try
        {
            img = ImageIO.read(new File(f.object.name));
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, e.toString());
        }
        if (img == null)
            appContext.console.writeToConsole("Cannot read the image file: " + f.object.name);
        else
            new ImageFrame(f.object.name, img, this);
        // The selection is cleared in the background once the image is handled, whether or not it
        // could be read.
        new ClearListSelectionInBackground(factsList).start();
    }

    public static void main(String[] args)
    {
        KbFrame frame = new KbFrame();
        frame.setVisible(true);
        // Only the first argument is used, as a knowledge base file to open.
        if (args.length > 0)
        {
            try
            {
                frame.openKB(new File(args[0]));
            }
            catch (Exception e)
            {
                frame.showError(e);
            }
        }
        // Runs after the optional open, so STARTUP triggers work on the opened base, or the empty
        // one if there was no argument or the open failed.
        new TriggerRunner(frame, Trigger.TriggerType.STARTUP, frame.kb, false).start();
    }
}
