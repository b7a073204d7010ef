/*
 * Unit tests for library-backed helpers and for parts that run without a full knowledge base. They
 * cover WordNet noun lookup, quote-aware tokenizing in StringUtils, string breaking and property
 * mapping in EzUtils, XMLUtil's printed document info, and a VizKB layout saved to XML and read
 * back. They also cover a graph node's HTML label, the ColorGenerator sequence, the about dialog's
 * logo and binding a rule condition to a fact. Each test stands alone, taking shared fixtures from
 * TestKbs and, where it writes files, a fresh temporary folder.
 */
package ezkb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

import com.wellerix.util.StringUtils;
import com.wellerix.util.XMLUtil;

/**
 * The library parts that the build brings in, and the parts that work on their own.
 */
public class LibraryPartsTest
{
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the saved layout
     * file never outlives its test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wordnetDefinitionsOfANoun() throws Exception
    {
        WordnetDictionary dict = new WordnetDictionary();
        Properties props = new Properties();
        // The test depends on a WordNet database existing in this system folder on the machine
        // running it.
        props.setProperty("DictionaryDirectory", "/usr/share/wordnet");
        dict.initialize(props);
        ArrayList<Definition> defs = dict.getDefinitions(null, "dog");

        assertTrue(dict.isInitialized());
        boolean canis = false;
        for (int i = 0; i < defs.size(); i++)
        {
            // Every definition must be free of double quotes, and at least one sense of "dog" must
            // mention Canis.
            assertTrue(defs.get(i).getDefinition().indexOf('"') < 0);
            canis |= defs.get(i).getDefinition().contains("Canis");
        }
        assertTrue(canis);

        try
        {
            // An empty Properties has no DictionaryDirectory, so initialize must throw
            // WordnetDictionaryException; reaching fail means it did not.
            new WordnetDictionary().initialize(new Properties());
            fail("the dictionary folder must be set");
        }
        catch (WordnetDictionaryException e)
        {
        }
    }

    @Test
    public void tokenizersKeepQuotedSections() throws Exception
    {
        // The quoted "city, state" stays one token with its quotes, and the single quote in
        // o'brien does not open a quoted section.
        String[] toks = StringUtils.tokenizePreserveDoubleQuotes("name,\"city, state\",o'brien", ",");
        assertArrayEquals(new String[] {"name", "\"city, state\"", "o'brien"}, toks);

        String[] header = {"name", "note", "city"};
        BufferedReader br = new BufferedReader(new StringReader("second line\",Paris\n"));
        // The line ends inside an open quote, so the tokenizer reads the next line from br and
        // joins the two with no separator: "first, line" plus "second line" gives "first,
        // linesecond line", and Paris then fills the city column.
        String[] vals = StringUtils.tokenizeToHeader(header, "Anna,\"first, line", br, ",", true, "-");
        assertArrayEquals(new String[] {"Anna", "first, linesecond line", "Paris"}, vals);
        // The empty middle field takes the fill value "-", and no continuation line is needed, so
        // the reader can be null.
        assertArrayEquals(new String[] {"5", "-", "Paris"}, StringUtils.tokenizeToHeader(header, "5,,Paris", null, ",", true, "-"));
        br = new BufferedReader(new StringReader("end of note\",9"));
        // The same join works with an empty fill value: "start of" plus "end of note" becomes
        // "start ofend of note", and 9 fills qty.
        vals = StringUtils.tokenizeToHeader(new String[] {"id", "note", "qty"}, "7,\"start of", br, ",", true, "");
        assertArrayEquals(new String[] {"7", "start ofend of note", "9"}, vals);
        // a short line fills the missing columns, and a quoted last value loses its quotes
        assertArrayEquals(new String[] {"7", "Anna", "-"}, StringUtils.tokenizeToHeader(header, "7,Anna", null, ",", true, "-"));
        assertArrayEquals(new String[] {"7", "Anna", "-"}, StringUtils.tokenizeToHeader(header, "7,\"Anna\"", null, ",", true, "-"));
    }

    @Test
    public void fieldAndTokenSearches()
    {
        // Fields count from 1, so field 3 of "a,b,c" is "c", and asking for field 4 past the end
        // gives null.
        assertEquals("c", StringUtils.extractNthField(3, "a,b,c", ","));
        assertNull(StringUtils.extractNthField(4, "a,b,c", ","));
        // Only the last flag differs between these two calls, and only with it true is "york"
        // found, in element 1 ("New York"); otherwise the result is -1.
        assertEquals(1, StringUtils.containsToken(new String[] {"x", "New York"}, "york", false, true));
        assertEquals(-1, StringUtils.containsToken(new String[] {"x", "New York"}, "york", false, false));
    }

    @Test
    public void longWordsBreakOnceAndMappingsLookOnlyAtSourceKeys()
    {
        // The 34-letter word is longer than the limit of 10 but is not split; the marker is
        // inserted once after it, before " end".
        assertEquals("Supercalifragilisticexpialidocious<br> end", EzUtils.breakUpString("Supercalifragilisticexpialidocious end", "<br>", 10));
        Properties props = new Properties();
        props.setProperty("src-2", "a");
        props.setProperty("tgt-2", "b");
        // "a" is the value of src-2, so the lookup returns the value of tgt-2, which has the same
        // suffix: "b".
        assertEquals("b", EzUtils.getPropertyMapping("src-", "tgt-", "a", props));
        // "b" appears only under a target key, and only source keys are searched, so the mapping
        // is absent.
        assertNull(EzUtils.getPropertyMapping("src-", "tgt-", "b", props));
        assertFalse(EzUtils.hasPropertyMapping("src-", "tgt-", "b", props));
    }

