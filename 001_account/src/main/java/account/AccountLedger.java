package account;

import database.DBConn;
import database.DBUtil;

import java.sql.Timestamp;

import util.TimeUtil;

/*
 * 分類帳(ac_ledger): the items of the confirmed vouchers as they stood when their month was
 * posted. ac_ledger_vw is the same list unposted.
 */

public class AccountLedger {

    /**
     * 過帳: replaces the month's ledger with the confirmed items dated from start_date to
     * end_date (the whole end day included).
     */
    public static void update(int ac_month_seq,Timestamp start_date,Timestamp end_date,DBConn conn) {
        DBUtil.run("delete from ac_ledger where ac_month_seq=?",ac_month_seq,conn);
        String sql="insert into ac_ledger(ac_item_seq,ac_month_seq,ac_doc_seq,ac_seq,date,id,debit,credit,cheque_no,remark) "+
                   "select ac_item_seq,?,ac_doc_seq,ac_seq,date,id,debit,credit,cheque_no,remark "+
                   "from ac_ledger_vw where date>=? and date<?";
        DBUtil.run(sql,new Object[] {ac_month_seq,start_date,TimeUtil.adjustDate(end_date,1)},conn);
    }
}
