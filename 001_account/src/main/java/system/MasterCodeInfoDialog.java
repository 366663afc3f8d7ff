/*
 * Edits the entries of one master code group in an editable table: it loads the group's codes
 * through MasterCode, lets the user append rows and edit order, default flag, name and status, and
 * writes the whole list back with MasterCode.update on confirm. The constructor stores the group,
 * loads the rows, builds the layout, attaches handlers and shows the dialog in that order, since
 * the layout needs g_Codes and the handlers need the buttons and table. A table listener clears
 * the default flag on every other row whenever one row's default cell becomes Y. Adding and saving
 * depend on the masterCodeModify privilege.
 */
package system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import ui.DataDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.ArrayUtil;
import util.Validation;
import util.WinUtil;

public class MasterCodeInfoDialog extends DataDialog
{
    private JButton addB, saveB, cancelB;
    private ScrollList itemSL;
    
    private String g_Code_group = "";
    private ArrayList g_Codes;
    private boolean g_isUpdate=false;
    
    public MasterCodeInfoDialog(DataDialog parent,String code_group)
    {
        super(parent,"修改自定選項",false);
        g_isUpdate = true;
        init(code_group);
    }
    
    private void init(String code_group)
    {
        g_Code_group = code_group;
        
        MasterCode master_code = new MasterCode(code_group);
        g_Codes = master_code.getCodes();
        
        setEditLayout();
        setEventHandler();
        setVisible(true);
    }
    
    private void setEditLayout()
    {
        // set variable
        String group_name = "";
        // Linear lookup by index in the two parallel MasterGroup arrays; a group not listed there
        // leaves the label empty.
        for(int i=0; i<MasterGroup.ALL_GROUPS.length; i++) {
            if ( MasterGroup.ALL_GROUPS[i].equals(g_Code_group) ) {
                group_name = MasterGroup.ALL_GROUP_NAMES[i];
            }
        }
        
        addB = new JButton("加入項目");
        saveB = new JButton("確定");
        cancelB = new JButton("取消");
        // Without masterCodeModify both buttons are disabled, so cells can still be edited but
        // neither new rows nor changes can be saved; cancel always stays available.
        addB.setEnabled(User.hasPrivilege("masterCodeModify"));
        saveB.setEnabled(User.hasPrivilege("masterCodeModify"));
        
        TableLayout layout = new TableLayout(this, 400, 390, 5, 10);
        layout.addTable(new int[]{80,205,0},new int[]{30});
        
        layout.addCell(new JLabel("選項類別"), 0,   0, 1, 0);
        layout.addCell(new JLabel(group_name), 1,  0, 20, 0);
        layout.addCell(addB, 2, 0, -1, 0);
        
        itemSL = new ScrollList(360,250, g_Codes,
                                new int[]{60,65,180,65},
                                new String[]{"顯示次序","預設選取","名稱","生效中"},
                                new String[]{MasterCode.DISPLAY_ORDER,MasterCode.DEFAULT_ITEM,MasterCode.NAME,MasterCode.STATUS},
                                new boolean[]{true,true,true,true} );
        itemSL.setEditing_mode(true);
        
        // initialize column special display format
        itemSL.setCheckBoxYNColumn(MasterCode.DEFAULT_ITEM, SystemCode.YN__Y, SystemCode.YN__N);
        itemSL.setCheckBoxYNColumn(MasterCode.STATUS, SystemCode.STATUS__A, SystemCode.STATUS__D);
        itemSL.setIntegerTextFieldColumn(MasterCode.DISPLAY_ORDER);
        
        layout.addYSpace(15);
        
        layout.addTable(new int[]{0},new int[]{250});
        layout.addCell(itemSL, 0, 0, 0, 0);
        
        layout.addYSpace(15);
        
        layout.addTable(new int[]{250,65,0},new int[]{30});
        
        layout.addCell(saveB,  1, 0, -1, 0);
        layout.addCell(cancelB,2, 0, -1, 0);
    }
    
    private void setEventHandler()
    {
        //按物件事件新增
        addB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) { onAddItem(e); }
        });
        
        saveB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) { onSave(e); }
        });
        
        cancelB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) { onCancel(e); }
        });
        
        // 表格有異動時的事件
        itemSL.addActionListener(new TableModelListener(){
            public void tableChanged(TableModelEvent e) {
                onTableChanged(e);
            }
        });
    }
    
    private void onAddItem(ActionEvent evt)
    {
        addNewItem();
    }
    
    private void addNewItem()
    {
        ArrayList g_items = itemSL.getTableData();
        HashMap h = new HashMap();
        int display_order = 1;
        if( !g_items.isEmpty() ) {
            // The new order is the last row's order plus one, not the maximum: with orders 3, 7, 5
            // the new row gets 6, and an empty table starts at 1.
            display_order=ArrayUtil.getInt(MasterCode.DISPLAY_ORDER,g_items.size()-1,g_items)+1;
        }
        // New rows start with blank code and name, not default and with status STATUS__A, so a
        // name must be typed before the save check passes.
        h.put(MasterCode.CODE,"");
        h.put(MasterCode.NAME,"");
        h.put(MasterCode.DISPLAY_ORDER,display_order);
        h.put(MasterCode.DEFAULT_ITEM,SystemCode.YN__N);
        h.put(MasterCode.STATUS,SystemCode.STATUS__A);

        g_items.add(h);
        
        // Notifies the table so the appended row is displayed and becomes editable.
        itemSL.fireDataChanged();
    }
    
    // only one item may be the default item
    private void onTableChanged(TableModelEvent e)
    {
        String colname = itemSL.getChangedColName(e);
        
        if( colname.equals(MasterCode.DEFAULT_ITEM) ) {
            ArrayList g_items = itemSL.getTableData();
            String default_item = ArrayUtil.getString(MasterCode.DEFAULT_ITEM,e.getFirstRow(),g_items);
            // Only a change to Y clears the others: ticking row 1 of three rows sets rows 0 and 2
            // to N, while unticking changes no other row, so a group may end with no default at
            // all.
            if( default_item.equals(SystemCode.YN__Y) ) {
                for(int row=0; row < g_items.size(); row++) {
                    if( row != e.getFirstRow() )
                        ArrayUtil.setString(MasterCode.DEFAULT_ITEM,SystemCode.YN__N,row,g_items);
                }
            }
        }
    }
    
    private boolean onSave(ActionEvent evt)
    {
        // validation
        Validation v = new Validation();
        
        ArrayList g_items = itemSL.getTableData();
        
        for(int row=0; row < g_items.size(); row++) {
            int display_order=ArrayUtil.getInt(MasterCode.DISPLAY_ORDER,row,g_items);
            String name=ArrayUtil.getString(MasterCode.NAME,row,g_items);
            // Messages number rows from one, so row index 0 is reported as item 1; every row is
            // added to the check before isValid decides the result.
            v.add(display_order,"第"+(row+1)+"項的顯示次序","I,GTZ");
            v.add(name,"第"+(row+1)+"項的名稱","R");
        }
        // Returning false keeps the dialog open with the edited rows so they can be corrected.
        if ( !v.isValid() ) return false;
        
        DataDialog wd = WinUtil.getWaitingDialog(this,"資料處理中, 請等候...", 0.5);
        
        // update master table
        MasterCode.update(g_Code_group,g_items);
        
        // The waiting dialog is closed only after MasterCode.update returns, because the update
        // runs on this same thread.
        wd.dispose();
        
        dispose();
        return true;
    }
    
    private void onCancel(ActionEvent evt)
    {
        dispose();
    }
}
