/*
 * Loads one receipt row into read-only fields and offers static operations on the receipt table:
 * insert and update, which also write the receipt's items through ReceiptItem on the same
 * connection and commit; an id clash check; a filtered search; and a listing of one member's
 * confirmed items. Insert and update both derive email_status from the status, the
 * receipt-required flag, the member's receipt type and the enableEmail setting. The three code
 * maps pair each stored code with its localized name and are used to turn codes into display text
 * in query results, here and in ReceiptDetailReport.
 */
package account;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;

import member.Member;

import org.beldatec.common.Config;
import system.Lang;
import system.SystemCode;

import util.RecordList;
import util.TimeUtil;
import util.Tools;

public class Receipt{

    /**
     * These defaults stay in place when load finds no row for the sequence, so a missing receipt
     * looks like an empty one with member_seq -1.
     */
    private int g_Receipt_seq = -1;
    private String g_Id = "";
    private Timestamp g_Date = null;
    private String g_Status = "";
    private String g_Offer_from = "";
    private String g_Payment_method = "";
    private String g_Cheque_no = "";
    private int g_Member_seq = -1;
    private String g_Remark = "";
    private String g_Require_receipt = "";
    private String g_Email_status = "";
    private Timestamp g_Email_time = null;

    public static String TYPE__OFFERING = "OF";
    public static String TYPE__CHARGE = "CH";
    /**
     * Each entry is a code/name pair; Tools.getStatusName looks a code up in these arrays to get
     * its display name.
     */
    public static Object[] TYPE_MAP = new Object[]{
        new String[]{TYPE__OFFERING, Lang.set("奉獻")},
        new String[]{TYPE__CHARGE, Lang.set("收費")}
    };
    public static String STATUS__WA = "WA";
    public static String STATUS__CP = "CP";
    public static String STATUS__CL = "CL";
    public static Object[] STATUS_MAP = new Object[]{
        new String[]{STATUS__WA, Lang.set("待批核")},
        new String[]{STATUS__CP, Lang.set("已確定")},
        new String[]{STATUS__CL, Lang.set("已取消")}
    };
    public static String EMAIL_STATUS__NA = "NA"; // not applicable
    public static String EMAIL_STATUS__TBS = "TBS"; // to be sent
    public static String EMAIL_STATUS__SENT = "SENT"; // sent
    public static Object[] EMAIL_STATUS_MAP = new Object[]{
        new String[]{EMAIL_STATUS__NA, Lang.set("無")},
        new String[]{EMAIL_STATUS__TBS, Lang.set("待發送")},
        new String[]{EMAIL_STATUS__SENT, Lang.set("已發送")}
    };

    public Receipt(){
    }

    public Receipt(int receipt_seq){
        // Passes a null connection on to load and so to DBUtil.run.
        this(receipt_seq, null);
    }

    public Receipt(int receipt_seq, DBConn conn){
        g_Receipt_seq = receipt_seq;
        load(conn);
    }

    public int getReceipt_seq(){
        return g_Receipt_seq;
    }

    public String getId(){
        return g_Id;
    }

    public Timestamp getDate(){
        return g_Date;
    }

    public String getStatus(){
        return g_Status;
    }

    public String getOffer_from(){
        return g_Offer_from;
    }

    public String getPayment_method(){
        return g_Payment_method;
    }

    public String getCheque_no(){
        return g_Cheque_no;
    }

    public int getMember_seq(){
        return g_Member_seq;
    }

    public String getRemark(){
        return g_Remark;
    }

    public String getRequire_receipt(){
        return g_Require_receipt;
    }

    public String getEmail_status(){
        return g_Email_status;
    }

    public Timestamp getEmail_time(){
        return g_Email_time;
    }

    private void load(DBConn conn){
        String sql = "select * from receipt where receipt_seq=?";
        RecordList r = DBUtil.run(sql, g_Receipt_seq, conn);
        if (!r.isEmpty()) {
            r.setCurrentRow(0);
            g_Id = r.getS("id");
            g_Date = r.getT("date");
            g_Status = r.getS("status");
            g_Offer_from = r.getS("offer_from");
            g_Payment_method = r.getS("payment_method");
            g_Cheque_no = r.getS("cheque_no");
            g_Member_seq = r.getI("member_seq");
            g_Remark = r.getS("remark");
            g_Require_receipt = r.getS("require_receipt");
            g_Email_status = r.getS("email_status");
            g_Email_time = r.getT("email_time");
        }
    }

