/*
 * Holds one row of the receipt table as a read-only object and offers static helpers for the
 * receipt email workflow. The int constructors store the sequence and then call load, which fills
 * every field from the first matching row. The no-argument constructor leaves all defaults in
 * place. The static code lists pair each stored code with its display label. The static queries
 * select receipts whose email_status is TBS, along with their items, and mark one receipt SENT
 * once it has been mailed.
 */
package org.beldatec.account;

import java.sql.Timestamp;

import system.Lang;
import util.RecordList;
import database.DBConn;
import database.DBUtil;

public class Receipt
{
    /**
     * The -1, empty-string and null initial values stay in place when load finds no row; for
     * example, new Receipt(999) with no such row gives getId() "" and getMember_seq() -1.
     */
    private int g_Receipt_seq = -1;
    private String g_Id = "";
    private Timestamp g_Date = null;
    private String g_Status = "";
    private String g_Offer_from = "";
    private String g_Cheque_no = "";
    private int g_Member_seq = -1;
    private String g_Remark = "";
    private String g_Require_receipt = "";
    private String g_Email_status = "";
    private Timestamp g_Email_time = null;

    
    public Receipt()
    {
    }
    
    public Receipt(int receipt_seq)
    {
        this(receipt_seq, null);
    }
    
    public Receipt(int receipt_seq, DBConn conn)
    {
        g_Receipt_seq = receipt_seq;
        
        // load must run after g_Receipt_seq is assigned, because its query binds that value as the
        // key.
        load(conn);
    }

    public int getReceipt_seq()
    {
        return g_Receipt_seq;
    }
    
    public String getId()
    {
        return g_Id;
    }

    public Timestamp getDate()
    {
        return g_Date;
    }

    public String getStatus()
    {
        return g_Status;
    }

    public String getOffer_from()
    {
        return g_Offer_from;
    }

    public String getCheque_no()
    {
        return g_Cheque_no;
    }

    public int getMember_seq()
    {
        return g_Member_seq;
    }

    public String getRemark()
    {
        return g_Remark;
    }

    public String getRequire_receipt()
    {
        return g_Require_receipt;
    }

    public String getEmail_status()
    {
        return g_Email_status;
    }

    public Timestamp getEmail_time()
    {
        return g_Email_time;
    }
    
    private void load(DBConn conn)
    {
        String sql="select * from receipt where receipt_seq=?";
        RecordList r = DBUtil.run(sql, g_Receipt_seq, conn);
        // Only the first row is read, so receipt_seq is treated as a single-row key; with no row
        // every field keeps its default.
        if (!r.isEmpty())
        {
            r.setCurrentRow(0);
            g_Id = r.getS("id");
            g_Date = r.getT("date");
            g_Status = r.getS("status");
            g_Offer_from = r.getS("offer_from");
            g_Cheque_no = r.getS("cheque_no");
            g_Member_seq = r.getI("member_seq");
            g_Remark = r.getS("remark");
            g_Require_receipt = r.getS("require_receipt");
            g_Email_status = r.getS("email_status");
            g_Email_time = r.getT("email_time");
        }
    }    
    
    /***************** Static Methods *********************/
    public static String TYPE__OFFERING = "OF";
    public static String TYPE__CHARGE = "CH";
    /**
     * Each entry is a {code, label} String pair, and Tools.getStatusName looks labels up by code,
     * as ReceiptPrintout does for item types.
     */
    public static Object[] TYPE_MAP = { new String[]{TYPE__OFFERING, Lang.set("奉獻")},
                                        new String[]{TYPE__CHARGE, Lang.set("收費")}
    };

    public static String STATUS__WA = "WA";     // Waiting for confirmation
    public static String STATUS__CP = "CP";     // Completed
    public static String STATUS__CL = "CL";     // Cancelled
    public static Object[] STATUS_MAP = {   new String[]{STATUS__WA, Lang.set("待批核")},
                                            new String[]{STATUS__CP, Lang.set("已確定")},
                                            new String[]{STATUS__CL, Lang.set("已取消")}                                        
    };
    
    public static String EMAIL_STATUS__NA = "NA";     // No need to send email
    public static String EMAIL_STATUS__TBS = "TBS";     // To be sent
    public static String EMAIL_STATUS__SENT = "SENT";     // Sent
    public static Object[] EMAIL_STATUS_MAP = {   new String[]{EMAIL_STATUS__NA, Lang.set("無")},
                                                  new String[]{EMAIL_STATUS__TBS, Lang.set("待發送")},
                                                  new String[]{EMAIL_STATUS__SENT, Lang.set("已發送")}                                        
    };    

    public static void updateEmailStatus(int receipt_seq)
    {
        // email_time takes the database server's clock through now(), not the JVM's time.
        String sql = "update receipt set email_status=?,email_time=now() where receipt_seq=?";
        DBUtil.run(sql, new Object[]{EMAIL_STATUS__SENT, new Integer(receipt_seq)});
    }
    
    public static RecordList getEmailReceipts()
    {
        // Filters on the same TBS status as getEmailReceiptItems, so the mailer can match the two
        // lists by receipt_seq.
        String sql = "select receipt_seq,id,date,offer_from,cheque_no,member_seq,require_receipt,email_status from receipt where email_status='"+EMAIL_STATUS__TBS+"'";
        return DBUtil.run(sql);
    }
    
    public static RecordList getEmailReceiptItems()
    {
        // The join to receipt only filters by its email_status; a TBS receipt with no items
        // contributes no rows to this list.
        String sql = "select ri.receipt_seq,ri.type,ri.target_date,ri.note,ri.amount from receipt as rc,receipt_item as ri where rc.receipt_seq=ri.receipt_seq and rc.email_status='"+EMAIL_STATUS__TBS+"'";
        return DBUtil.run(sql);
    }
}
