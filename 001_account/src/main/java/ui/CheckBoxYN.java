package ui;

import javax.swing.JCheckBox;

import system.Lang;
import system.SystemCode;

/**
 * Check box read and written as SystemCode.YN__Y / YN__N.
 */
public class CheckBoxYN extends JCheckBox {

    public CheckBoxYN(String label, String yn) {
        super(Lang.set(label), SystemCode.YN__Y.equals(yn));
    }

    public String getValue() {
        return isSelected() ? SystemCode.YN__Y : SystemCode.YN__N;
    }
}