    public static int insert(String id, Timestamp date, String status, String offer_from, String payment_method, String cheque_no, int member_seq, String remark, String require_receipt, RecordList items){
        String sql = "insert into receipt(" +
            " receipt_seq,id,date,status,offer_from,payment_method,cheque_no,member_seq,remark,require_receipt,email_status)" +
            "values(?,?,?,?,?,?,?,?,?,?,?)";

        DBConn conn = new DBConn();

        // Sequence, member lookup, insert and item writes all share conn, so they are committed
        // together and isSuccessful covers the whole series of statements.
        int receipt_seq = DBUtil.getNextValueFor("receipt_seq", conn);
        Member m = new Member(member_seq, conn);
        String email_status = EMAIL_STATUS__NA;
        // TBS only when all four hold: status CP, require_receipt Y, the member's receipt type
        // email, and enableEmail Y; for example a CP receipt with require_receipt N is stored as
        // NA.
        if (status.equals(Receipt.STATUS__CP) && require_receipt.equals(SystemCode.YN__Y) &&
            m.getReceipt_type().equals(Member.RECEIPT_TYPE__EMAIL) && Config.getS(Config.enableEmail).equals(SystemCode.YN__Y))
            email_status = EMAIL_STATUS__TBS;
        DBUtil.run(sql, new Object[]{new Integer(receipt_seq), id, date, status, offer_from, payment_method, cheque_no, new Integer(member_seq), remark, require_receipt, email_status}, conn);
        ReceiptItem.update(receipt_seq, items, conn);
        conn.commit();
        // Callers get the new sequence, or -1 when the connection reports a failure after commit.
        return conn.isSuccessful() ? receipt_seq : -1;
    }

    public static int update(int receipt_seq, String id, Timestamp date, String status, String offer_from, String payment_method, String cheque_no, int member_seq, String remark, String require_receipt, RecordList items){
        String sql = "update receipt set " +
            "id=?,date=?,status=?,offer_from=?,payment_method=?,cheque_no=?,member_seq=?,remark=?,require_receipt=?,email_status=?,email_time=?" +
            " where receipt_seq=?";

        DBConn conn = new DBConn();

        Member m = new Member(member_seq, conn);
        Receipt rc = new Receipt(receipt_seq, conn);
        // Starting from the stored email state means cases matched by none of the branches below
        // keep it, e.g. a WA receipt that was TBS stays TBS with its time unchanged.
        String email_status = rc.getEmail_status();
        Timestamp email_time = rc.getEmail_time();
        // && binds tighter than ||, so this reads (CP and receipt not required) or email disabled;
        // with email disabled every updated receipt is reset to NA, whatever its status.
        if (status.equals(Receipt.STATUS__CP) && require_receipt.equals(SystemCode.YN__N) ||
            Config.getS(Config.enableEmail).equals(SystemCode.YN__N)) {
            email_status = EMAIL_STATUS__NA;
            email_time = null;
        } else if (status.equals(Receipt.STATUS__CP) && require_receipt.equals(SystemCode.YN__Y) &&
            m.getReceipt_type().equals(Member.RECEIPT_TYPE__EMAIL) && !rc.getEmail_status().equals(EMAIL_STATUS__SENT)) {
            // Reached only when email is enabled; a receipt already SENT fails this test and,
            // being CP, also skips the CL branch, so it keeps SENT and its email_time.
            email_status = EMAIL_STATUS__TBS;
            email_time = null;
        } else if (status.equals(STATUS__CL)) {
            email_status = EMAIL_STATUS__NA;
            email_time = null;
        }

        DBUtil.run(sql, new Object[]{id, date, status, offer_from, payment_method, cheque_no, new Integer(member_seq), remark, require_receipt, email_status, email_time, new Integer(receipt_seq)}, conn);
        ReceiptItem.update(receipt_seq, items, conn);
        conn.commit();
        return conn.isSuccessful() ? receipt_seq : -1;
    }

