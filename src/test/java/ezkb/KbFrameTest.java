/*
 * Tests open a KbFrame on knowledge bases that writeKb saves to a temporary folder, then check
 * what firing rules, running actions and commands, triggers, forms and image display do to the
 * frame's kb. Each test keeps its frame in the field so closeFrame can close the knowledge base
 * and dispose the window afterwards. Checks on triggers, periodic runners and a second frame
 * started through main poll or wait with timeouts, because that work happens off the test thread.
 * GreenMail provides a local SMTP server for the email alert test.
 */
package ezkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The main window as the program joins it (run under Xvfb).
 */
public class KbFrameTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    KbFrame frame;

    /**
     * Runs after every test. The settings file is deleted even when no frame exists, because the
     * email test writes it at the fixed KbFrame.SETTINGS_FILE path before it creates its frame.
     */
    @After
    public void closeFrame()
    {
        if (frame != null)
        {
            frame.cleanKbClose();
            frame.dispose();
        }
        new File(KbFrame.SETTINGS_FILE).delete();
    }

    /** A knowledge base with (Ann likes Bob) and (Bob likes Cid), written to a file. */
    File writeKb(KnowledgeBase kb) throws Exception
    {
        kb.addFact(TestKbs.fact("Ann", "likes", "Bob"));
        kb.addFact(TestKbs.fact("Bob", "likes", "Cid"));
        // nanoTime keeps the name apart from other files in the same temporary folder.
        File f = new File(tmp.getRoot(), "test" + System.nanoTime() + ".kb");
        kb.write(f);
        return f;
    }

    @Test
    public void openedRuleAddsTheFactsItsVariablesBind() throws Exception
    {
        KnowledgeBase kb = new KnowledgeBase();
        kb.rules.add(TestKbs.likesRule("likedBy", TestKbs.addAction("?y", "likedBy", "?x")));
        frame = new KbFrame();
        frame.openKB(writeKb(kb));

        // The likes rule binds ?x and ?y to each likes fact and adds the reversed likedBy fact, so
        // two likes facts give the two facts checked next.
        frame.fire(frame.kb.rules.get(0));

        assertTrue(TestKbs.hasFact(frame.kb, "Fact[Cid,likedBy,Bob]"));
        assertTrue(TestKbs.hasFact(frame.kb, "Fact[Bob,likedBy,Ann]"));
        assertTrue(frame.dirty);
        int iCount = frame.kb.factsSize();
        // Firing again binds the same two pairs, so the fact count must stay the same.
        frame.fire(frame.kb.rules.get(0));
        assertEquals("bound duplicates are not added", iCount, frame.kb.factsSize());
    }

    @Test
    public void emailAlertReachesTheSmtpServerOfTheSettings() throws Exception
    {
        // The port written into the settings below must be the one this GreenMail setup listens
        // on.
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
        try
        {
            // The user and password match EmailUser and EmailUserPassword in the settings, so the
            // frame's login to the server succeeds.
            greenMail.setUser("kb@localhost", "kb@localhost", "secret");
            FileWriter w = new FileWriter(KbFrame.SETTINGS_FILE);
            w.write("EmailAddress=me@localhost\nSmtpHost=localhost\nSmtpPort=" + ServerSetupTest.SMTP.getPort()
                    + "\nEmailUser=kb@localhost\nEmailUserPassword=secret\n");
            w.close();
            KnowledgeBase kb = new KnowledgeBase();
            // The alert's subject is Likes and its body template holds <?x> and <?y>, which the
            // assertions expect filled from the bound facts, so Ann must appear.
            kb.rules.add(TestKbs.likesRule("mail", new AlertRuleAction(AlertRuleAction.ALERT_TYPE_EMAIL, "Likes", "<?x> likes <?y>")));
            frame = new KbFrame();
            frame.openKB(writeKb(kb));

            frame.fire(frame.kb.rules.get(0));

            // Waits up to 5000 ms for at least one received message.
            assertTrue(greenMail.waitForIncomingEmail(5000, 1));
            MimeMessage m = greenMail.getReceivedMessages()[0];
            assertEquals("Likes", m.getSubject());
            assertEquals("me@localhost", m.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(m).contains("Ann"));

            // the alert binds its variables afresh each time the rule fires
            frame.kb.addFact(TestKbs.fact("Dan", "likes", "Eve"));
            frame.fire(frame.kb.rules.get(0));
            // At least two messages must arrive, and the second one must mention Dan from the
            // newly added fact.
            assertTrue(greenMail.waitForIncomingEmail(5000, 2));
            assertTrue(GreenMailUtil.getBody(greenMail.getReceivedMessages()[1]).contains("Dan"));
        }
        finally
        {
            greenMail.stop();
        }
    }

    /**
     * Runs a command action in the frame's appContext, so the command works on this frame and its
     * kb.
     */
    void command(String sCommand) throws Exception
    {
        KbCommandAction a = new KbCommandAction(sCommand);
        a.setContext(frame.appContext);
        a.execute();
    }

    @Test
    public void kbCommandsSaveCloseAndOpenThroughTheFrame() throws Exception
    {
        frame = new KbFrame();
        frame.openKB(writeKb(new KnowledgeBase()));
        frame.kb.addFact(TestKbs.fact("Dan", "likes", "Eve"));
        command(KbCommandAction.KEYWORD_COMMAND_SAVEKB);
        // Saving to the kb's own file clears the dirty flag set by the added fact.
        assertFalse(frame.dirty);
        File copy = new File(tmp.getRoot(), "copy.kb");
        // The path follows the keyword directly and is closed with a parenthesis.
        command(KbCommandAction.KEYWORD_COMMAND_SAVEKBAS + copy.getAbsolutePath() + ")");

        command(KbCommandAction.KEYWORD_COMMAND_CLOSEKB);
        assertTrue(frame.kb.isEmpty());
        command(KbCommandAction.KEYWORD_COMMAND_OPENKB + copy.getAbsolutePath() + ")");
        // Three facts: the two from writeKb plus Dan likes Eve, which were saved before the copy
        // was written.
        assertEquals(3, frame.kb.factsSize());
        assertEquals(copy, frame.kb.file);

        try
        {
            // A missing path must raise an exception naming the problem and leave the open kb as
            // it was, which the check after the catch confirms.
            command(KbCommandAction.KEYWORD_COMMAND_OPENKB + "/no/such/file.kb)");
            fail("a missing file must not open");
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage().contains("does not exist"));
        }
        assertEquals(3, frame.kb.factsSize());
    }

    /**
     * Returns the first displayable KbFrame that is not the test's own, so the frame started by
     * main can be found.
     */
    Frame findOtherKbFrame()
    {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
        {
            if (frames[i] instanceof KbFrame && frames[i] != frame && frames[i].isDisplayable())
                return frames[i];
        }
        return null;
    }

    @Test
    public void triggersRunAtStartupAtOpenAndOnAddedFacts() throws Exception
    {
        KnowledgeBase kb = new KnowledgeBase();
        Trigger startup = new Trigger(Trigger.KEYWORD_STARTUP);
        startup.addAction(TestKbs.addAction("program", "started", "yes"));
        Trigger open = new Trigger(Trigger.KEYWORD_KBOPEN);
        open.addAction(TestKbs.addAction("kb", "opened", "yes"));
        ezkb.Rule likedBy = TestKbs.likesRule("likedBy", TestKbs.addAction("?y", "likedBy", "?x"));
        Trigger added = new Trigger(Trigger.KEYWORD_ADDFACT);
        added.addRule(likedBy);
        kb.rules.add(likedBy);
        kb.actions.add(startup.actions.get(0));
        kb.actions.add(open.actions.get(0));
        kb.triggers.add(startup);
        kb.triggers.add(open);
        kb.triggers.add(added);
        File f = writeKb(kb);

        frame = new KbFrame();
        frame.openKB(f);
        // Opening with openKB runs the KBOPEN trigger but not the STARTUP one, which the next line
        // checks.
        assertTrue(TestKbs.waitForFact(frame, "Fact[kb,opened,yes]"));
        assertFalse(TestKbs.hasFact(frame.kb, "Fact[program,started,yes]"));

        // The added likes fact sets off the ADDFACT trigger, whose rule adds the reversed likedBy
        // fact.
        frame.kb.addFact(TestKbs.fact("Dan", "likes", "Eve"));
        assertTrue(TestKbs.waitForFact(frame, "Fact[Eve,likedBy,Dan]"));

        // main with the kb's path starts a second frame, which is polled for up to 50 rounds of
        // 100 ms.
        KbFrame.main(new String[] {f.getAbsolutePath()});
        KbFrame started = null;
        for (int i = 0; i < 50 && started == null; i++)
        {
            started = (KbFrame) findOtherKbFrame();
            Thread.sleep(100);
        }
        assertNotNull(started);
        try
        {
            frame.cleanKbClose();
            // frame now points at the started frame, so closeFrame works on it rather than on the
            // first frame, which is already closed.
            frame = started;
            // A frame started through main must run the STARTUP trigger, unlike the one opened
            // with openKB.
            assertTrue(TestKbs.waitForFact(started, "Fact[program,started,yes]"));
        }
        finally
        {
            started.cleanKbClose();
            started.dispose();
        }
    }

    @Test
    public void periodicTriggerOnTheLaunchListRunsEachPeriodAndStopsOnClose() throws Exception
    {
        KnowledgeBase kb = new KnowledgeBase();
        PeriodicTrigger periodic = new PeriodicTrigger(PeriodicTriggerRunner.PeriodUnits.SECONDS, 1);
        periodic.addAction(TestKbs.addAction("clock", "ticks", "once"));
        kb.actions.add(periodic.actions.get(0));
        kb.triggers.add(periodic);
        kb.addToLaunchList(periodic);
        frame = new KbFrame();
        frame.openKB(writeKb(kb));
        KnowledgeBase opened = frame.kb;
        // The runner is taken before closing so the test can wait on its thread after
        // cleanKbClose.
        PeriodicTriggerRunner runner = frame.periodicRunners.get(0);

        Thread.sleep(3500);
        // Subtracting the two facts from writeKb leaves one fact per run; with a one-second
        // period, 3.5 s gives about three runs, and the range 3 to 5 allows for timing slack.
        int iTicks = opened.factsSize() - 2;
        assertTrue("ran " + iTicks + " times in 3.5 s", iTicks >= 3 && iTicks <= 5);

        frame.cleanKbClose();
        // join waits up to 2 s for the runner thread to end after the kb is closed.
        runner.join(2000);
        assertFalse(runner.isAlive());
        assertTrue(frame.kb.isEmpty());
    }

    @Test
    public void fileInDirectoryTriggerRunsAndMovesItsFile() throws Exception
    {
        File inbox = tmp.newFolder("inbox");
        File done = tmp.newFolder("done");
        File arrived = new File(inbox, "order.txt");
        arrived.createNewFile();
        KnowledgeBase kb = new KnowledgeBase();
        // The trigger watches the arrived file's path and names done as the folder the file goes
        // to.
        FileInDirectoryTrigger t = new FileInDirectoryTrigger(Trigger.KEYWORD_FILEINDIR, arrived.getAbsolutePath(), done.getAbsolutePath());
        t.addAction(TestKbs.addAction("order", "arrived", "yes"));
        kb.actions.add(t.actions.get(0));
        kb.triggers.add(t);
        frame = new KbFrame();
        frame.openKB(writeKb(kb));

        // The first trigger is run directly on the test thread; afterwards the file must have left
        // inbox and be found in done.
        new TriggerRunner(frame, frame.kb.getTrigger(0), frame.kb, true).execute();

        assertTrue(TestKbs.hasFact(frame.kb, "Fact[order,arrived,yes]"));
        assertFalse(arrived.exists());
        assertTrue(new File(done, "order.txt").exists());
    }

    @Test
    public void recordedImportActionReplaysOnACsv() throws Exception
    {
        // Only the price header is quoted, so the replay must read both forms.
        File csv = TestKbs.newFile(tmp, "cars.csv", "model,\"price\"\nCivic,20\nGolf,30\n");
        ImportAction ia = new ImportAction();
        ia.setImportFileName(csv.getAbsolutePath());
        ia.setImportTypeName("Car");
        ia.setImportFileType(ImportWizardDialog.ImportFileTypeEnum.CSV);
        ia.setImportMappingActionType(ImportWizardDialog.ImportMappingActionEnum.NEW);
        ArrayList<String> mappings = new ArrayList<String>();
        // model is mapped to the thing identifier, so each Car is named by its model.
        mappings.add("model" + ImportWizardDialog.ARROW_TOKEN + ImportWizardDialog.FIELD_TOKEN + ImportWizardDialog.MAPPING_FIELD_THING_ID_LABEL);
        mappings.add("price" + ImportWizardDialog.ARROW_TOKEN + ImportWizardDialog.TYPE_TOKEN + "Integer");
        ia.setMappings(mappings);
        KnowledgeBase kb = new KnowledgeBase();
        kb.addAction(ia);
        frame = new KbFrame();
        frame.openKB(writeKb(kb));

        frame.runAction(frame.kb.actions.get(0));

        assertEquals(2, frame.kb.getThingsOfThingType("Car").size());
        FactObject price = frame.kb.getThingAttributesValue(frame.kb.getThing("Golf"), "price");
        assertEquals("30", price.name);
        assertEquals(FactObject.ValueType.INTEGER, price.type);

        // Replaying imports Civic again; the name is taken, so the new thing's name must start
        // with Civic_.
        frame.runAction(frame.kb.actions.get(0));
        assertTrue(frame.kb.getThingsOfThingType("Car").get(2).name.startsWith("Civic_"));
    }

    @Test
    public void newThingFromAFormWithACalculatedField() throws Exception
    {
        frame = new KbFrame();
        ThingType order = new ThingType("Order");
        order.addAttribute(new Attribute("price", FactObject.ValueType.INTEGER));
        order.addAttribute(new Attribute("qty", FactObject.ValueType.INTEGER));
        // The attribute's name is the formula itself, and CALCULATED makes the form work out its
        // value from price and qty.
        order.addAttribute(new Attribute("total=this.price*this.qty;", FactObject.ValueType.CALCULATED));
        frame.kb.addThingType(order);

        frame.thingForm = new ThingForm(frame.kb.getThingTypeAsObject("Order"), frame, frame.kb);
        ThingFormItems items = frame.thingForm.getThingFormItems();
        items.getThingNameTextField().setText("Order1");
        ((JTextField) items.get(0).getCharacteristicComponent()).setText("3");
        ((JTextField) items.get(1).getCharacteristicComponent()).setText("4");
        // focusLost with a null event makes the frame recalculate the form: 3 times 4 gives 12.
        frame.focusLost(null);
        assertEquals("12", items.get(2).getComponentValue());

        frame.kb.addThing(frame.createThingFromForm(frame.thingForm));

        Resource order1 = frame.kb.getThing("Order1");
        assertNotNull(order1);
        assertEquals("4", frame.kb.getThingAttributesValue(order1, "qty").name);
        assertEquals("12", frame.kb.getThingAttributesValue(order1, "total=this.price*this.qty;").name);
        // A form built from the stored thing must show the name and the qty value read back from
        // the kb.
        ThingForm shown = new ThingForm(new Thing(frame.kb.getFactsForSubject(order1).get(0), frame.kb, true), frame, frame.kb);
        assertEquals("Order1", shown.getThingFormItems().getThingName());
        assertEquals("4", shown.getThingFormItems().get(1).getComponentValue());
    }

    @Test
    public void imageFrameDrawsInsideItsBordersAndGivesUpOnABrokenImage() throws Exception
    {
        BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = red.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 40, 30);
        // Insets are 20 at the top and 4 on each other side, so the frame measures 4+40+4 = 48 by
        // 20+30+4 = 54; the image spans x 4 to 43 and y 20 to 49, so (2,10) in the border stays
        // black and (43,49) is its last red pixel.
        ImageFrame shown = new ImageFrame("red", red)
        {
            public Insets getInsets() { return new Insets(20, 4, 4, 4); }
        };
        BufferedImage screen = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_RGB);
        shown.paint(screen.getGraphics());
        shown.dispose();
        assertEquals(48, screen.getWidth());
        assertEquals(54, screen.getHeight());
        assertEquals(Color.BLACK.getRGB(), screen.getRGB(2, 10));
        assertEquals(Color.RED.getRGB(), screen.getRGB(43, 49));

        final Image broken = Toolkit.getDefaultToolkit().createImage(new byte[] {1, 2, 3});
        // The frame is built on a daemon thread so a hang cannot keep the JVM running; the test
        // requires that thread to end within 5 s.
        Thread t = new Thread() { public void run() { new ImageFrame("broken", broken).dispose(); } };
        t.setDaemon(true);
        t.start();
        t.join(5000);
        assertFalse(t.isAlive());
    }

    @Test
    public void doubleClickOnAnImageFactShowsTheImage() throws Exception
    {
        File png = tmp.newFile("pic.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        frame = new KbFrame();
        // The first image fact points to a file that does not exist, the second to the PNG written
        // above.
        frame.kb.addFact(new Fact(Fact.FactType.GENERAL, "missing", "shows", "/no/such.png", FactObject.ValueType.IMAGE));
        frame.kb.addFact(new Fact(Fact.FactType.GENERAL, "pic", "shows", png.getAbsolutePath(), FactObject.ValueType.IMAGE));
        // An empty invokeAndWait lets event-thread work queued by addFact finish before the list
        // is used.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });

        frame.factsList.setSelectedIndex(0);
        // Double-clicking the missing image must open no window, so only the real one is expected
        // below.
        frame.factsListDoubleClicked(0);
        frame.factsListDoubleClicked(1);

        ArrayList<ImageFrame> shown = new ArrayList<ImageFrame>();
        for (Window win : Window.getWindows())
        {
            if (win instanceof ImageFrame && win.isShowing())
                shown.add((ImageFrame) win);
        }
        assertEquals(1, shown.size());
        assertEquals(png.getAbsolutePath(), shown.get(0).getTitle());
        shown.get(0).dispose();
        // After the image window closes, the list selection must be cleared; the sleep gives the
        // event thread time to do so.
        Thread.sleep(300);
        assertTrue(frame.factsList.isSelectionEmpty());
    }
}
