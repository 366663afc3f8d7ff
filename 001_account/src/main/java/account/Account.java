/*
 * Holds one ac_master row read by its seq, along with static queries and writes on the account
 * table. The constructor stores the seq and then loads, so the getters return either the loaded
 * values or the field defaults. insert and update each open their own DBConn, run one statement,
 * commit, and return the seq, or -1 when the connection reports failure. The list queries return
 * RecordLists ordered by id. search also rewrites type and status through SystemCode.
 */
package account;

import database.DBConn;
import database.DBUtil;

import system.SystemCode;

import util.RecordList;

/*
 * 會計帳戶(ac_master). 頂層帳戶的 parent_ac_seq 為 -1.
 */

public class Account {
    /**
     * These defaults remain when load finds no row for the seq.
     */
    private int g_Ac_seq=-1;
    private String g_Id="";
    private String g_Name="";
    private String g_Type="";
    private String g_Is_parent="N";
    /**
     * With no row loaded this reads as a top-level account, the same value real top-level accounts
     * hold.
     */
    private int g_Parent_ac_seq=-1;
    private String g_Status="";
    private String g_Remark="";

    /**
     * The row is read once, here; later changes in the table are not seen by this object.
     */
    public Account(int ac_seq) {
        g_Ac_seq=ac_seq;
        load();
    }

    public int getAc_seq() {
        return g_Ac_seq;
    }

    public String getId() {
        return g_Id;
    }

    public String getName() {
        return g_Name;
    }

    public String getType() {
        return g_Type;
    }

    public String getIs_parent() {
        return g_Is_parent;
    }

    public int getParent_ac_seq() {
        return g_Parent_ac_seq;
    }

    public String getStatus() {
        return g_Status;
    }

    public String getRemark() {
        return g_Remark;
    }

    private void load() {
        String sql="select id,name,type,is_parent,parent_ac_seq,status,remark from ac_master where ac_seq=?";
        RecordList r=DBUtil.run(sql,g_Ac_seq);
        // An empty result leaves every field at its default, so a missing account shows only as an
        // empty id, name and status.
        if(!r.isEmpty()) {
            g_Id=r.getS("id");
            g_Name=r.getS("name");
            g_Type=r.getS("type");
            g_Is_parent=r.getS("is_parent");
            g_Parent_ac_seq=r.getI("parent_ac_seq");
            g_Status=r.getS("status");
            g_Remark=r.getS("remark");
        }
    }

    public static int insert(String id,String is_parent,String name,int parent_ac_seq,String type,
                             String status,String remark) {
        String sql="insert into ac_master(ac_seq,id,name,type,is_parent,parent_ac_seq,status,remark)"+
                   "values(?,?,?,?,?,?,?,?)";
        DBConn conn=new DBConn();
        // The seq is drawn on the same connection as the insert, so both belong to the one commit
        // below.
        int ac_seq=DBUtil.getNextValueFor("ac_seq",conn);
        // The array follows the statement's column list, not the parameter order: is_parent is the
        // second parameter but the fifth value here.
        DBUtil.run(sql,new Object[] {ac_seq,id,name,type,is_parent,parent_ac_seq,status,remark},conn);
        conn.commit();
        // On failure the caller gets -1, even though a seq was already drawn.
        return conn.isSuccessful()?ac_seq:-1;
    }

    public static int update(int ac_seq,String id,String is_parent,String name,int parent_ac_seq,
                             String type,String status,String remark) {
        String sql="update ac_master set id=?,name=?,type=?,is_parent=?,parent_ac_seq=?,status=?,remark=? "+
                   "where ac_seq=?";
        DBConn conn=new DBConn();
        // ac_seq goes last because it binds to the where clause after the seven set columns.
        DBUtil.run(sql,new Object[] {id,name,type,is_parent,parent_ac_seq,status,remark,ac_seq},conn);
        conn.commit();
        return conn.isSuccessful()?ac_seq:-1;
    }

    /**
     * 帳戶列表. The type and status columns hold display names, not codes.
     */
    public static RecordList search(String id,String name) {
        String sql="select ac_seq,id,name,type,status,remark from ac_master "+
                   "where lower(id) like lower(?) and lower(name) like lower(?) order by id";
        // Both patterns are wrapped in %, so an empty id or name matches every row, and lower() on
        // both sides makes the match case-insensitive.
        RecordList r=DBUtil.run(sql,new Object[] {"%"+id+"%","%"+name+"%"});
        for(int i=0;i<r.size();i++) {
            // The codes are overwritten in place, so callers that need the raw type or status
            // codes must read them another way.
            r.setS("type",SystemCode.getAccount(r.getS("type",i)),i);
            r.setS("status",SystemCode.getStatus(r.getS("status",i)),i);
        }
        return r;
    }

    /**
     * 所有帳戶, ordered by id; the statements build the tree from parent_ac_seq.
     */
    public static RecordList getAllAccounts() {
        return DBUtil.run("select ac_seq,id,name,type,is_parent,parent_ac_seq,status,remark "+
                          "from ac_master order by id");
    }

    /**
     * 可作上層的帳戶; name is "id name".
     */
    public static RecordList getAllParentAccounts() {
        // For example, id 1101 with name Cash gives the name "1101 Cash".
        return DBUtil.run("select ac_seq,id,id||' '||name as name from ac_master where is_parent='Y' order by id");
    }

    /**
     * 所有子帳戶(不分現況), for choosing report ranges; name is "id name".
     */
    public static RecordList getAllChildAccounts() {
        return DBUtil.run("select ac_seq,id,id||' '||name as name from ac_master where is_parent='N' order by id");
    }

    /**
     * 可接收年度損益的帳戶: active capital accounts that are not parents.
     */
    public static RecordList getAccountsOfPLRetainedGroup() {
        return DBUtil.run("select ac_seq,id,id||' '||name as name from ac_master "+
                          "where type=? and is_parent='N' and status=? order by id",
                          new Object[] {SystemCode.ACCOUNT_TYPE__CAPITAL,SystemCode.STATUS__A});
    }

    /**
     * A new account (-1) has none, though top-level accounts hold -1 as parent.
     */
    public static boolean existChild(int ac_seq) {
        // The -1 check returns before the query runs, because parent_ac_seq=-1 would otherwise
        // match every top-level account.
        return ac_seq!=-1 && !DBUtil.run("select 'x' from ac_master where parent_ac_seq=?",ac_seq).isEmpty();
    }

    /**
     * -1 when no account has the id.
     */
    public static int getAc_seq(String id) {
        RecordList r=DBUtil.run("select ac_seq from ac_master where id=?",id);
        // Only the first row's ac_seq is returned.
        return r.isEmpty()?-1:r.getI("ac_seq",0);
    }
}
