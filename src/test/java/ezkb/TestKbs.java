package ezkb;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.rules.TemporaryFolder;

/**
 * Builds the knowledge base parts that the tests share.
 */
class TestKbs
{
    /** A rule matching (?x likes ?y) that runs the action. */
    static Rule likesRule(String sName, KbAction action)
    {
        Rule r = new Rule(null, sName);
        RuleConditionTriple t = new RuleConditionTriple(1, RuleConditionGroup.LOGICAL_OPERATOR_TRIPLE);
        t.setSubject(new RuleCondition("Subject", "EQ", new Subject("?x")));
        t.setPredicate(new RuleCondition("Predicate", "EQ", new Predicate("likes")));
        t.setObject(new RuleCondition("Object", "EQ", new FactObject("?y")));
        r.conditions.add(t);
        r.actions.add(action);
        return r;
    }

    /** A new file of the folder holding the text, e.g. a CSV to import. */
    static File newFile(TemporaryFolder tmp, String sName, String sText) throws IOException
    {
        File f = tmp.newFile(sName);
        FileWriter w = new FileWriter(f);
        w.write(sText);
        w.close();
        return f;
    }

    static Fact fact(String s, String p, String o)
    {
        return new Fact(Fact.FactType.GENERAL, s, p, o, FactObject.ValueType.STRING);
    }

    static AddFactRuleAction addAction(String s, String p, String o)
    {
        return new AddFactRuleAction(fact(s, p, o));
    }

    /** Type Car (model, price) with the things Civic (20) and Golf (30), named by model. */
    static void addCars(KnowledgeBase kb)
    {
        ThingType car = new ThingType("Car");
        car.addAttribute(new Attribute("model", FactObject.ValueType.STRING));
        car.addAttribute(new Attribute("price", FactObject.ValueType.INTEGER));
        kb.addThingType(car);
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("model");
        kb.addThing(new Thing(car, new String[] {"Civic", "20"}, ids));
        kb.addThing(new Thing(car, new String[] {"Golf", "30"}, ids));
    }

    static boolean hasFact(KnowledgeBase kb, String sFact)
    {
        for (int i = 0; i < kb.factsSize(); i++)
        {
            if (kb.getFact(i).toString().equals(sFact))
                return true;
        }
        return false;
    }

    /** Waits up to five seconds for the fact to appear. */
    static boolean waitForFact(KbFrame frame, String sFact) throws InterruptedException
    {
        for (int i = 0; i < 50; i++)
        {
            if (hasFact(frame.kb, sFact))
                return true;
            Thread.sleep(100);
        }
        return false;
    }
}
