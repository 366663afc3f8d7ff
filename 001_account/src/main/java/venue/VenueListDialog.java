/*
 * Lists all venues and opens VenueInfoDialog to add one, edit the selected one, or edit the shared
 * equipment. The constructor builds the buttons and table, wires the handlers and shows the
 * dialog, and VenueInfoDialog calls onSearch after a save so the list reloads.
 */
package venue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;

import system.User;

import ui.ListDialog;
import ui.ScrollList2;
import ui.TableLayout;

import util.ArrayUtil;
import util.RecordList;
import org.beldatec.venue.Venue;

public class VenueListDialog extends ListDialog {
  private JButton addVenueB;
  private JButton modifyVenueB;
  private JButton modifyFreeEquipmentB;
  
  private ScrollList2 listSL;
  
  
  public VenueListDialog(JFrame f) {
    super(f, "場地列表", false);
    setLayout();
    setEventHandler();
    showDialog();
  }

  
  public void setLayout() {
    addVenueB = new JButton("新增");
    modifyVenueB = new JButton("修改/檢視");
    modifyFreeEquipmentB = new JButton("共用設備");
    
    // Adding needs venueModify, while viewing and editing need only venueRead; VenueInfoDialog
    // then enables its save button only with venueModify.
    addVenueB.setEnabled(User.hasPrivilege("venueModify"));
    modifyVenueB.setEnabled(User.hasPrivilege("venueRead"));
    modifyFreeEquipmentB.setEnabled(User.hasPrivilege("venueRead"));
    
    RecordList venues = Venue.search();
    
    // Both columns are read-only; all changes go through VenueInfoDialog.
    listSL = new ScrollList2(560, 410, venues,
        new int[] {460, 100},
        new String[] {"場地名稱", "現況"},
        new String[] {"name", "status"},
        new boolean[] {false, false});
    
    listSL.setSortCol("name", true);
    
    this.addResizeComp(listSL, true, true);
    
    TableLayout t = new TableLayout(this, 600, 570, 5 , 10);
    
    //Options
    t.addTable(new int[] {450, 0}, new int[] {30, 30, 30});
    t.addCell(addVenueB, 1, 0, -1, 0, 115, -1);
    t.addCell(modifyVenueB, 1, 1, -1, 0, 115, -1);
    t.addCell(modifyFreeEquipmentB, 1, 2, -1, 0, 115, -1);
    
    //Result List
    t.addYSpace(15);
    t.addTable(new int[] {0}, new int[] {425});
    t.addCell(listSL, 0, 0, -1, -1);
  }
  
  
  public void setEventHandler() {
    //Events
    addVenueB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onAddVenue(evt);
      }
    });
    
    modifyVenueB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onModifyVenue(evt);
      }
    });
    
    modifyFreeEquipmentB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onModifyFreeEquipment(evt);
      }
    });
    
    // Double-click and Enter on the table act like the modify button; they pass null because
    // onModifyVenue does not read its event.
    listSL.getViewport().getView().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        if ( evt.getClickCount() == 2 ) {
          onModifyVenue(null);
        }
      }
    });
    
    listSL.getViewport().getView().addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        if ( evt.getKeyCode() == KeyEvent.VK_ENTER )
          onModifyVenue(null);
      }
    });
    
  }
  
  
  public void onAddVenue(ActionEvent evt) {
    new VenueInfoDialog(this, -1);
  }  //END -- public void onAddVenue(ActionEvent evt)
  
  
  /**
   * Called by VenueInfoDialog after a save; replaces the table data with a fresh Venue.search()
   * result. The event is not read, so callers may pass null.
   */
  public void onSearch(ActionEvent evt) {
    listSL.refreshTable(Venue.search());
  }
  
  
  public void onModifyVenue(ActionEvent evt) {
    // With no row selected nothing opens; otherwise the row's VENUE_SEQ field is passed to
    // VenueInfoDialog, which chooses its mode from that value.
    int selrow = listSL.getSelectedRow();
    if ( selrow != -1 ) {
      int venue_seq = ArrayUtil.getInt("VENUE_SEQ", selrow, listSL.getTableData());
      new VenueInfoDialog(this, venue_seq);
    }
      
  }  //END -- public void onModifyVenue(ActionEvent evt)
  
  
  /**
   * Opens the same dialog with FREE_EQUIPMENT_SEQ, in which it builds only the shared equipment
   * table and saves through Venue.updateFreeEquipment.
   */
  public void onModifyFreeEquipment(ActionEvent evt) {
    new VenueInfoDialog(this, Venue.FREE_EQUIPMENT_SEQ);
  }

  
}  //END -- public class VenueListDialog extends ListDialog
