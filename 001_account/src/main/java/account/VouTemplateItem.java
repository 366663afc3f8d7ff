/*
 * Reads and rewrites the item rows of one voucher template. getItems uses the seq given to the
 * constructor. update is static: it deletes all the template's items and inserts each given row on
 * the caller's connection, leaving the commit to the caller, as VouTemplate.insert and
 * VouTemplate.update do.
 */
package account;

import database.DBConn;
import database.DBUtil;

import util.RecordList;

/*
 * 傳票範本項目(vou_template_item).
 */

public class VouTemplateItem {
    private int g_Vou_template_seq=-1;

    /**
     * These names are both column names and the RecordList keys that getItems returns and update
     * reads.
     */
    public static String VOU_TEMPLATE_ITEM_SEQ="vou_template_item_seq";
    public static String AC_SEQ="ac_seq";
    public static String DEBIT="debit";
    public static String CREDIT="credit";
    public static String CHEQUE_NO="cheque_no";
    public static String REMARK="remark";

    public VouTemplateItem(int vou_template_seq) {
        g_Vou_template_seq=vou_template_seq;
    }

    /**
     * The template's items in entry order; none for a new template (-1).
     */
    public RecordList getItems() {
        String sql="select vou_template_item_seq,ac_seq,debit,credit,cheque_no,remark from vou_template_item "+
                   "where vou_template_seq=? order by vou_template_item_seq";
        return DBUtil.run(sql,g_Vou_template_seq);
    }

    /**
     * Replaces the template's items with the given rows on the caller's connection.
     */
    public static void update(int vou_template_seq,RecordList items,DBConn conn) {
        DBUtil.run("delete from vou_template_item where vou_template_seq=?",vou_template_seq,conn);
        String sql="insert into vou_template_item(vou_template_item_seq,vou_template_seq,ac_seq,debit,credit,"+
                   "cheque_no,remark)values(?,?,?,?,?,?,?)";
        for(int i=0;i<items.size();i++) {
            // This makes row i current, so the index-free getters below read that row.
            items.setCurrentRow(i);
            // Each row gets a new seq, so seqs read by getItems are not kept, and the next
            // getItems returns the rows in the order given here.
            DBUtil.run(sql,new Object[] {DBUtil.getNextValueFor(VOU_TEMPLATE_ITEM_SEQ,conn),vou_template_seq,
                                         items.getI(AC_SEQ),items.getD(DEBIT),items.getD(CREDIT),
                                         items.getS(CHEQUE_NO),items.getS(REMARK)},conn);
        }
    }
}