    public static boolean existID(String id, int receipt_seq){
        // Leaving out the receipt's own row lets an existing receipt be saved with its unchanged
        // id; returns true if any other receipt has this id.
        String sql = "select 1 from receipt where id=? and receipt_seq<>?";

        RecordList r = DBUtil.run(sql, new Object[]{id, new Integer(receipt_seq)});
        return !r.isEmpty() ? true : false;
    }

    public static RecordList search(String offer_form, Timestamp start_date, Timestamp end_date, String status, String payment_method, String remark, boolean orderDesc){
        // The end bound is strict (<) against end_date shifted by TimeUtil.adjustDate(end_date,
        // 1); the remark filter searches the receipt remark and the item note joined by a newline,
        // with coalesce keeping one null from blanking the text.
        SQLWhereClause clause = new SQLWhereClause(
            "and",
            new String[]{
                "lower(rc.offer_from) like lower(?)",
                "rc.date>=?",
                "rc.date<?",
                "status=?",
                "payment_method=?",
                "lower(coalesce(rc.remark,'')||'\n'||coalesce(ri.note,'')) like lower(?)"
            },
            new Object[]{Tools.pad(offer_form), start_date, TimeUtil.adjustDate(end_date, 1), status, payment_method, Tools.pad(remark)}
        );

        // The inner join with receipt_item and the grouping give one row per receipt with its item
        // amounts summed as total, so receipts with no items are not returned; rows are capped at
        // 1000 after ordering by id, and 'N' adds a constant selected column.
        String sql = "select rc.receipt_seq,rc.id,rc.date,rc.status,rc.offer_from,sum(ri.amount) as total,rc.email_status,'N' as selected from receipt rc,receipt_item ri where rc.receipt_seq=ri.receipt_seq"+clause.getConds()+
            " group by rc.receipt_seq,rc.id,rc.date,rc.status,rc.offer_from,rc.email_status,rc.email_time" +
            " order by rc.id "+(orderDesc ? "desc" : "")+
            " limit 1000";

        RecordList r = DBUtil.run(sql, clause.getPrepValues());
        // Status and email_status come back as display names, not codes, so callers must not
        // compare them with the STATUS__ or EMAIL_STATUS__ constants.
        for (int i=0; i<r.size(); i++) {
            r.setCurrentRow(i);
            r.setS("status", Tools.getStatusName(STATUS_MAP, r.getS("status")));
            r.setS("email_status", Tools.getStatusName(EMAIL_STATUS_MAP, r.getS("email_status")));
        }
        return r;
    }

    public static RecordList getMemberReceipts(int member_seq, String sub_type, Timestamp start_date, Timestamp end_date){
        SQLWhereClause clause = new SQLWhereClause(
            "and",
            new String[]{
                "rci.sub_type=?",
                "rc.date>=?",
                "rc.date<?"
            },
            new Object[]{sub_type, start_date, TimeUtil.adjustDate(end_date, 1)}
        );

        // member_seq is joined into the SQL as an int and only CP receipts are listed; sub_type is
        // replaced by the master_code name through the join.
        String sql = "select rc.id,rc.date,mc.name as sub_type,rci.type,rci.target_date,rci.note,rci.amount" +
            " from receipt rc,receipt_item rci,master_code mc" +
            " where rc.receipt_seq=rci.receipt_seq and rci.sub_type=mc.code and rc.member_seq="+member_seq+" and rc.status='"+STATUS__CP+"'" + clause.getConds() +
            " order by rc.id desc";

        RecordList r = DBUtil.run(sql, clause.getPrepValues());
        // Item type codes are swapped for their names, one call per code in TYPE_MAP.
        r.replaceColValue("type", TYPE__OFFERING, Tools.getStatusName(TYPE_MAP, TYPE__OFFERING));
        r.replaceColValue("type", TYPE__CHARGE, Tools.getStatusName(TYPE_MAP, TYPE__CHARGE));
        return r;
    }

}
