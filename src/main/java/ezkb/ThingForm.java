/*
 * Builds a Swing input form for a thing type and fills it from a Thing. generateForm lays out a
 * vertical box with a type header, an identifier text field and one row per non-static attribute,
 * picking the input component by attribute type and recording each row in a ThingFormItems
 * collection. It measures all labels in a first pass so that the second pass can give every label
 * the same width and right-align them into one column. populateForm then copies a Thing's name and
 * attribute values into the recorded components, so generateForm must have run first. A missing
 * attribute list is reported through formError and errorMessage, not through an exception.
 */
package ezkb;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ThingForm {
    /**
     * Records the identifier field and each generated value component with its attribute; null
     * when the form was built without a type.
     */
    ThingFormItems items;
    ThingType thingType;
    Thing thing;
    Box view;
    /**
     * Added to every value component, so a focus change in any field reaches the caller.
     */
    FocusListener listener;
    KnowledgeBase kb;
    /**
     * Set only when the type has no attributes; the form then holds just the header and identifier
     * rows.
     */
    boolean formError;
    String errorMessage;

    public ThingFormItems getThingFormItems()  {
        return this.items;
    }

    public Box getView()  {
        return view;
    }

    public boolean isFormError()  {
        return this.formError;
    }

    public String getErrorMessage()  {
        return this.errorMessage;
    }

    public ThingForm(ThingType tt, FocusListener listener, KnowledgeBase kb)  {
        this.thingType = tt;
        this.kb = kb;
        this.listener = listener;
        generateForm(tt);
    }

    /**
     * Builds the form from the thing's own type and then fills it. generateForm runs before thing
     * is set, so the fields start empty until populateForm fills them. t must not be null.
     */
    public ThingForm(Thing t, FocusListener listener, KnowledgeBase kb)  {
        this(t.thingType, listener, kb);
        this.thing = t;
        populateForm();
    }

    /**
     * Does nothing for a null type, leaving items and view null.
     */
    public void generateForm(ThingType tt)  {
        if (tt != null)  {
            this.items = new ThingFormItems(tt.name);

            this.view = Box.createVerticalBox();
            // Blank label that pads the header row after the type name.
            JLabel filler = new JLabel("                              ");
            JPanel attributeCell1 = new JPanel();
            attributeCell1.setLayout(new FlowLayout());
            JLabel typeLabel = new JLabel("Type: " + tt.name);
            attributeCell1.add(typeLabel);
            attributeCell1.add(filler);
            this.view.add(attributeCell1);
            JPanel attributeCell2 = new JPanel();
            attributeCell2.setLayout(new FlowLayout());
            JLabel thingNameLabel = new JLabel("Thing Identifier: ");
            thingNameLabel.setToolTipText("A Thing Identifier uniquely identifies a Thing (shows up in relations designer)");
            JTextField thingNameTextField = new JTextField(20);
            items.setThingNameTextField(thingNameTextField);
            attributeCell2.add(thingNameLabel);
            attributeCell2.add(thingNameTextField);
            this.view.add(attributeCell2);


            // The label widths below are measured with the identifier label's font.
            FontMetrics fontMetrics = thingNameLabel.getFontMetrics( thingNameLabel.getFont() );
            ArrayList<Attribute> attributes = tt.attributes;

            if ((attributes == null) || (attributes.size() <= 0))  {
                this.formError = true;
                this.errorMessage = "No characteristics for this Thing Type.  Use hasA to create them.";
            }
            else  {
                // First pass: finds the widest label text among non-static attributes so that all
                // labels can share one width; "hasAClient=Client" is measured as "hasAClient : ".
                int largestWidth = 0;
                for (int i = 0; i < attributes.size(); i++) {
                    Attribute attribute = attributes.get(i);
                    if (!attribute.isStatic()) {   // We do not put static values in a form
                        String sLabel = null;

                        // CALCULATED and THING labels show the name up to any "=".
                        if (attribute.type == FactObject.ValueType.CALCULATED || attribute.type == FactObject.ValueType.THING) {
                            String sCalculatedField = attribute.name;
                            int iEqualIdx = sCalculatedField.indexOf('=');
                            if (iEqualIdx >= 0)
                                sLabel = sCalculatedField.substring(0, iEqualIdx);
                            else
                                sLabel = attribute.name;
                        }
                        else
                            sLabel = attribute.name;

                        // The " : " suffix is measured because the labels built below show it too.
                        int iWidth = fontMetrics.stringWidth(sLabel + " : ");

                        if (iWidth > largestWidth)
                            largestWidth = iWidth;
                    }
                }

                for (int i = 0; i < attributes.size(); i++)  {  // This loop creates the form
                    Attribute attribute = attributes.get(i);
                    if (!attribute.isStatic())  {  // We do not put static values in a form
                        JPanel attributeCell = new JPanel();
                        attributeCell.setLayout(new FlowLayout(FlowLayout.LEFT));

                        String characteristicName = null;  // For CALCULATED field replaced by "field=fieldname"
                        String sCalculatedFormula = null;
                        String sThingTypeName = null;

                        // The name shown, and used later to look up values, is the part before
                        // "=". A CALCULATED field keeps the rest as its formula, and a THING field
                        // keeps it as the type whose things it lists. Without "=", the whole name
                        // is used and no formula or type is set.
                        if (attribute.type == FactObject.ValueType.CALCULATED) {
                            String sCalculatedField = attribute.name;
                            int iEqualIdx = sCalculatedField.indexOf('=');
                            if (iEqualIdx >= 0)  {  // field is like 'cost=unit_price * qty'
                                characteristicName = sCalculatedField.substring(0, iEqualIdx);  // characteristicName='cost'
                                sCalculatedFormula = sCalculatedField.substring(iEqualIdx+1);   // sCalculatedFormula='unit_price * qty'
                            }
                            else
                                characteristicName = attribute.name;
                        }
                        else
                            if (attribute.type == FactObject.ValueType.THING) {
                                String sThingField = attribute.name;
                                int iEqualIdx = sThingField.indexOf('=');
                                if (iEqualIdx >= 0)  {  // field is like 'hasAClient=Client'
                                    characteristicName = sThingField.substring(0, iEqualIdx);  // characteristicName='hasAClient'
                                    sThingTypeName = sThingField.substring(iEqualIdx+1);   // sThingTypeName='Client'
                                }
                                else
                                    characteristicName = attribute.name;
                            }
                            else
                                characteristicName = attribute.name;

                        JLabel characteristicLabel = new JLabel();
                        characteristicLabel.setText(characteristicName + " : ");
                        characteristicLabel.setHorizontalAlignment(JLabel.RIGHT);
                        // Every label gets the widest measured width plus 5 pixels, so the right
                        // alignment lines the colons up in one column.
                        characteristicLabel.setPreferredSize(new Dimension(largestWidth+5, 18));
                        characteristicLabel.setVisible(true);
                        JComponent valueComponent = null;
                        Object valueComponentModel = null;
                        // BOOLEAN gets a check box, CALCULATED a read-only text field, CODE a
                        // combo box of codes, THING a list of thing names, IMAGE a read-only note,
                        // and anything else an editable 30-column text field.
                        FactObject.ValueType characteristicValue = attribute.type;
                        if (characteristicValue == FactObject.ValueType.BOOLEAN)
                            valueComponent = new JCheckBox();
                        else
                            if (characteristicValue == FactObject.ValueType.CALCULATED) {
                                JTextField characteristicTextField = new JTextField(30);
                                characteristicTextField.setEditable(false);
                                valueComponent = characteristicTextField;
                            } else
                                if (characteristicValue == FactObject.ValueType.CODE)  {
                                    valueComponent = new JComboBox<String>();
                                    // The combo box is filled from the code list that kb maps to
                                    // the characteristic name, skipping null codes. With no list
                                    // it stays empty and the problem is logged.
                                    CodeList codeList = kb.getMappedCodeList(characteristicName);
                                    if (codeList != null)
                                    {
                                        for (int j = 0; j < codeList.getCodesCount(); j++)  {
                                            String sCode = codeList.getCode(j);
                                            if (sCode != null)  {
                                                ((JComboBox)valueComponent).addItem(sCode);
                                            }
                                        }
                                    }
                                    else
                                        KbFrame.logger.log(Level.SEVERE, "CodeList for Field: " + characteristicName + " is null!");
                                }
                                else
                                    if (characteristicValue == FactObject.ValueType.THING)  {

                                        // The list holds things only when the attribute names its
                                        // target type after "=".
                                        if (sThingTypeName != null)  {
                                            JList list = new JList();
                                            // Only one thing can be chosen at a time. The list
                                            // sits inside a scroll pane, and the scroll pane is
                                            // the component stored in the item.
                                            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                                            DefaultListModel listModel = new DefaultListModel();
                                            list.setModel(listModel);
                                            list.setPreferredSize(new Dimension(240, 150));


                                            // The model is handed to the item below, because the
                                            // item holds the scroll pane rather than the list.
                                            valueComponentModel = listModel;  // Need to keep a reference to this
                                            valueComponent = new JScrollPane(list);

                                            // Every thing of the target type is listed by name,
                                            // skipping null entries; a null result leaves the list
                                            // empty and is logged.
                                            ArrayList<Resource> thingResources = kb.getThingsOfThingType(sThingTypeName);
                                            if (thingResources != null)  {

                                                for (int j = 0; j < thingResources.size(); j++)  {
                                                    Resource thingResource = thingResources.get(j);
                                                    if (thingResource != null)
                                                       ((DefaultListModel)valueComponentModel).addElement(thingResource.name);
                                                }

                                            }
                                            else
                                                KbFrame.logger.log(Level.SEVERE, "thing resource list for Field: " + characteristicName + " is null!");
                                        }
                                        else {
                                            // With no target type there are no things to offer.
                                            valueComponent = new JScrollPane(new JList());
                                            KbFrame.logger.log(Level.SEVERE, "sThingType for Field: " + characteristicName + " is null!");
                                        }

                                    }
                                    else
                                        if (characteristicValue == FactObject.ValueType.IMAGE)  {
                                            JTextField characteristicTextField = new JTextField(30);
                                            characteristicTextField.setText("Images can only be entered via the Facts Panel");
                                            characteristicTextField.setEditable(false);
                                            valueComponent = characteristicTextField;
                                        }
                                        else {
                                            JTextField characteristicTextField = new JTextField(30);
                                            valueComponent = characteristicTextField;
                                        }
                        // The listener is attached to the outer component, which for THING fields
                        // is the scroll pane and not the list inside it.
                        valueComponent.addFocusListener(listener);
                        // The name ties the component back to its characteristic by text.
                        valueComponent.setName("Thing Form:" + characteristicName);

                        attributeCell.add(characteristicLabel);
                        attributeCell.add(valueComponent);
                        this.view.add(attributeCell);
                        // The item keeps the characteristic name, the attribute's resourceID as
                        // text, the component, the type and the formula, which is null unless a
                        // CALCULATED name held "=".
                        ThingTypeCharacteristicItem item = new ThingTypeCharacteristicItem(characteristicName, attribute.resourceID.toString(), valueComponent, attribute.type, sCalculatedFormula);
                        if (valueComponentModel != null)
                            item.setValueComponentModel(valueComponentModel);

                        items.addItem(item);
                    }
                }
        }
        }
    }

    /**
     * Copies the thing's name into the identifier field and, for each item, the value looked up by
     * its characteristic name; an item with no matching value keeps what it shows. Does nothing
     * unless a thing, a type and items are all present.
     */
    public void populateForm()  {
        if ((this.thing != null) && (this.thingType != null) && (this.items != null))  {
            this.items.thingNameTextField.setText(this.thing.name);
            for (int i=0; i < this.items.size(); i++)  {
                ThingTypeCharacteristicItem item = this.items.get(i);
                if (item != null)  {
                    String sAttributeName = item.getCharacteristicName();
                    FactObject attValue = this.thing.getAttributeValue(sAttributeName);
                    if (attValue != null)
                        item.setComponentValue(attValue);
                }
            }
        }
    }


    /**
     * Replaces the current thing and refills the existing components without rebuilding them, so t
     * should be of the form's type for the names to match.
     */
    public void populateForm(Thing t)  {
        this.thing = t;
        populateForm();
    }

}
