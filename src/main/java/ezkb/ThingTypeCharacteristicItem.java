/*
 * Links one named characteristic of a ThingType, with its resource ID, value type and optional
 * formula, to the Swing component that edits its value. getComponentValue reads that component
 * back as a string, and setComponentValue writes a FactObject into it. Both pick their branch by
 * the component's class, checked in a fixed order: text field, check box, combo box, then a
 * THING-typed scroll pane holding a JList. For a THING list, reading needs the list's model to
 * have been passed in through setValueComponentModel first.
 */
package ezkb;

import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ThingTypeCharacteristicItem {
	public String getCharacteristicName() {
		return characteristicName;
	}

	public String getCalculatedFormula() {
		return calculatedFormula;
	}

	String characteristicName;
	public JComponent getCharacteristicComponent() {
		return valueComponent;
	}

	public FactObject.ValueType getCharacteristicType() {
		return characteristicType;
	}

	public String getCharacteristicResourceID() {
		return characteristicResourceID;
	}

	String characteristicResourceID;
	String calculatedFormula;
	JComponent valueComponent;
	/**
	 * Kept apart from the component because getComponentValue reads a list's value by casting this
	 * to DefaultListModel and indexing it with the selected row.
	 */
	Object valueComponentModel;
	public void setValueComponentModel(Object model){
		this.valueComponentModel=model;
	}
	public Object getValueComponentModel(){
		return this.valueComponentModel;
	}
	FactObject.ValueType characteristicType;

	/**
	 * Constructors taking a formula store it; the others leave calculatedFormula null.
	 */
	public ThingTypeCharacteristicItem(String name, String resourceID, JTextField tf, FactObject.ValueType t){
		characteristicName=name;
		characteristicResourceID=resourceID;
		valueComponent=tf;
		characteristicType=t;
	}
	public ThingTypeCharacteristicItem(String name, String resourceID, JTextField tf, FactObject.ValueType t, String sCalculatedFormula){
		characteristicName=name;
		characteristicResourceID=resourceID;
		valueComponent=tf;
		characteristicType=t;
		calculatedFormula=sCalculatedFormula;
	}
	public ThingTypeCharacteristicItem(String name, String resourceID, JComponent valueComponent, FactObject.ValueType t){
		characteristicName=name;
		characteristicResourceID=resourceID;
		this.valueComponent=valueComponent;
		characteristicType=t;
	}
	public ThingTypeCharacteristicItem(String name, String resourceID, JComponent valueComponent, FactObject.ValueType t, String sCalculatedFormula){
		characteristicName=name;
		characteristicResourceID=resourceID;
		this.valueComponent=valueComponent;
		characteristicType=t;
		calculatedFormula=sCalculatedFormula;
	}
	/**
	 * Returns null when there is no component or no branch matches. A check box yields "true" or
	 * "false", and a combo box yields its selected item's string form.
	 */
	public String getComponentValue(){
		String value=null;
		if(valueComponent!=null){
			if(valueComponent instanceof JTextField){
				value=((JTextField)valueComponent).getText();
			}
			else if(valueComponent instanceof JCheckBox){
				value=""+((JCheckBox)valueComponent).isSelected();
			}
			else if(valueComponent instanceof JComboBox){
				value=""+((JComboBox)valueComponent).getSelectedItem();
			}
			else if(this.characteristicType==FactObject.ValueType.THING){
				// Thing lists are wrapped in ScrollPanes. If this is a list
				// then extract the selected value from the list model.
				Component comp=((JScrollPane)valueComponent).getViewport().getView();
				// Anything in the viewport other than a JList leaves the result null.
				if(comp instanceof JList){
					int selectedIdx= ((JList)comp).getSelectedIndex();
					if(selectedIdx>=0){
						// If we know the model we can extract the underlying value
						if(this.valueComponentModel!=null){
							// With no model set, a selected row still yields null. For example,
							// with row 2 selected and a model set, the result is the string of the
							// model's element 2.
							value=""+((DefaultListModel)this.valueComponentModel).get(selectedIdx);
						}
					}
				}
			}
		}
		return value;
	}// End method retrieve the value a GUI component holds

	/**
	 * Each branch reads value unchecked, so value must not be null whenever a component is
	 * present.
	 */
	public void setComponentValue(FactObject value){
		if(valueComponent!=null){
			if(valueComponent instanceof JTextField){
				((JTextField)valueComponent).setText(value.toString());
			}
			else if(valueComponent instanceof JCheckBox){
				// Matched without regard to case, so a name of "TRUE" or "True" ticks the box and
				// any other name clears it.
				if(value.name.equalsIgnoreCase("true")){
					((JCheckBox)valueComponent).setSelected(true);
				}
				else{
					((JCheckBox)valueComponent).setSelected(false);
				}
			}
			else if(valueComponent instanceof JComboBox){
				((JComboBox)valueComponent).setSelectedItem(value.name);
			}
			else if(this.characteristicType==FactObject.ValueType.THING){
				// Thing lists are wrapped in ScrollPanes. If this is a list
				// then select the value in it.
				Component comp=((JScrollPane)valueComponent).getViewport().getView();
				if(comp instanceof JList){
					JList list=(JList)comp;
					// Selects the list element equal to the name string and, because the second
					// argument is true, scrolls it into view.
					list.setSelectedValue(value.name, true);
				}
			}
		}// End if/then we have a valid component
	}
}
