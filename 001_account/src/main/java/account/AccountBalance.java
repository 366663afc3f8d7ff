package account;

import database.DBConn;
import database.DBUtil;

import java.sql.Timestamp;
import java.util.ArrayList;

import util.RecordList;
import util.TimeUtil;

/*
 * 帳戶結餘(ac_balance): each account's debit and credit totals in a posted month. adj_debit and
 * adj_credit hold the year-end entries of a year's closing month (see AccountYear).
 * A BALANCE read here is debit minus credit: debit balances positive, credit balances negative.
 */

public class AccountBalance {

    /**
     * 過帳: replaces the month's totals with those of the confirmed items dated in the month. The
     * month's year-end entries go with them; the posting dialog then reposts the year.
     */
    public static void update(int ac_month_seq,Timestamp start_date,Timestamp end_date,DBConn conn) {
        DBUtil.run("delete from ac_balance where ac_month_seq=?",ac_month_seq,conn);
        String sql="insert into ac_balance(ac_month_seq,ac_seq,debit,credit,adj_debit,adj_credit) "+
                   "select ?,ac_seq,sum(debit),sum(credit),0,0 from ac_ledger_vw "+
                   "where date>=? and date<? group by ac_seq";
        DBUtil.run(sql,new Object[] {ac_month_seq,start_date,TimeUtil.adjustDate(end_date,1)},conn);
    }

    public static boolean exist(int ac_month_seq,int ac_seq,DBConn conn) {
        return !DBUtil.run("select 'x' from ac_balance where ac_month_seq=? and ac_seq=?",
                           new Object[] {ac_month_seq,ac_seq},conn).isEmpty();
    }

    public static void insert(int ac_month_seq,int ac_seq,double debit,double credit,double adj_debit,
                              double adj_credit,DBConn conn) {
        DBUtil.run("insert into ac_balance(ac_month_seq,ac_seq,debit,credit,adj_debit,adj_credit)values(?,?,?,?,?,?)",
                   new Object[] {ac_month_seq,ac_seq,debit,credit,adj_debit,adj_credit},conn);
    }

    /**
     * Sets the account's year-end entry in the month. An account with no items in the month gets
     * a row holding only the entry, so every profit-and-loss account of the year is cleared.
     */
    public static void updateAdjust(int ac_month_seq,int ac_seq,double adj_debit,double adj_credit,DBConn conn) {
        String sql="merge into ac_balance b using (values(cast(? as int),cast(? as int))) v(m,a) "+
                   "on b.ac_month_seq=v.m and b.ac_seq=v.a "+
                   "when matched then update set adj_debit=?,adj_credit=? "+
                   "when not matched then insert values(v.m,v.a,0,0,?,?)";
        DBUtil.run(sql,new Object[] {ac_month_seq,ac_seq,adj_debit,adj_credit,adj_debit,adj_credit},conn);
    }

    /**
     * 回復到未調整數: clears the month's year-end entries.
     */
    public static void unadjust(int ac_month_seq,DBConn conn) {
        DBUtil.run("update ac_balance set adj_debit=0,adj_credit=0 where ac_month_seq=?",ac_month_seq,conn);
    }

    /**
     * Debit and credit totals (year-end entries included) of each revenue and expense account over
     * the months starting from start_date1 to start_date2.
     */
    public static ArrayList getProfitAndLossBalances(Timestamp start_date1,Timestamp start_date2,DBConn conn) {
        String sql="select acb.ac_seq,sum(acb.debit+acb.adj_debit) as debit,sum(acb.credit+acb.adj_credit) as credit "+
                   "from ac_balance acb,ac_month acm,ac_master ac "+
                   "where acb.ac_month_seq=acm.ac_month_seq and acb.ac_seq=ac.ac_seq "+
                   "and acm.start_date>=? and acm.start_date<=? and ac.type in('R','E') "+
                   "group by acb.ac_seq";
        return DBUtil.run(sql,new Object[] {start_date1,start_date2},conn);
    }

    /**
     * 承上結餘: balances of the months ended by the date, year-end entries included, so a closed
     * year's income and expense start the next year at zero.
     */
    public static RecordList getBfBalances(Timestamp date,ArrayList ac_seqs) {
        String sql="select acb.ac_seq,sum(acb.debit+acb.adj_debit-acb.credit-acb.adj_credit) as balance "+
                   "from ac_balance acb,ac_month acm where acb.ac_month_seq=acm.ac_month_seq "+
                   "and acm.end_date<=? and acb.ac_seq in"+DBUtil.getSQLInValues(ac_seqs)+
                   " group by acb.ac_seq";
        return DBUtil.run(sql,date);
    }

    /**
     * 本期結餘: balances of the months ending from end_date1 to end_date2, before year-end entries,
     * so the period's income and expense show even when its year is closed.
     */
    public static RecordList getPeriodBalances(Timestamp end_date1,Timestamp end_date2,ArrayList ac_seqs) {
        String sql="select acb.ac_seq,sum(acb.debit-acb.credit) as balance "+
                   "from ac_balance acb,ac_month acm where acb.ac_month_seq=acm.ac_month_seq "+
                   "and acm.end_date>=? and acm.end_date<=? and acb.ac_seq in"+DBUtil.getSQLInValues(ac_seqs)+
                   " group by acb.ac_seq";
        return DBUtil.run(sql,new Object[] {end_date1,end_date2});
    }
}