    @Test
    public void xmlInfoShowsEntityTextAndADocumentWithoutDoctype() throws Exception
    {
        // The internal DTD declares an entity whose text holds markup, and the kb element refers
        // to it.
        String sXml = "<?xml version='1.0'?><!DOCTYPE kb [<!ENTITY co \"Acme <b>Inc</b>\">]><kb>&co;</kb>";
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // displayDocumentInfo writes to System.out, so the output goes to a buffer meanwhile, and
        // the finally block restores the real stream even if parsing throws.
        System.setOut(new PrintStream(out, true));
        try
        {
            XMLUtil.displayDocumentInfo(db.parse(new InputSource(new StringReader(sXml))));
            XMLUtil.displayDocumentInfo(db.parse(new InputSource(new StringReader("<kb/>"))));
        }
        finally
        {
            System.setOut(stdout);
        }
        // Across the two documents, the printed text must show child(1) and no DOCTYPE, with no
        // exception! message.
        assertTrue(out.toString().contains("child(1)"));
        assertTrue(out.toString().contains("no DOCTYPE"));
        assertFalse(out.toString().contains("exception!"));
    }

    @Test
    public void vizKbLayoutSavedAndReadBack() throws Exception
    {
        VizKB viz = new VizKB();
        Hashtable<String, Rectangle2D> things = new Hashtable<String, Rectangle2D>();
        things.put("Civic", new Rectangle2D.Double(1, 2, 30, 40));
        Hashtable<String, Rectangle2D> types = new Hashtable<String, Rectangle2D>();
        types.put("Car", new Rectangle2D.Double(5, 6, 70, 80));
        viz.setThingGraphBoundsHash(things);
        viz.setThingTypesGraphBoundsHash(types);
        File f = new File(tmp.getRoot(), "cars.vkb");
        viz.saveToXml(f.getAbsolutePath());

        // The second file is the layout just saved; both bounds tables must come back with equal
        // rectangles.
        VizKB read = new VizKB(new File("cars.kb"), f, "Cars", "1.0");
        assertEquals(new Rectangle2D.Double(1, 2, 30, 40), read.getThingGraphBoundsHash().get("Civic"));
        assertEquals(new Rectangle2D.Double(5, 6, 70, 80), read.getThingTypesGraphBoundsHash().get("Car"));
    }

    @Test
    public void graphItemShowsAThingsAttributes()
    {
        KnowledgeBase kb = new KnowledgeBase();
        TestKbs.addCars(kb);
        Thing golf = new Thing(kb.getFactsForSubject(kb.getThing("Golf")).get(0), kb, true);
        GraphItemWrapper item = new GraphItemWrapper("Golf", GraphItemWrapper.Type.NODE, true);
        item.setThingRef(golf);

        // The label is HTML: an underlined name with its type, then the attributes in order, model
        // before price.
        assertEquals("<html><center><u>Golf (Type:Car)</u></center><ul><li> model - Golf</li><li> price - 30</li></ul></html>", item.getDisplayName());
    }

    @Test
    public void colorGeneratorFirstAndSeventhColours()
    {
        ColorGenerator cg = new ColorGenerator();
        // The first colour is pure red; after five more calls, the seventh is dark red (128, 0,
        // 0).
        assertEquals(new Color(255, 0, 0), cg.nextColor());
        for (int i = 0; i < 5; i++)
            cg.nextColor();
        assertEquals(new Color(128, 0, 0), cg.nextColor());
    }

    /**
     * Depth-first search in component order for the first button that has an icon; returns null
     * when none exists.
     */
    static JButton findIconButton(Container c)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JButton && ((JButton) child).getIcon() != null)
                return (JButton) child;
            if (child instanceof Container && findIconButton((Container) child) != null)
                return findIconButton((Container) child);
        }
        return null;
    }

    @Test
    public void aboutDialogOpensWithItsLogo() throws Exception
    {
        final AboutThisApplicationDialog dialog = new AboutThisApplicationDialog(null, true);
        // The dialog is shown from the event thread with invokeLater, so this thread stays free to
        // poll.
        SwingUtilities.invokeLater(new Runnable() { public void run() { dialog.setVisible(true); } });
        // Polls at most 50 times at 100 ms, about five seconds, before the assertions run.
        for (int i = 0; i < 50 && !dialog.isShowing(); i++)
            Thread.sleep(100);
        try
        {
            assertTrue(dialog.isShowing());
            // The logo icon must be 197 pixels wide.
            assertEquals(197, findIconButton(dialog.getContentPane()).getIcon().getIconWidth());
        }
        finally
        {
            // Disposing on the event thread and waiting for it, inside finally, closes the dialog
            // even when an assertion fails.
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { dialog.dispose(); } });
        }
    }

    @Test
    public void bindingLeavesTheCopiedTripleUnchanged()
    {
        // The first condition of likesRule is the triple (?x likes ?y).
        RuleConditionTriple triple = (RuleConditionTriple) TestKbs.likesRule("r", null).conditions.get(0);
        BoundRuleConditionTriple bound = new BoundRuleConditionTriple(triple, TestKbs.fact("Ann", "likes", "Bob"));

        // The bound copy carries Ann and Bob as variable values, while the original triple keeps
        // its Subject named ?x and its object named ?y.
        assertEquals("Ann", ((Variable) ((RuleCondition) bound.lhs).rhs).getVariableValue());
        assertEquals("Bob", ((Variable) ((RuleCondition) bound.rhs).rhs).getVariableValue());
        assertTrue(((RuleCondition) triple.lhs).rhs instanceof Subject);
        assertEquals("?x", ((RuleCondition) triple.lhs).rhs.name);
        assertEquals("?y", ((RuleCondition) triple.rhs).rhs.name);
    }
}
