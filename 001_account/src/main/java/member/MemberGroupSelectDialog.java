/*
 * Lets the user pick member groups by moving them between two lists and, on confirm, writes the
 * picked groups back into the RecordList the caller passed in. The constructor first narrows the
 * offered groups to all active groups or to those the user's privilege allows. It then splits them
 * by group seq into those already in the caller's list and the rest. The >>> and <<< buttons move
 * one highlighted row at a time between the two working lists. Confirm replaces the caller's list
 * with the picked groups and then tells the combo box to refresh; cancel leaves that list
 * untouched.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import system.User;

import ui.DataDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.RecordList;
import util.RecordListSet;
import util.Validation;

public class MemberGroupSelectDialog extends DataDialog
{
///////////////////////////////////////////////////////////////////////////////
//  Class Variable Declaration
///////////////////////////////////////////////////////////////////////////////
   //the field
   private RecordList gResultGroups;    //result selected groups
   /**
    * Working list shown on the right; only this list is copied into gResultGroups on confirm.
    */
   private RecordList gSelGroups;       //the groups that was in the selection
   /**
    * Working list of offered but unpicked groups, shown on the left; rows only ever move between
    * this list and gSelGroups, so a group never shows in both.
    */
   private RecordList gNonSelGroups;    //the groups that was not in the selection
   /**
    * Pool both working lists are built from; a group that is in gResultGroups but not in this pool
    * shows in neither list.
    */
   private RecordList gAllActiveGroups; //limited groups

   //the view
   private ScrollList selListSL;
   private ScrollList nonSelListSL;
   private JButton addB;
   private JButton delB;
   private JButton confirmB;
   private JButton cancelB;
   /**
    * Refreshed only on confirm, after gResultGroups has been rewritten.
    */
   private MemberGroupSelectComboBox parentCB;


///////////////////////////////////////////////////////////////////////////////
//  Constructor
///////////////////////////////////////////////////////////////////////////////
   public MemberGroupSelectDialog(DataDialog dialog, MemberGroupSelectComboBox parent,
                                                 RecordList groups, String privilege)
   {
      super(dialog, "選取會眾群組", false);

      //record the result
      gResultGroups = groups;

      //set the groups could be selected
      if (privilege.equals(""))
      {
         // An empty privilege skips the privilege filter and offers every active group; privilege
         // must not be null, since equals is called on it.
         gAllActiveGroups = MemberGroup.getAllActiveGroups();
      }
      else
      {
         // Otherwise only the groups that User.getMGsByPrivilege returns for this privilege are
         // offered.
         gAllActiveGroups = User.getMGsByPrivilege(privilege, true);
      }

      //get the list
      gSelGroups = getSelGroups();
      // Both lists are derived from gResultGroups and gAllActiveGroups, so these calls must come
      // after the two assignments above, and setLayout in turn needs both lists to build its
      // ScrollLists.
      gNonSelGroups = getNonSelGroups();

      parentCB = parent;

      setLayout();
      setEventHandler();

      // Shown only after the lists, layout and handlers are all in place.
      setVisible(true);
   }


///////////////////////////////////////////////////////////////////////////////
//  set layout
///////////////////////////////////////////////////////////////////////////////
   public void setLayout()
   {
      addB = new JButton(">>>");
      delB = new JButton("<<<");
      confirmB = new JButton("確定");
      cancelB = new JButton("取消");

      //create list
      selListSL    = new ScrollList(165, 340, gSelGroups,
                                     new int[] { 150 },
                                     new String[] { "已選的群組" },
                                     new String[] { "name" },
                                     new boolean[] { false });

      // Unpicked groups go in the left list and picked ones in the right list, which matches >>>
      // moving a row from nonSelListSL to selListSL in onAdd.
      nonSelListSL = new ScrollList(165, 340, gNonSelGroups,
                                     new int[] { 150 },
                                     new String[] { "未選的群組" },
                                     new String[] { "name" },
                                     new boolean[] { false });

      //define layout
      TableLayout t = new TableLayout(this, 480, 395, 5, 10);

      //define table layout
      t.addTable(new int[] { 200, 70, 200, 0 },
                          new int[] { 90, 30, 30, 150, 30, 30 });

      // Both lists sit in row 0, in columns 0 and 2; the four buttons stack in rows 1 to 4 of the
      // 70-wide middle column.
      int row = 0;
      //add List to panel
      t.addCell(nonSelListSL, 0, row, -1, -1);
      t.addCell(selListSL, 2, row, -1, -1);

      //add Button to panel
      row++;
      t.addCell(addB, 1, row, -1, 0, 60, -1);

      row++;
      t.addCell(delB, 1, row, -1, 0, 60, -1);

      row++;
      t.addCell(confirmB, 1, row, -1, 1, 60, -1);

      row++;
      t.addCell(cancelB, 1, row, -1, 1, 60, -1);
   }


///////////////////////////////////////////////////////////////////////////////
//    set eventhandler
///////////////////////////////////////////////////////////////////////////////
   public void setEventHandler()
   {
      addB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            onAdd(evt);
         }
      });

      delB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            onDel(evt);
         }
      });

      confirmB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            onConfirm(evt);
         }
      });

      cancelB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            onCancel(evt);
         }
      });
   }


