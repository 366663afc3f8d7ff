/*
 * Combo box that holds a chosen set of member groups and offers two items: a one-line summary of
 * the current groups with code "0", and "選取群組..." with code "1", which opens
 * MemberGroupSelectDialog. The set is kept in gGroups and returned by getSelGroups.
 * refreshSelection rebuilds the two items and reselects the summary, so choosing "1" again fires
 * the listener.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.User;

import ui.ComboBoxNV;
import ui.DataDialog;

import util.RecordList;

public class MemberGroupSelectComboBox extends ComboBoxNV {

    private RecordList gGroups;
    private String gPrivilege;

    public MemberGroupSelectComboBox(String privilege) {
        // Starts with an empty list; the real items are set in init.
        super(new RecordList(), "name", "code", "");
        gPrivilege=privilege;
	RecordList r = new RecordList(new String[]{"member_group_seq"});
        RecordList userMgs=User.getMGsByPrivilege(privilege, true);
        // Starts from only the first group in which the user holds the privilege, if any.
        if(!userMgs.isEmpty()) r.addItem(new Integer[]{userMgs.getI("member_group_seq",0)});
        init(r);        
    }

    public MemberGroupSelectComboBox(RecordList groups, String privilege) {
        super(new RecordList(), "name", "code", "");
        gPrivilege=privilege;
        init(groups);
    }
    private void init(RecordList groups) {
        // No empty item, so only the two entries are offered.
        hasNilItem(false);

        gGroups = groups;

        // Runs before the listener is attached, so the initial selection does not open the group
        // dialog.
        refreshSelection();

        addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onSelect(evt);
            }
        });
    }

    public void refreshSelection() {
        RecordList r = new RecordList(new String[]{"name", "code"});
        r.addItem(new String[]{MemberGroup.getOneNameStringOfGroups(gGroups), "0"});
        r.addItem(new String[]{"選取群組...", "1"});
        refreshItems(r);
        // Returning to the summary item after each refresh keeps "1" selectable as a fresh choice.
        setItemSelected("0");
    }

    public RecordList getSelGroups() {
        return gGroups;
    }

    private void onSelect(ActionEvent evt) {
        if(getSelectedStringValue().equals("1")) {
            // The combo box, the current groups and the privilege are handed to the dialog that
            // changes the selection.
            MemberGroupSelectDialog d=new MemberGroupSelectDialog(new DataDialog(),this,gGroups,gPrivilege);
            d.setVisible(true);
        }
    }
}
