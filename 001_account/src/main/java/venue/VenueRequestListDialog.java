/*
 * Lists venue requests that match a venue, a range of dates of use and the status checkbox, and
 * opens VenueRequestInfoDialog on a chosen row. The table is filled once while the layout is
 * built. After that, it is refreshed only through onSearch, which the search button and the info
 * dialog both call. Add, modify and copy differ only in the seq and update flag they pass to the
 * info dialog.
 */
package venue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import system.User;

import ui.ComboBoxNV;
import ui.DateTextField;
import ui.ListDialog;
import ui.ScrollList2;
import ui.TableLayout;

import util.RecordList;
import util.TimeUtil;
import org.beldatec.venue.Venue;
import org.beldatec.venue.VenueRequest;

/**
 * 場地申請列表: searches requests by venue, dates of use and status, and opens VenueRequestInfoDialog
 * to add, view or edit (and approve) a request, or to copy one into a new request.
 */
public class VenueRequestListDialog extends ListDialog {
  private ComboBoxNV venueNV;
  private DateTextField start_dateDT, end_dateDT;
  private JCheckBox show_all_statusCB;
  private JButton searchB, addB, modifyB, copyB;
  private ScrollList2 listSL;
  
  
  /**
   * Handlers attach to components that setLayout creates, so setLayout must run before
   * setEventHandler, and showDialog comes last.
   */
  public VenueRequestListDialog(JFrame f) {
    super(f, "場地申請列表", false);
    setLayout();
    setEventHandler();
    showDialog();
  }
  
  
  private void setLayout() {
    venueNV = new ComboBoxNV(Venue.getVenueNames(), "name", "venue_seq", -1);
    // Requests from today on are listed first.
    start_dateDT = new DateTextField(TimeUtil.getCurrentDate());
    end_dateDT = new DateTextField();
    show_all_statusCB = new JCheckBox("包括已取消及不批准的申請", false);
    searchB = new JButton("搜尋");
    addB = new JButton("新增");
    modifyB = new JButton("修改/檢視");
    copyB = new JButton("複製");
    setDefaultButton(searchB);
    // Viewing needs only venueRequestRead; VenueRequestInfoDialog decides whether a request may be saved.
    addB.setEnabled(User.hasPrivilege("venueRequestModify"));
    copyB.setEnabled(User.hasPrivilege("venueRequestModify"));
    
    // search() runs here while the layout is still being built, so the four filter components
    // above must already exist. The width, header and key arrays are parallel, with nine entries
    // each, and the keys must be fields of the rows that VenueRequest.search returns.
    listSL = new ScrollList2(560, 380, search(),
        new int[] {80, 45, 45, 80, 90, 40, 70, 60, 50},
        new String[] {"使用日期", "開始", "結束", "場地", "使用群組", "人數", "用途", "申請人", "現況"},
        new String[] {"date", "start_time", "end_time", "venue_name", "member_group_name", "user_num", "purpose", "display_name", "status"},
        new boolean[9]);
    listSL.setDateTextFieldColumn("date");
    addResizeComp(listSL, true, true);
    
    TableLayout t = new TableLayout(this, 600, 570, 5, 10);
    t.addTable(new int[] {80, 390, 0}, new int[] {30, 30, 30});
    t.addCell(new JLabel("場地"), 0, 0, 1, 0);
    t.addCell(venueNV, 1, 0, 20, 0, 200, -1);
    t.addCell(searchB, 2, 0, -1, 0, 90, -1);
    t.addCell(new JLabel("使用日期"), 0, 1, 1, 0);
    t.addCell(start_dateDT, 1, 1, 20, 0);
    t.addCell(new JLabel("至"), 1, 1, 115, 0);
    t.addCell(end_dateDT, 1, 1, 140, 0);
    t.addCell(show_all_statusCB, 1, 2, 20, 0);
    
    t.addYSpace(15);
    t.addTable(new int[] {0}, new int[] {380});
    t.addCell(listSL, 0, 0, -1, -1);
    
    t.addYSpace(15);
    t.addTable(new int[] {98, 98, 98, 0}, new int[] {30});
    // The three action buttons take consecutive columns of the last table row.
    JButton[] buttons = {addB, modifyB, copyB};
    for (int i = 0; i < buttons.length; i++) {
      t.addCell(buttons[i], i, 0, 1, 0, 90, -1);
      addRelocateComp(buttons[i], false, true);
    }
  }
  
  
  private void setEventHandler() {
    searchB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onSearch(evt); } });
    addB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onAdd(evt); } });
    modifyB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onModify(evt); } });
    copyB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onCopy(evt); } });
    
    // Double-click and Enter open the selected request, as the modify button does.
    listSL.getViewport().getView().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        // Only a double click opens a request; the event is passed as null because onModify does
        // not read it.
        if ( evt.getClickCount() == 2 )
          onModify(null);
      }
    });
    listSL.getViewport().getView().addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        if ( evt.getKeyCode() == KeyEvent.VK_ENTER )
          onModify(null);
      }
    });
  }
  
  
  // All members' requests (-1) matching the filters.
  private RecordList search() {
    // venue_request_seq is not a displayed column but must still be in the returned rows, because
    // getSelectedSeq reads it from them.
    return VenueRequest.search(venueNV.getSelectedIntValue(), start_dateDT.getDate(), end_dateDT.getDate(),
        -1, show_all_statusCB.isSelected());
  }
  
  
  /**
   * VenueRequestInfoDialog calls this with null after saving.
   */
  public void onSearch(ActionEvent evt) {
    // Replaces the rows with a fresh query on the current filter values, so edits to the filters
    // take effect only on search or after a save.
    listSL.refreshTable(search());
  }
  
  
  private void onAdd(ActionEvent evt) {
    // -1 with update off opens an empty form for a new request.
    new VenueRequestInfoDialog(this, -1, false);
  }
  
  
  // The venue_request_seq of the selected row, -1 when none is selected.
  private int getSelectedSeq() {
    int selrow = listSL.getSelectedRow();
    // The seq is read from the table data at the selected row index.
    return selrow == -1 ? -1 : listSL.getTableData().getI("venue_request_seq", selrow);
  }
  
  
  private void onModify(ActionEvent evt) {
    // With no row selected nothing opens, and no message is shown.
    int seq = getSelectedSeq();
    if ( seq != -1 )
      new VenueRequestInfoDialog(this, seq, true);
  }
  
  
  // A seq without update mode makes VenueRequestInfoDialog save a new request.
  private void onCopy(ActionEvent evt) {
    // Same guard as onModify; only the update flag differs.
    int seq = getSelectedSeq();
    if ( seq != -1 )
      new VenueRequestInfoDialog(this, seq, false);
  }
}