///////////////////////////////////////////////////////////////////////////////
//    onAdd
///////////////////////////////////////////////////////////////////////////////
   public void onAdd(ActionEvent evt)
   {
      int selrow = nonSelListSL.getSelectedRow();

      // A negative row is ignored, so a click with nothing highlighted changes nothing.
      if (selrow >= 0)
      {
         // Only the group seq is carried across; other fields of the moved record are not copied,
         // and the name is rebuilt by formatGroups.
         int mg_seq = gNonSelGroups.getI(MemberGroupMember.MEMBER_GROUP_SEQ, selrow);

         //remove from non selection
         gNonSelGroups.remove(selrow);
         nonSelListSL.refreshTable(gNonSelGroups);

         //add to selection
         gSelGroups.setI(MemberGroupMember.MEMBER_GROUP_SEQ, mg_seq, gSelGroups.size());
         // The seq was written at index size(), one past the last row; with 2 picked rows, for
         // example, the new group becomes row 2 and formatGroups then looks up its name.
         formatGroups(gSelGroups);
         selListSL.refreshTable(gSelGroups);
      }
   }


///////////////////////////////////////////////////////////////////////////////
//    onDel
///////////////////////////////////////////////////////////////////////////////
   public void onDel(ActionEvent evt)
   {
      int selrow = selListSL.getSelectedRow();

      if (selrow >= 0)
      {
         // Mirror of onAdd: the seq moves from the right list back to the end of the left one, and
         // its name is rebuilt the same way.
         int mg_seq = gSelGroups.getI(MemberGroupMember.MEMBER_GROUP_SEQ, selrow);

         //remove from selection
         gSelGroups.remove(selrow);
         selListSL.refreshTable(gSelGroups);

         //add to non-selection
         gNonSelGroups.setI(MemberGroupMember.MEMBER_GROUP_SEQ, mg_seq, gNonSelGroups.size());
         formatGroups(gNonSelGroups);
         sortGroups(gNonSelGroups);
         nonSelListSL.refreshTable(gNonSelGroups);
      }
   }


///////////////////////////////////////////////////////////////////////////////
//    onConfirm
///////////////////////////////////////////////////////////////////////////////
   public void onConfirm(ActionEvent evt)
   {
      //validation
      Validation validation = new Validation();
      validation.add(!gSelGroups.isEmpty(), "最少選取一個群組", "RT");

      // An empty selection is refused here, so the method returns, the dialog stays open and
      // gResultGroups is left as it was.
      if (!validation.isValid())
      {
         return;
      }

      //copy the selected groups into the result
      gResultGroups.clear();
      // gResultGroups is the caller's own list, so clearing and refilling it in place is how the
      // choice reaches the caller, and the combo box is refreshed only after this loop. Groups
      // outside the pool are dropped: with a caller list of {3,7}, a pool of {3,5} and no moves,
      // the list becomes {3}.
      for (int i = 0; i < gSelGroups.size(); i++)
      {
         gResultGroups.add(gSelGroups.get(i));
      }

      //set result and dispose
      parentCB.refreshSelection();
      dispose();
   }


///////////////////////////////////////////////////////////////////////////////
//    onCancel
///////////////////////////////////////////////////////////////////////////////
   private void onCancel(ActionEvent evt)
   {
      // Closes without touching gResultGroups, so the caller keeps its old selection even if rows
      // were moved.
      dispose();
   }


///////////////////////////////////////////////////////////////////////////////
//    getSelGroups
///////////////////////////////////////////////////////////////////////////////
   private RecordList getSelGroups()
   {
      //get the intersection
      RecordListSet s = new RecordListSet(gAllActiveGroups, gResultGroups,
                                          new String[] { MemberGroupMember.MEMBER_GROUP_SEQ });
      // Pool groups whose MEMBER_GROUP_SEQ also occurs in gResultGroups form the picked list; no
      // other field is compared.
      RecordList r = s.getIntersectOfLeft();

      //format current groups
      formatGroups(r);
      sortGroups(r);

      return r;
   }


///////////////////////////////////////////////////////////////////////////////
//    getNonSelGroups
///////////////////////////////////////////////////////////////////////////////
   private RecordList getNonSelGroups()
   {
      //get left difference
      RecordListSet s = new RecordListSet(gAllActiveGroups, gResultGroups,
                                          new String[] { MemberGroupMember.MEMBER_GROUP_SEQ });
      // Complement of getSelGroups: pool groups whose seq is not in gResultGroups. Each pool group
      // therefore starts in exactly one of the two lists.
      RecordList r = s.getLeftOnly();

      //format nonselected groups
      formatGroups(r);
      sortGroups(r);

      return r;
   }


///////////////////////////////////////////////////////////////////////////////
//    formatGroups
///////////////////////////////////////////////////////////////////////////////
   private void formatGroups(RecordList r)
   {
      for (int i = 0; i < r.size(); i++)
      {
         // setCurrentRow is needed because the getI and setS calls below take no row index and act
         // on the current row. The name is looked up again from the seq for every row, not only
         // for a newly added one.
         r.setCurrentRow(i);
         r.setS("name", MemberGroup.getName(r.getI(MemberGroupMember.MEMBER_GROUP_SEQ)));
      }
   }


///////////////////////////////////////////////////////////////////////////////
//    sortGroups
///////////////////////////////////////////////////////////////////////////////
   private void sortGroups(RecordList r)
   {

   }
}
