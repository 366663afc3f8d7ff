package account;

import database.DBConn;
import database.DBUtil;

import java.math.BigDecimal;

import util.RecordList;

/**
 * The items of one receipt. The column names double as the keys of the item rows the receipt
 * dialog edits.
 */
public class ReceiptItem{

    public static String RECEIPT_ITEM_SEQ = "receipt_item_seq";
    public static String TYPE = "type";
    public static String SUB_TYPE = "sub_type";
    public static String TARGET_DATE = "target_date";
    public static String NOTE = "note";
    public static String AMOUNT = "amount";

    private int g_Receipt_seq = -1;

    public ReceiptItem(int receipt_seq){
        g_Receipt_seq = receipt_seq;
    }

    /**
     * In entry order; a receipt_seq of -1 gives an empty list.
     */
    public RecordList getItems(){
        String sql = "select receipt_item_seq,type,sub_type,target_date,note,amount from receipt_item where receipt_seq=? order by receipt_item_seq";
        return DBUtil.run(sql, new Integer(g_Receipt_seq));
    }

    /**
     * Replaces the receipt's items with the given rows, on the caller's connection. A row keeps its
     * receipt_item_seq; a row with -1 (not yet stored) gets the next one.
     */
    public static void update(int receipt_seq, RecordList items, DBConn conn){
        DBUtil.run("delete from receipt_item where receipt_seq=?", new Integer(receipt_seq), conn);
        String sql = "insert into receipt_item(receipt_item_seq,receipt_seq,type,sub_type,target_date,note,amount) values(?,?,?,?,?,?,?)";
        for (int i=0; i<items.size(); i++){
            int seq = items.getI(RECEIPT_ITEM_SEQ, i);
            if (seq == -1)
                seq = DBUtil.getNextValueFor("receipt_item_seq", conn);
            DBUtil.run(sql, new Object[]{new Integer(seq), new Integer(receipt_seq), items.getS(TYPE, i), items.getS(SUB_TYPE, i), items.getT(TARGET_DATE, i), items.getS(NOTE, i), BigDecimal.valueOf(items.getD(AMOUNT, i))}, conn);
        }
    }
}
