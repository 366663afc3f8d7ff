/*
 * Reads and writes voucher header rows and runs the voucher queries used by the entry and list
 * screens. An instance holds one voucher loaded by its sequence, while the static methods insert
 * or update a header together with its items on one DBConn and commit them together. search finds
 * vouchers by id, account, date range and remark, sums each one's debits and swaps status codes
 * for display names through STATUS_MAP. Further queries check for duplicate ids, list the accounts
 * usable on a voucher and fetch vouchers that are not cancelled.
 */
package account;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;
import java.util.ArrayList;

import system.Lang;
import system.SystemCode;

import util.RecordList;
import util.TimeUtil;
import util.Tools;

/*
 * 凭证主档.
 */

public class Voucher {
    /**
     * These defaults remain when load finds no row for the sequence.
     */
    private int g_Ac_doc_seq=-1;
    private String g_Id="";
    private Timestamp g_Date=null;
    private String g_Status="";

    /**
     * These names serve both as SQL column names and as RecordList keys.
     */
    public  static String AC_DOC_SEQ="ac_doc_seq";
    public  static String ID="id";
    public  static String DATE="date";
    public  static String STATUS="status";
    public static String STATUS__IP="IP";
    public static String STATUS__CP="CP";
    public static String STATUS__CL="CL";
    /**
     * Each entry pairs a status code with its display label; search uses it to replace codes with
     * labels.
     */
    public static Object[] STATUS_MAP=new Object[] {
                                                  new String[] {STATUS__IP,Lang.set("處理中")},
                                                  new String[] {STATUS__CP,Lang.set("已確定")},
                                                  new String[] {STATUS__CL,Lang.set("已取消")}};

    public Voucher() {
    }

    /**
     * Loads the header straight away, so the getters reflect the database row.
     */
    public Voucher(int ac_doc_seq) {
        g_Ac_doc_seq=ac_doc_seq;
        load();
    }

    public int getAc_doc_seq() {
        return g_Ac_doc_seq;
    }


    public String getId() {
        return g_Id;
    }


    public Timestamp getDate() {
        return g_Date;
    }


    public String getStatus() {
        return g_Status;
    }


    private void load() {
        String sql="select id,date,status from voucher where ac_doc_seq=?";
        RecordList r=DBUtil.run(sql,g_Ac_doc_seq);
        if(!r.isEmpty()) {
            r.setCurrentRow(0);
            g_Id=r.getS(ID);
            g_Date=r.getT(DATE);
            g_Status=r.getS(STATUS);
        }
    }

    /**
     * Takes the next sequence on the same connection, inserts the header and writes the items
     * through VoucherItem.update before one commit; it returns the new sequence, or -1 if the
     * connection reports failure.
     */
    public static int insert(String id,Timestamp date,String status,RecordList items) {
        String sql="insert into voucher( "+
                   "ac_doc_seq,id,date,status"+
                   ")values(?,?,?,?)";
        DBConn conn=new DBConn();
        int ac_doc_seq=DBUtil.getNextValueFor(Voucher.AC_DOC_SEQ,conn);
        DBUtil.run(sql,new Object[] {new Integer(ac_doc_seq),id,date,status},conn);
        VoucherItem.update(ac_doc_seq,items,conn);
        conn.commit();
        return conn.isSuccessful()?ac_doc_seq:-1;
    }
    /**
     * Same flow as insert but for an existing sequence: the header update and item writes share
     * one connection and commit, and the given sequence comes back on success, -1 otherwise.
     */
    public static int update(int ac_doc_seq,String id,Timestamp date,String status,RecordList items) {
        String sql="update voucher set "+
                   "id=?,date=?,status=? where ac_doc_seq=?";
        DBConn conn=new DBConn();
        DBUtil.run(sql,new Object[] {id,date,status,new Integer(ac_doc_seq)},conn);
        VoucherItem.update(ac_doc_seq,items,conn);
        conn.commit();
        return conn.isSuccessful()?ac_doc_seq:-1;
    }
    /**
     * 是否已經有其他傳票使用相同的編號
     *
     * @param id String
     * @param ac_doc_seq int
     * @return boolean
     */
    public static boolean existID(String id,int ac_doc_seq) {
        // Excludes the voucher's own sequence so an unchanged id is not reported; for example, id
        // "V001" with sequence 5 is true only if a voucher other than 5 uses "V001".
        String sql="select 'x' from voucher where id=? and ac_doc_seq<>?";
        RecordList r=DBUtil.run(sql,new Object[] {id,new Integer(ac_doc_seq)});
        return !r.isEmpty();
    }

