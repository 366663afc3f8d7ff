package system;

import ui.ComboBoxCN;

/**
 * ComboBoxCN over the master codes of one MasterGroup group.
 */
public class MasterCodeComboBoxCN extends ComboBoxCN {

    public MasterCodeComboBoxCN(String group, String code) {
        super(MasterCode.getCodes(group), code);
    }
}
