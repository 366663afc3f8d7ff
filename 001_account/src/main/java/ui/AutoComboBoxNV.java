package ui;

import java.awt.EventQueue;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Editable ComboBoxNV without nil item whose list keeps only the rows whose name contains the
 * typed text. Typed text is taken as the listed row of that name, else the first listed row.
 */
public class AutoComboBoxNV extends ComboBoxNV {

    private String gFilterText = "";

    public AutoComboBoxNV(ArrayList items, String nameCol, String valueCol, int selected) {
        super(items, nameCol, valueCol, selected, false);
        setEditable(true);
        final JTextComponent editor = (JTextComponent) getEditor().getEditorComponent();
        editor.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
            }

            // the list cannot change inside the document's notification
            private void changed() {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        filter(editor);
                    }
                });
            }
        });
    }

    private void filter(JTextComponent editor) {
        String text = editor.getText();
        if (text.equals(gFilterText) || (getSelectedItem() != null && text.equals(getSelectedItem().toString()))) return;
        gFilterText = text;
        ArrayList rows = new ArrayList();
        for (int i = 0; i < gItems.size(); i++) {
            if (new Item(gItems.get(i), gNameCol, gValueCol).name.toLowerCase().contains(text.toLowerCase())) {
                rows.add(gItems.get(i));
            }
        }
        DefaultComboBoxModel m = model(rows);
        if (text.equals("")) m.setSelectedItem(null);
        setModel(m);
        if (!editor.getText().equals(text)) editor.setText(text);
        if (editor.hasFocus()) {
            setPopupVisible(false);
            setPopupVisible(!rows.isEmpty());
        }
    }

    // Typed text: the listed row of that name, else the first listed row; no row for no text
    public void setSelectedItem(Object o) {
        if (o instanceof String) {
            Object found = null;
            for (int i = 0; i < getItemCount() && !o.equals(""); i++) {
                if (found == null) found = getItemAt(i);
                if (o.equals(getItemAt(i).toString())) {
                    found = getItemAt(i);
                    break;
                }
            }
            o = found;
        }
        super.setSelectedItem(o);
    }

    // Select the row of this value from the whole list; none when no row holds it
    public void setItemSelected(String value) {
        fill(gItems);
        super.setItemSelected(value);
        if (!getSelectedStringValue().equals(value)) setSelectedIndex(-1);
    }

    public void setSelected(int value) {
        setItemSelected(String.valueOf(value));
    }

    // The rows now listed; getSelectedIndex() is an index into them
    public ArrayList getItems() {
        ArrayList rows = new ArrayList();
        for (int i = 0; i < getItemCount(); i++) {
            rows.add(((Item) getItemAt(i)).row);
        }
        return rows;
    }
}