    /**
     * The date range uses >= start_date and < TimeUtil.adjustDate(end_date,1); the name, account
     * and remark filters are matched case-insensitively with LIKE.
     */
    public static RecordList search(String id,String ac_id,Timestamp start_date,Timestamp end_date,
                                    String remark) {
        // coalesce keeps a null remark or cheque number from making the whole concatenation null,
        // so either field can match the remark filter.
        SQLWhereClause clause=new SQLWhereClause("and",
                                                 new String[] {"lower(vo2.ID) like lower(?)",
                                                               "lower(ac.ID) like lower(?)",
                                                               "vo2."+Voucher.DATE+">=?",
                                                               "vo2."+Voucher.DATE+"<?",
                                                               "lower(coalesce(voi2.remark,'')||'\n'||coalesce(voi2.cheque_no,'')) like lower(?)"},

                                                 new Object[] {Tools.pad(id),Tools.pad(ac_id),
                                                               start_date,TimeUtil.
                                                               adjustDate(end_date,1),
                                                               Tools.pad(remark)});
        // The subquery picks vouchers with at least one matching item, and the outer query then
        // sums the debits of all their items, not only the matching ones; results are newest first
        // and capped at 1000 rows.
        String sql=
            "select vo."+AC_DOC_SEQ+","+
            "vo."+ID+","+
            "vo."+DATE+","+
            "vo."+STATUS+","+
            "sum(voi.debit) as amount,"+
            "'n' as selected "+
            "from voucher vo,voucher_item voi where vo."+AC_DOC_SEQ+
            "=voi.ac_doc_seq and vo."+AC_DOC_SEQ+" in( "+
            "  select  "+
            " vo2."+AC_DOC_SEQ+
            "   from  "+
            " voucher vo2"+
            "   ,voucher_item voi2"+
            "   ,ac_master ac"+
            "   where  "+
            " vo2."+AC_DOC_SEQ+"=voi2.ac_doc_seq"+
            "   and voi2.ac_seq=ac.ac_seq"+clause.getConds()+" )"+
            " group by vo."+AC_DOC_SEQ+",vo."+ID+",vo."+DATE+",vo."+STATUS+
            " order by vo."+DATE+" desc,vo."+ID+" desc limit 1000";
        RecordList r=DBUtil.run(sql,clause.getPrepValues());
        // Status codes are replaced in place with their labels, so callers receive display text
        // rather than codes.
        for(int i=0;i<r.size();++i) {
            r.setCurrentRow(i);
            r.setS(STATUS,Tools.getStatusName(STATUS_MAP,r.getS(STATUS)));
        }
        return r;
    }


    /**
     * 取出所有有效的子帳戶, 以及此傳票已使用的帳戶
     *
     * @return ArrayList
     */
    public ArrayList getAllChildAccounts() {
        // The union adds this voucher's own item accounts to the active non-parent accounts, so an
        // item whose account is now inactive or a parent still shows its name; union also removes
        // duplicates.
        String sql="select distinct ac.ac_seq"+
                   ",ac.id,ac.id||' '||ac.name as name from "+
                   "ac_master ac where ac.is_parent='N' and ac.status='"+
                   SystemCode.STATUS__A+
                   "' union "+
                   "select voi.ac_seq,ac.id ,ac.id"+
                   "||' '||ac.name"+
                   " as name from voucher_item voi,"+
                   "ac_master ac where voi.ac_seq=ac.ac_seq"+
                   " and voi.ac_doc_seq"+
                   "="+getAc_doc_seq()+" order by "+
                   "ac.id";
        return DBUtil.run(sql);
    }

    /**
     * 取出指定且未取消的傳票
     *
     * @param ac_doc_seqs ArrayList
     * @return RecordList
     */
    public static RecordList getVouchers(ArrayList ac_doc_seqs) {
        // Vouchers with status CL are left out, and the rest are ordered by date, then id.
        String sql="select "+
                   ""+AC_DOC_SEQ+","+
                   ""+ID+","+
                   ""+DATE+""+
                   " from voucher where "+
                   ""+STATUS+"<>'"+STATUS__CL+"'"+
                   " and "+AC_DOC_SEQ+" in"+DBUtil.getSQLInValues(ac_doc_seqs)+
                   " order by date,id";
        return DBUtil.run(sql);
    }



}
