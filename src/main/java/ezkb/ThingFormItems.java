/*
 * Collects the input components of one generated thing form: the identifier text field and one
 * characteristic item per form row, with CALCULATED items also kept in a second list. Callers map
 * a component back to its item through getCharacteristic and read the identifier through
 * getThingName.
 */
package ezkb;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class ThingFormItems {
    String thingTypeName;
    /**
     * Returned by getThingName as long as the identifier field has never held text.
     */
    String thingName = "ANONYMOUS";
    JTextField thingNameTextField;
    boolean hasCalculated=false;
    ArrayList<ThingTypeCharacteristicItem> items = new ArrayList<ThingTypeCharacteristicItem>();
    ArrayList<ThingTypeCharacteristicItem> calculatedItems = new ArrayList<ThingTypeCharacteristicItem>();

    public void setThingName(String tn)  {
        this.thingName = tn;
    }

    /**
     * Prefers the field's current text and remembers it; an empty field keeps the previous name.
     * The text field must be set first, as generateForm does.
     */
    public String getThingName()  {
        if (this.thingNameTextField.getText().length() > 0)
           this.thingName = this.thingNameTextField.getText();
        return this.thingName;
    }

    public void setThingNameTextField(JTextField tf)  {
        this.thingNameTextField = tf;
    }

    public JTextField getThingNameTextField()  {
        return this.thingNameTextField;
    }


    public ThingFormItems(String typeName)  {
        this.thingTypeName = typeName;
    }


    public void addItem(ThingTypeCharacteristicItem item)  {
        items.add(item);
        // CALCULATED items go into both items and calculatedItems, and they set hasCalculated.
        if (item.characteristicType == FactObject.ValueType.CALCULATED)  {
            hasCalculated = true;
            calculatedItems.add(item);
        }
    }

    public ThingTypeCharacteristicItem get(int i)  {
        return items.get(i);
    }

    /**
     * Returns the item whose value component equals the given one, taking the first match in form
     * order; null when none does, as for the identifier field.
     */
    public ThingTypeCharacteristicItem getCharacteristic(Component component) {
        ThingTypeCharacteristicItem match = null;

        if ((items != null) && (items.size() > 0)) {
            for (int i=0; i<items.size(); i++) {
                ThingTypeCharacteristicItem item = items.get(i);
                if (item != null) {
                    JComponent valueComponent = item.valueComponent;
                    if (valueComponent != null)
                      if (valueComponent.equals(component)) {
                         match = item;
                         break;
                      }
                }
            }

        }

        return match;
    }


    public int size()  {
        return items.size();
    }
}
