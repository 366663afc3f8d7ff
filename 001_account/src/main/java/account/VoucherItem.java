package account;

import database.DBConn;
import database.DBUtil;

import java.util.ArrayList;

import util.RecordList;

/*
 * 傳票項目(voucher_item).
 */

public class VoucherItem {
    private int g_Ac_doc_seq=-1;

    public static String AC_ITEM_SEQ="ac_item_seq";
    public static String AC_SEQ="ac_seq";
    public static String DEBIT="debit";
    public static String CREDIT="credit";
    public static String CHEQUE_NO="cheque_no";
    public static String REMARK="remark";

    public VoucherItem(int ac_doc_seq) {
        g_Ac_doc_seq=ac_doc_seq;
    }

    /**
     * The voucher's items in entry order; none for a new voucher (-1).
     */
    public RecordList getItems() {
        String sql="select ac_item_seq,ac_seq,debit,credit,cheque_no,remark from voucher_item "+
                   "where ac_doc_seq=? order by ac_item_seq";
        return DBUtil.run(sql,g_Ac_doc_seq);
    }

    /**
     * Replaces the voucher's items with the given rows on the caller's connection. Every row gets a
     * new seq, so an item never keeps the seq of a line already posted to another month's ledger.
     */
    public static void update(int ac_doc_seq,RecordList items,DBConn conn) {
        DBUtil.run("delete from voucher_item where ac_doc_seq=?",ac_doc_seq,conn);
        String sql="insert into voucher_item(ac_item_seq,ac_doc_seq,ac_seq,debit,credit,cheque_no,remark)"+
                   "values(?,?,?,?,?,?,?)";
        for(int i=0;i<items.size();i++) {
            items.setCurrentRow(i);
            DBUtil.run(sql,new Object[] {DBUtil.getNextValueFor(AC_ITEM_SEQ,conn),ac_doc_seq,
                                         items.getI(AC_SEQ),items.getD(DEBIT),items.getD(CREDIT),
                                         items.getS(CHEQUE_NO),items.getS(REMARK)},conn);
        }
    }

    /**
     * Items of the given vouchers with their account's id and name, for printing.
     */
    public static RecordList getVoucherItems(ArrayList ac_doc_seqs) {
        String sql="select voi.ac_doc_seq,ac.id,ac.name,voi.debit,voi.credit,voi.cheque_no,voi.remark "+
                   "from voucher_item voi,ac_master ac where voi.ac_seq=ac.ac_seq "+
                   "and voi.ac_doc_seq in"+DBUtil.getSQLInValues(ac_doc_seqs)+
                   " order by voi.ac_doc_seq,voi.ac_item_seq";
        return DBUtil.run(sql);
    }
}
