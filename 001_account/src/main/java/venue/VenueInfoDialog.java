/*
 * Edits one venue, creates a new one, or edits the shared equipment list, depending on the
 * sequence number passed in. The constructor sets the title and mode flags, then init loads the
 * venue and its equipment rows, builds the form, wires the buttons and shows the dialog. The add
 * and delete buttons change the equipment table's rows in place. Save validates the form and every
 * row, calls the matching Venue update or insert, asks the parent VenueListDialog to reload its
 * list and closes. In shared-equipment mode only the equipment table and the buttons are built.
 */
package venue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import system.SystemCode;
import system.User;

import ui.CheckBoxYN;
import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.ScrollList2;
import ui.TableLayout;

import util.ComparableHashMap;
import util.RecordList;
import util.Validation;
import util.WinUtil;
import org.beldatec.venue.Venue;
import org.beldatec.venue.VenueEquipment;

public class VenueInfoDialog extends DataDialog {
  JTextField nameTF;
  
  ComboBoxCN statusCN;
  JTextArea descTA;
  JTextField user_capacityTF;
  JTextField request_beforeTF;
  JTextField request_uptoTF;
  CheckBoxYN overlapCB;
  private ScrollList2 itemSL;
  JButton add_itemB, del_itemB;
  JButton saveB, cancelB;
  
