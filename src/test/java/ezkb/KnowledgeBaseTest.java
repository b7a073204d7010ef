/*
 * Tests KnowledgeBase without a window: writing and reading a file, the clear commands, naming of
 * things, expressions over things, rule conditions, code lists on forms and listener events.
 * Fixtures come from TestKbs, and context builds the ApplicationRuleContext of type ALL with a
 * SystemConsole that reading and rules use. File tests work in a JUnit temporary folder, and one
 * edits the written XML to check that reading refuses an unknown condition type.
 */
package ezkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KnowledgeBaseTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Type ALL with a console on System output, as reading a file and running a rule both need.
     */
    ApplicationRuleContext context()
    {
        ApplicationRuleContext ctx = new ApplicationRuleContext();
        ctx.setContextType(ActionContext.ContextType.ALL);
        ctx.setConsole(new SystemConsole());
        return ctx;
    }

    @Test
    public void roundTripKeepsFactsTypesThingsReferencesRulesAndLaunchList() throws Exception
    {
        KnowledgeBase kb = new KnowledgeBase();
        kb.title = "Cars";
        kb.addFact(TestKbs.fact("Ann", "likes", "Bob"));
        TestKbs.addCars(kb);
        ezkb.Rule r1 = TestKbs.likesRule("r1", TestKbs.addAction("?y", "likedBy", "?x"));
        // r2 fires r1 through a FireAction, so reading must restore the link to the very Rule
        // object read for r1.
        ezkb.Rule r2 = TestKbs.likesRule("r2", new FireAction(r1));
        kb.rules.add(r1);
        kb.rules.add(r2);
        ImportAction ia = new ImportAction();
        ia.setImportFileName("cars.csv");
        ia.setImportTypeName("Car");
        ia.setImportFileType(ImportWizardDialog.ImportFileTypeEnum.CSV);
        ia.setImportMappingActionType(ImportWizardDialog.ImportMappingActionEnum.NEW);
        kb.addAction(ia);
        Trigger t = new Trigger(Trigger.KEYWORD_KBOPEN);
        t.addRule(r2);
        t.addAction(ia);
        kb.triggers.add(t);
        kb.addToLaunchList(t);
        File f = tmp.newFile("cars.kb");
        kb.write(f);

        KnowledgeBase read = new KnowledgeBase();
        ApplicationRuleContext ctx = context();
        read.read(f, ctx);

        // Reading stores the knowledge base itself in the context as its kb.
        assertSame(read, ctx.kb);
        assertEquals("Cars", read.title);
        assertEquals(kb.factsSize(), read.factsSize());
        for (int i = 0; i < kb.factsSize(); i++)
        {
            Fact fact = read.getFact(i);
            // Facts must come back in the same order, with the same text, resourceID and type, and
            // none may carry BAD_REFERENCE_KEYWORD.
            assertEquals(kb.getFact(i).toString(), fact.toString());
            assertEquals(kb.getFact(i).resourceID, fact.resourceID);
            assertEquals(kb.getFact(i).type, fact.type);
            assertFalse(fact.toString().contains(Fact.BAD_REFERENCE_KEYWORD));
        }
        ArrayList<Attribute> atts = read.getThingTypeCharacteristics("Car");
        assertEquals(2, atts.size());
        assertEquals(FactObject.ValueType.INTEGER, atts.get(1).type);
        ArrayList<Resource> cars = read.getThingsOfThingType("Car");
        assertEquals("Civic", cars.get(0).name);
        assertEquals("Golf", cars.get(1).name);
        FactObject price = read.getThingAttributesValue(read.getThing("Golf"), "price");
        assertEquals("30", price.name);
        assertEquals(FactObject.ValueType.INTEGER, price.type);
        Thing golf = new Thing(read.getFactsForSubject(read.getThing("Golf")).get(0), read, true);
        assertEquals("30", golf.getAttributeValue("price").name);

        assertEquals(r1.resourceID, read.rules.get(0).resourceID);
        // assertSame checks that references read back point to the same objects held in the rules,
        // actions and triggers lists.
        assertSame(read.rules.get(0), ((FireAction) read.rules.get(1).actions.get(0)).rule);
        assertEquals("Car", ((ImportAction) read.actions.get(0)).importTypeName);
        Trigger readTrigger = read.getTrigger(0);
        assertEquals(Trigger.TriggerType.KBOPEN, readTrigger.type);
        assertSame(read.rules.get(1), readTrigger.rules.get(0));
        assertSame(read.actions.get(0), readTrigger.actions.get(0));
        assertTrue(read.launchListContains(readTrigger));
    }

    @Test
    public void clearCommandsRemoveFactsThenThings() throws Exception
    {
        KnowledgeBase kb = new KnowledgeBase();
        kb.addFact(TestKbs.fact("Ann", "likes", "Bob"));
        TestKbs.addCars(kb);
        ActionContext ctx = new ActionContext(ActionContext.ContextType.ALL);
        ctx.kb = kb;

        KbCommandAction clearFacts = new KbCommandAction(KbCommandAction.KEYWORD_COMMAND_CLEARFACTS);
        clearFacts.setContext(ctx);
        // CLEARFACTS removes the general fact but must leave the things in place.
        clearFacts.execute();
        assertFalse(TestKbs.hasFact(kb, "Fact[Ann,likes,Bob]"));
        assertTrue(kb.hasThing("Civic"));

        KbCommandAction clearThings = new KbCommandAction(KbCommandAction.KEYWORD_COMMAND_CLEARTHINGS);
        clearThings.setContext(ctx);
        clearThings.execute();
        assertFalse(kb.hasThing("Civic"));
        // After CLEARTHINGS the Car type remains, and asking for its things gives null rather than
        // an empty list.
        assertNull(kb.getThingsOfThingType("Car"));
        assertTrue(kb.hasThingType("Car"));
    }

    @Test
    public void thingAddedTwiceUnderOneNameGetsTwoSubjects()
    {
        KnowledgeBase kb = new KnowledgeBase();
        TestKbs.addCars(kb);
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("model");
        // ids names model as the identifier field, so this thing is named Civic, a name already
        // taken; the kb must give it a Civic_ name and a new resourceID.
        kb.addThing(new Thing(kb.getThingTypeAsObject("Car"), new String[] {"Civic", "25"}, ids));

        ArrayList<Resource> cars = kb.getThingsOfThingType("Car");
        assertEquals(3, cars.size());
        assertTrue(cars.get(2).name.startsWith("Civic_"));
        assertNotEquals(cars.get(0).resourceID, cars.get(2).resourceID);
        assertEquals("25", kb.getThingAttributesValue(cars.get(2), "price").name);
    }

    @Test
    public void thingsFromUnknownIdentifiersOrWithoutValuesOrFieldMappings()
    {
        KnowledgeBase kb = new KnowledgeBase();
        TestKbs.addCars(kb);
        ThingType car = kb.getThingTypeAsObject("Car");
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("vin");
        ids.add("model");
        String[] fields = {"model", "price"};
        String[] values = {"Polo", "15"};

        // The identifier list starts with vin, which Car does not have, so the name falls back to
        // one starting with Car_, with or without field mappings.
        assertTrue(new Thing(car, values, ids).getThingSubject().name.startsWith("Car_"));
        assertTrue(new Thing(car, fields, values, ids, new String[] {"model-->Field:Car.model"}).getThingSubject().name.startsWith("Car_"));
        Thing typedOnly = new Thing(car, fields, values, null, new String[] {"price-->Type:Integer"});
        // With no identifiers and only a type mapping for price, the price value is expected to be
        // a dash.
        assertEquals("-", typedOnly.getAttributeValue("price").name);
        // An empty value array gives no subject at all.
        assertNull(new Thing(car, new String[0], ids).getThingSubject());
        Attribute price = car.attributes.get(1);
        // Copying an attribute with new Attribute(price, false) must give it a new resourceID.
        assertNotEquals(price.resourceID, new Attribute(price, false).resourceID);
    }

    @Test
    public void sumAndAverageOverThingsValues()
    {
        KnowledgeBase kb = new KnowledgeBase();
        TestKbs.addCars(kb);
        ExpressionContext ec = new ExpressionContext(ExpressionContext.ContextType.KBONLY);
        ec.kb = kb;

        // Civic costs 20 and Golf 30, so the sum is 50.0 and the average 25.0, both written as
        // doubles.
        assertEquals("50.0", Expression.parse(ec, "SUM(Car.price)").evaluate().name);
        assertEquals("25.0", Expression.parse(ec, "AVG(Car.price)").evaluate().name);
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("model");
        // 16777217 is 2 to the 24th plus one, which a float cannot hold exactly; the sum
        // 16777267.0 shows the values are added as doubles.
        kb.addThing(new Thing(kb.getThingTypeAsObject("Car"), new String[] {"Bus", "16777217"}, ids));
        assertEquals("1.6777267E7", Expression.parse(ec, "SUM(Car.price)").evaluate().name);
        assertEquals(Double.toString(16777267.0 / 3), Expression.parse(ec, "AVG(Car.price)").evaluate().name);
        Expression unknown = Expression.parse(ec, "SUM(Car.weight)");
        // An unknown characteristic, weight, gives null and sets the expression's error flag.
        assertNull(unknown.evaluate());
        assertTrue(unknown.error);
    }

    @Test
    public void operatorFormulasOverAThingsValues()
    {
        ThingType order = new ThingType("Order");
        order.addAttribute(new Attribute("qty", FactObject.ValueType.INTEGER));
        order.addAttribute(new Attribute("due", FactObject.ValueType.DATE));
        ExpressionContext ec = new ExpressionContext(ExpressionContext.ContextType.THING);
        ec.kb = new KnowledgeBase();
        // The thing gets qty 4 and today's date in MM/dd/yyyy, with no identifier list.
        ec.thing = new Thing(order, new String[] {"4", new SimpleDateFormat("MM/dd/yyyy").format(new Date())}, null);

        assertEquals("12", Expression.parse(ec, "this.qty*3").evaluate().name);
        // Leading minus: -5 plus 3 gives -2.
        assertEquals("-2", Expression.parse(ec, "-5+3").evaluate().name);
        // A decimal operand turns the result into a double: 4 times 2.5 prints as 10.0.
        assertEquals("10.0", Expression.parse(ec, "this.qty*2.5;").evaluate().name);
        // 100000 squared is ten billion, past the int range, and must print in full.
        assertEquals("10000000000", Expression.parse(ec, "100000*100000;").evaluate().name);
        // A due date of today minus $now gives 0.
        assertEquals("0", Expression.parse(ec, "this.due-$now;").evaluate().name);
    }

    @Test
    public void everyConditionOfARuleFiltersTheFactsItsActionsGet() throws Exception
    {
        KnowledgeBase kb = new KnowledgeBase();
        kb.addFact(TestKbs.fact("Ann", "likes", "Bob"));
        kb.addFact(TestKbs.fact("Bob", "likes", "Cid"));
        ApplicationRuleContext ctx = context();
        ctx.kb = kb;
        ezkb.Rule ann = TestKbs.likesRule("ann", TestKbs.addAction("?y", "likedBy", "?x"));
        // The added condition keeps only facts whose subject is Ann, so Bob likes Cid gives no new
        // fact.
        ann.conditions.add(new RuleCondition("Subject", "EQ", new Subject("Ann")));
        ann.setContext(ctx);
        ann.execute();
        assertTrue(TestKbs.hasFact(kb, "Fact[Bob,likedBy,Ann]"));
        assertFalse(TestKbs.hasFact(kb, "Fact[Cid,likedBy,Bob]"));

        // a group of a triple and an expression on the triple's facts
        RuleConditionGroup group = new RuleConditionGroup(2, RuleConditionGroup.LOGICAL_OPERATOR_AND);
        // The condition of a likes rule built with no action serves as the triple on the group's
        // left side.
        group.setLHS(TestKbs.likesRule("x", null).conditions.get(0));
        group.setRHS(new RuleCondition("Object", "EQ", new FactObject("Cid")));
        ezkb.Rule cid = new ezkb.Rule(ctx, "cid");
        cid.conditions.add(group);
        cid.actions.add(TestKbs.addAction("?y", "likedBy", "?x"));
        cid.execute();
        // Only the fact whose object is Cid passes both sides of the AND, giving Cid likedBy Bob.
        assertTrue(TestKbs.hasFact(kb, "Fact[Cid,likedBy,Bob]"));

        // a condition of an unknown type rejects the rule when the file is read
        kb.rules.add(ann);
        File f = tmp.newFile("bad.kb");
        kb.write(f);
        String sXml = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        int i = sXml.lastIndexOf("\"expression\"");
        // The last quoted "expression" is replaced by "phrase"; 12 is the length of the quoted
        // word, so the text after it follows unchanged.
        Files.write(f.toPath(), (sXml.substring(0, i) + "\"phrase\"" + sXml.substring(i + 12)).getBytes("UTF-8"));
        try
        {
            new KnowledgeBase().read(f, context());
            fail("an unknown condition type must not be read");
        }
        catch (Exception e)
        {
            // The error message must name the unknown type.
            assertTrue(e.getMessage().contains("phrase"));
        }
    }

    @Test
    public void codeFieldOfThingFormListsTheCharacteristicsCodes()
    {
        KnowledgeBase kb = new KnowledgeBase();
        // Two CODE facts on color give Red and Blue, and a general fact on color is added beside
        // them.
        kb.addFact(new Fact(Fact.FactType.GENERAL, "color", "code", "Red", FactObject.ValueType.CODE));
        kb.addFact(new Fact(Fact.FactType.GENERAL, "color", "code", "Blue", FactObject.ValueType.CODE));
        kb.addFact(TestKbs.fact("color", "means", "hue"));
        ThingType paint = new ThingType("Paint");
        paint.addAttribute(new Attribute("color", FactObject.ValueType.CODE));
        paint.addAttribute(new Attribute("owner", FactObject.ValueType.THING));
        kb.addThingType(paint);

        ThingForm form = new ThingForm(kb.getThingTypeAsObject("Paint"), null, kb);
        JComboBox combo = (JComboBox) form.getThingFormItems().get(0).getCharacteristicComponent();
        // The combo lists only the two codes, in the order added, and leaves out the general fact.
        assertEquals(2, combo.getItemCount());
        assertEquals("Red", combo.getItemAt(0));
        assertEquals("Blue", combo.getItemAt(1));
        // A characteristic with no code facts gives null, not an empty list.
        assertNull(kb.getMappedCodeList("size"));
    }

    @Test
    public void listenersAreToldOfEachAddAndNotOfARead() throws Exception
    {
        final ArrayList<String> events = new ArrayList<String>();
        KbListener listener = new KbListener()
        {
            public void addedFact(KbEvent e) { events.add("fact:" + e.eventParam); }
            public void addedThingType(KbEvent e) { events.add("type:" + ((ThingType) e.eventParam).name); }
            public void addedThing(KbEvent e) { events.add("thing:" + ((Thing) e.eventParam).getThingSubject().name); }
        };
        KnowledgeBase kb = new KnowledgeBase();
        kb.addKbListener(listener);
        kb.addFact(TestKbs.fact("Ann", "likes", "Bob"));
        TestKbs.addCars(kb);
        // Events arrive in order: the fact, then the Car type, then each of its two things.
        assertEquals("[fact:Fact[Ann,likes,Bob], type:Car, thing:Civic, thing:Golf]", events.toString());

        File f = tmp.newFile("events.kb");
        kb.write(f);
        events.clear();
        KnowledgeBase read = new KnowledgeBase();
        read.addKbListener(listener);
        read.read(f, context());
        // Reading a file into a knowledge base must not notify its listeners.
        assertTrue(events.isEmpty());
    }
}
