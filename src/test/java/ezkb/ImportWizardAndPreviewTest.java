/*
 * Tests drive ImportWizardDialog in two ways: by setting the fields its earlier steps would fill
 * and calling the private import handler through reflection, or by clicking its buttons and
 * reaching private widgets by field name through part. Each import test reads a CSV from a JUnit
 * temporary folder into a KnowledgeBase, then checks the things, facts and value types that
 * resulted. The preview test calls the main method of two dialogs, polls the open windows until
 * each one shows, and disposes it on the event thread.
 */
package ezkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.wellerix.util.StringUtils;

/**
 * The import wizard into an existing type and into an empty knowledge base, and the standalone
 * previews (run under Xvfb).
 */
public class ImportWizardAndPreviewTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void importIntoAnExistingTypeGivesEachCharacteristicOnceAndNamesByIdentifier() throws Exception
    {
        // One record, Foo, whose three columns are mapped below onto the Car identifier and its
        // two characteristics.
        File csv = TestKbs.newFile(tmp, "more.csv", "name,model,price\nFoo,Accord,25\n");
        KnowledgeBase kb = new KnowledgeBase();
        TestKbs.addCars(kb);
        ImportWizardDialog dialog = new ImportWizardDialog(null, false, kb);
        // The state that the wizard's first two steps and the mapping step leave
        dialog.importFile = csv;
        dialog.importFileName = csv.getAbsolutePath();
        dialog.headerToks = StringUtils.tokenizePreserveDoubleQuotes("name,model,price", ",");
        dialog.numRecords = 1;
        dialog.importMappingActionType = ImportWizardDialog.ImportMappingActionEnum.EXISTING;
        dialog.sExistingTypeName = "Car";
        dialog.mappingModel.addElement("name-->Field:Car.Identifier");
        dialog.mappingModel.addElement("model-->Field:Car.model");
        dialog.mappingModel.addElement("price-->Field:Car.price");

        // The handler is private, so reflection reaches it; it is called directly, without a real
        // button event.
        Method importButton = ImportWizardDialog.class.getDeclaredMethod("importButtonActionPerformed", ActionEvent.class);
        importButton.setAccessible(true);
        // The cast to Object passes null as the single argument rather than as a null varargs
        // array.
        importButton.invoke(dialog, (Object) null);
        dialog.dispose();

        assertTrue(dialog.changedKB());
        Resource foo = kb.getThing("Foo");
        assertNotNull(foo);
        // Exactly three facts are expected for Foo, so no mapped column may be stored twice.
        assertEquals(3, kb.getFactsForSubject(foo).size());
        assertEquals("25", kb.getThingAttributesValue(foo, "price").name);
        // TestKbs.addCars supplies Civic and Golf, so Foo must be the third Car.
        assertEquals(3, kb.getThingsOfThingType("Car").size());
    }

    /**
     * Reads a private field of the dialog by name so a test can reach its widgets; a misspelt name
     * throws NoSuchFieldException.
     */
    Object part(ImportWizardDialog dialog, String sName) throws Exception
    {
        Field f = ImportWizardDialog.class.getDeclaredField(sName);
        f.setAccessible(true);
        return f.get(dialog);
    }

    @Test
    public void importIntoAnEmptyKbWithQuotedFieldNamesMakesANewType() throws Exception
    {
        // Both header names are in double quotes; the assertions expect them stripped, since the
        // first characteristic must be named model.
        File csv = TestKbs.newFile(tmp, "quoted.csv", "\"model\",\"price\"\nCivic,20\nGolf,30\n");
        KnowledgeBase kb = new KnowledgeBase();
        ImportWizardDialog dialog = new ImportWizardDialog(null, false, kb);
        ((JRadioButton) part(dialog, "MapExistingTypesRadioButton")).setSelected(true);
        JButton next = (JButton) part(dialog, "importNextButton");
        // The first click moves past the step holding the radio button; the file name is then set
        // directly in place of browsing.
        next.doClick();
        dialog.importFileName = csv.getAbsolutePath();
        next.setEnabled(true); // as Browse does
        next.doClick();
        ((JTextField) part(dialog, "importTypeTextField")).setText("Car");
        // Only price gets a mapping, a type mapping to Integer; model has none, yet it must still
        // become the first characteristic of the new type.
        dialog.mappingModel.addElement("price" + ImportWizardDialog.ARROW_TOKEN + ImportWizardDialog.TYPE_TOKEN + "Integer");
        ((JButton) part(dialog, "importButton")).doClick();
        dialog.dispose();

        assertTrue(kb.hasThingType("Car"));
        assertEquals("model", kb.getThingTypeCharacteristics("Car").get(0).name);
        ArrayList<Resource> cars = kb.getThingsOfThingType("Car");
        assertEquals(2, cars.size());
        // The second thing is Golf, from the second record, so its price is 30 and typed INTEGER.
        FactObject price = kb.getThingAttributesValue(cars.get(1), "price");
        assertEquals("30", price.name);
        assertEquals(FactObject.ValueType.INTEGER, price.type);
    }

    /**
     * Polls every 100 ms for up to 50 rounds, about five seconds, for a showing window of the
     * given class, and returns null on timeout so the caller's assertNotNull fails with the
     * dialog's name.
     */
    Window waitForShowing(Class<?> windowClass) throws InterruptedException
    {
        for (int i = 0; i < 50; i++)
        {
            for (Window win : Window.getWindows())
            {
                if (windowClass.isInstance(win) && win.isShowing())
                    return win;
            }
            Thread.sleep(100);
        }
        return null;
    }

    void assertPreviewShows(Class<?> dialogClass) throws Exception
    {
        final Window dialog = waitForShowing(dialogClass);
        assertNotNull(dialogClass.getSimpleName() + " preview did not show", dialog);
        // invokeAndWait blocks until the dispose has run on the event dispatch thread, so the
        // window is gone before the next preview is looked for.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { dialog.dispose(); } });
    }

    @Test
    public void standalonePreviewsOpen() throws Exception
    {
        ImportWizardDialog.main(new String[0]);
        assertPreviewShows(ImportWizardDialog.class);
        TriggerDetailedViewDialog.main(new String[0]);
        assertPreviewShows(TriggerDetailedViewDialog.class);
    }
}