  /**
   * Loaded in init from the sequence passed to the constructor; onAddItem copies its sequence into
   * each new equipment row.
   */
  private Venue g_Venue = null;
  /**
   * The equipment rows that back itemSL: cell edits and the add and delete buttons all work on
   * these rows, and onSave passes them to Venue.
   */
  private RecordList g_Items;
  /**
   * Starts true, so shared-equipment mode leaves it true; onSave tests g_isFreeEquipment first, so
   * that mode never reaches the update call.
   */
  private boolean g_isUpdate = true;
  private boolean g_isFreeEquipment = false;
  
  
  public VenueInfoDialog(DataDialog f, int venue_seq) {
    super(f, "新增場地", false);
    // FREE_EQUIPMENT_SEQ is tested only after the non-negative case, so it selects
    // shared-equipment mode only when its value is negative; any other value leaves g_isUpdate
    // false, so onSave inserts a new venue.
    if ( venue_seq >= 0 ) {
      this.setTitle("修改場地");
      g_isUpdate = true;
    }
    else if ( venue_seq == Venue.FREE_EQUIPMENT_SEQ ) {
      this.setTitle("修改共用設備");
      g_isFreeEquipment = true;  
    } else
      g_isUpdate = false;
    init(venue_seq);
  }
  
  
  private void init(int venue_seq) {
    // Both loads must finish before setEditLayout, which reads the venue's fields and hands
    // g_Items to the table.
    g_Venue = new Venue(venue_seq);
    VenueEquipment equipment = new VenueEquipment(venue_seq);
    g_Items = equipment.getItems();
    
    
    setEditLayout();
    setEventHandler();
    this.setVisible(true);
  }
  
  
  private void setEditLayout() {
    // In shared-equipment mode these fields are never created and stay null, which is why onSave
    // skips their validation in that mode.
    if (!g_isFreeEquipment) {
      nameTF = new JTextField(g_Venue.getName());
      
      // A new venue starts at the STATUS__A code rather than the status read from g_Venue.
      String defaultStatus = g_isUpdate ? g_Venue.getStatus() : SystemCode.STATUS__A; 
      statusCN = new ComboBoxCN(SystemCode.getStatus(), defaultStatus);
      statusCN.hasNilItem(false);
      
      descTA = new JTextArea(g_Venue.getDesc());
      
      user_capacityTF = new JTextField(Integer.toString(g_Venue.getUser_capacity()));
      
      request_beforeTF = new JTextField(Integer.toString(g_Venue.getRequest_before()));
      request_uptoTF = new JTextField(Integer.toString(g_Venue.getRequest_upto()));
      
      overlapCB = new CheckBoxYN("容許同時段多個申請", g_Venue.getOverlap());
    }
    
    add_itemB = new JButton("加入設備");
    del_itemB = new JButton("刪除設備");
    
    saveB = new JButton("確定");
    cancelB = new JButton("取消");
    
    // The list dialog opens this dialog with only venueRead, so without venueModify the form can
    // be viewed but not saved.
    saveB.setEnabled(User.hasPrivilege("venueModify"));
    
    //Table Layout
    TableLayout t = new TableLayout(this, 600, 570, 5 , 10);
    
    if (!g_isFreeEquipment) {
      t.addTable(new int[] {100, 240, 120, 0}, new int[] {30, 60});
      { t.addCell(new JLabel("場地名稱"), 0, 0, 1, 0); 
        t.addCell(nameTF, 1, 0, 20, 0, 280, -1);
        t.addCell(new JLabel("現況"), 2, 0, 1, 0, 40, -1);
        t.addCell(statusCN, 3, 0, -1, 0, 80, -1);
        t.addCell(new JLabel("簡介"), 0, 1, 1, 0); 
        t.addCell(new JScrollPane(descTA), 1, 1, 20, 0, 420, 60);
      }
      
      //Request Table Layout
      t.addTable(new int[] {100, 75, 215, 90, 0}, new int[] {30, 30, 30});
      {
        t.addCell(new JLabel("容納人數"), 0, 0, 1, 0); 
        t.addCell(user_capacityTF, 1, 0, 20, 0, 50, -1);
        t.addCell(new JLabel("人"), 2, 0, -1, 0);  
        t.addCell(new JLabel("可申請期"), 0, 1, 1, -1); 
        t.addCell(request_beforeTF, 1, 1, 20, -1, 35, -1);
        t.addCell(new JLabel("至"), 1, 1, 65, -1);  
        t.addCell(request_uptoTF, 1, 1, 90, -1, 35, -1);
        t.addCell(new JLabel("日 (只有Webtool受此限制)"), 1, 1, 130, -1);  
        t.addCell(request_beforeTF, 1, 1, 20, -1, 35, -1);
        t.addCell(overlapCB, 1, 2, 20, 0);
      }
    } else {
      // Shared-equipment mode has no form fields, so this table only provides the row where the
      // add and delete buttons are placed below.
      t.addTable(new int[] {100, 60, 230, 90, 0}, new int[] {120, 30, 30});
    }
    
    //Items
    t.addCell(add_itemB, 3, 2, -1, -1);
    t.addCell(del_itemB, 4, 2, -1, -1);
    
    // Every column is editable; the keys in the fourth array map each column to a field of the
    // g_Items rows.
    itemSL = new ScrollList2(560, 270, g_Items,
        new int[] {145, 230, 60, 55, 80},
        new String[] {"設備名稱", "詳細說明", "數量", "單位", "現況"},
        new String[] {VenueEquipment.NAME, VenueEquipment.DESC, VenueEquipment.QTY, VenueEquipment.UNIT, VenueEquipment.STATUS},
        new boolean[] {true, true, true, true, true});
    itemSL.setEditing_mode(true);
    
    // Status cells become a drop-down of the system status codes with no empty choice, defaulting
    // to STATUS__A.
    ComboBoxNV item_status = new ComboBoxNV(SystemCode.getStatus(), "name", "code", SystemCode.STATUS__A);
    item_status.hasNilItem(false);
    itemSL.setComboxNVColumn(VenueEquipment.STATUS, item_status);

    itemSL.setBigDecimalTextFieldColumn(VenueEquipment.QTY, "0.##");
    
    t.addYSpace(15);
    
    t.addTable(new int[] {0}, new int[] {270});
    t.addCell(itemSL, 0, 0, -1, -1);
    
    t.addYSpace(15);
    
    t.addTable(new int[] {445, 70, 80}, new int[] {30});
    t.addCell(saveB, 1, 0, -1, 0);
    t.addCell(cancelB, 2, 0, -1, 0);
  }
  
  
  private void setEventHandler() {
    
    add_itemB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onAddItem(evt);
      }
    });
    del_itemB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onDelItem(evt);
      }
    });
    
    saveB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onSave(evt);
      }
    });
    cancelB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onCancel(evt);
      }
    });
    
    
  }  //END -- private void setEventHandler()
  
  
  
  /**
   * Appends a blank row for the user to fill in, tied to the current venue's sequence, with
   * quantity 1 and status STATUS__A as defaults.
   */
  private void onAddItem(ActionEvent evt) {
    RecordList records = itemSL.getTableData();
    ComparableHashMap item = new ComparableHashMap();
    
    item.put(VenueEquipment.VENUE_EQUIPMENT_SEQ, new Integer(-1));
    item.put(VenueEquipment.VENUE_SEQ, new Integer(g_Venue.getVenue_seq()));
    item.put(VenueEquipment.NAME, "");      //設備名稱
    item.put(VenueEquipment.DESC , ""); //詳細說明
    item.put(VenueEquipment.QTY,  new BigDecimal(1)); //數量
    item.put(VenueEquipment.UNIT, "個"); //單位
    item.put(VenueEquipment.STATUS, SystemCode.STATUS__A); //現況
    
    records.add(item);
    
    // The row was added straight to the table's data list, so the table must be told to redraw.
    itemSL.fireDataChanged();
  }

  
  private void onDelItem(ActionEvent evt) {
    int sel_row = itemSL.getSelectedRow();
    // With nothing selected the rows are left unchanged.
    if ( sel_row == -1 ) {
      return;
    }
    
    // The selected row index is used as the index into the data list, then the table is refreshed
    // as in onAddItem.
    itemSL.getTableData().remove(sel_row);
    itemSL.fireDataChanged();
  }

  
  /**
   * Returns false and leaves the dialog open when validation fails, and true after saving and
   * closing. The form fields are checked only outside shared-equipment mode; every equipment row's
   * name, quantity and unit are checked, with rows numbered from 1 in the messages, e.g. 第2項 for
   * the row at index 1.
   */
  private boolean onSave(ActionEvent evt) {
    
    Validation validation = new Validation();
    
    if ( g_Venue.getVenue_seq() != Venue.FREE_EQUIPMENT_SEQ ) {
      validation.add(nameTF.getText(), "場地名稱", "R");
      validation.add(user_capacityTF.getText(), "容納人數", "R,I,GTZ");
      validation.add(request_beforeTF.getText(), "可申請期(開始)", "R,I,GEZ");
      validation.add(request_uptoTF.getText(), "可申請期(結束)", "R,I,GEZ");
    }
    
    RecordList items = itemSL.getTableData();
    for (int i=0; i < items.size(); i++) {
      // getS and getD read from the current row, so it must be set before each row's reads.
      items.setCurrentRow(i);
      validation.add(items.getS(VenueEquipment.NAME), "第" + (i+1) + "項的設備名稱", "R");
      validation.add(items.getD(VenueEquipment.QTY), "第" + (i+1) + "項的設備數量", "R,F,GTZ");
      validation.add(items.getS(VenueEquipment.UNIT), "第" + (i+1) + "項的設備單位", "R");
    }
    
    if ( !validation.isValid() )
      return false;
    
    DataDialog wait_dialog = WinUtil.getWaitingDialog(this , "資料處理中, 請等候...", 0.5);

    // The branch follows the constructor's mode: shared equipment saves only the rows, while
    // update and insert also parse the three number fields that passed validation above.
    if ( g_isFreeEquipment ) {
      Venue.updateFreeEquipment(items);
    } else if ( g_isUpdate ) {
      Venue.update(
          g_Venue.getVenue_seq(),
          nameTF.getText(), descTA.getText(), statusCN.getSelectedCode(),
          Integer.parseInt(user_capacityTF.getText()), Integer.parseInt(request_beforeTF.getText()), Integer.parseInt(request_uptoTF.getText()),
          overlapCB.getValue(),
          items);
    }
    else {
      Venue.insert(
          nameTF.getText(), descTA.getText(), statusCN.getSelectedCode(),
          Integer.parseInt(user_capacityTF.getText()), Integer.parseInt(request_beforeTF.getText()), Integer.parseInt(request_uptoTF.getText()),
          overlapCB.getValue(),
          items);
    }
    
    ((VenueListDialog) this.getParent()).onSearch(null);

    // Disposed only after the save and reload calls have returned.
    wait_dialog.dispose();
    
    this.dispose();
    
    return true;
  }  //END -- private boolean onSave(ActionEvent evt)
  
  
  
  /**
   * Closes without any Venue call, so table edits made to g_Items are not saved.
   */
  private void onCancel(ActionEvent evt) {
    this.dispose();
  }  //END -- private void onCancel(ActionEvent evt)


}  //END -- public class VenueInfoDialog extends DataDialog
