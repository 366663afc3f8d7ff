package ui;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box over a list of rows (maps), showing the name column and holding the value column of
 * each row. By default a blank nil item comes first; its value is -1 or "".
 */
public class ComboBoxNV extends JComboBox {

    protected ArrayList gItems;
    protected String gNameCol;
    protected String gValueCol;
    protected boolean gHasNil;

    // One entry of the list: the row's name and value
    protected static class Item {
        Object value;
        String name;
        Object row;

        Item(Object row, String nameCol, String valueCol) {
            this.row = row;
            name = row == null ? "" : String.valueOf(((Map) row).get(nameCol));
            value = row == null ? null : ((Map) row).get(valueCol);
        }

        public String toString() {
            return name;
        }
    }

    public ComboBoxNV(ArrayList items, String nameCol, String valueCol, int selected) {
        this(items, nameCol, valueCol, selected, true);
    }

    public ComboBoxNV(ArrayList items, String nameCol, String valueCol, int selected, boolean hasNil) {
        this(items, nameCol, valueCol, String.valueOf(selected), hasNil);
    }

    public ComboBoxNV(ArrayList items, String nameCol, String valueCol, String selected) {
        this(items, nameCol, valueCol, selected, true);
    }

    private ComboBoxNV(ArrayList items, String nameCol, String valueCol, String selected, boolean hasNil) {
        gNameCol = nameCol;
        gValueCol = valueCol;
        gHasNil = hasNil;
        gItems = items;
        fill(items);
        setItemSelected(selected);
    }

    // List of the rows (after the nil item); its first entry is selected
    protected DefaultComboBoxModel model(ArrayList rows) {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        if (gHasNil) model.addElement(new Item(null, gNameCol, gValueCol));
        for (int i = 0; i < rows.size(); i++) {
            model.addElement(new Item(rows.get(i), gNameCol, gValueCol));
        }
        return model;
    }

    protected void fill(ArrayList rows) {
        setModel(model(rows));
    }

    public void refreshItems(ArrayList items) {
        gItems = items;
        fill(items);
    }

    // Show or drop the nil item; the selected value is kept
    public void hasNilItem(boolean hasNil) {
        String value = getSelectedStringValue();
        gHasNil = hasNil;
        fill(gItems);
        setItemSelected(value);
    }

    // Select the item holding this value; the nil item (or none) when no item holds it
    public void setItemSelected(String value) {
        for (int i = 0; i < getItemCount(); i++) {
            Object v = ((Item) getItemAt(i)).value;
            if (v != null && v.toString().equals(value)) {
                setSelectedIndex(i);
                return;
            }
        }
        setSelectedIndex(getItemCount() == 0 ? -1 : 0);
    }

    public void setItemSelected(int value) {
        setItemSelected(String.valueOf(value));
    }

    // true when a real item, not the nil item, is selected
    public boolean isSelected() {
        return getSelectedItem() instanceof Item && ((Item) getSelectedItem()).value != null;
    }

    public String getSelectedStringValue() {
        return isSelected() ? ((Item) getSelectedItem()).value.toString() : "";
    }

    public int getSelectedIntValue() {
        return isSelected() ? Integer.parseInt(getSelectedStringValue()) : -1;
    }
}
