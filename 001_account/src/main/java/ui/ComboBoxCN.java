package ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ComboBoxNV over code/name rows (as SystemCode and MasterCode give them). Given a code, it
 * selects that code, or the row marked default_item "Y" when the code is empty.
 */
public class ComboBoxCN extends ComboBoxNV {

    // Filter lists: nothing selected
    public ComboBoxCN(ArrayList items) {
        super(items, "name", "code", "");
    }

    public ComboBoxCN(ArrayList items, String code) {
        super(items, "name", "code", code);
        if (code.equals("")) {
            for (int i = 0; i < items.size(); i++) {
                if ("Y".equals(((Map) items.get(i)).get("default_item"))) {
                    setSelectedCode(String.valueOf(((Map) items.get(i)).get("code")));
                    break;
                }
            }
        }
    }

    public String getSelectedCode() {
        return getSelectedStringValue();
    }

    public void setSelectedCode(String code) {
        setItemSelected(code);
    }

    // Rows from {code, name} pairs, e.g. Tools.getStatusItem
    public static ArrayList buildItemsByArray(String[][] items) {
        return buildItemsByMap(items);
    }

    // Rows from a status map: an array of {code, name} pairs
    public static ArrayList buildItemsByMap(Object[] map) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < map.length; i++) {
            HashMap row = new HashMap();
            row.put("code", ((String[]) map[i])[0]);
            row.put("name", ((String[]) map[i])[1]);
            row.put("default_item", "N");
            list.add(row);
        }
        return list;
    }
}
