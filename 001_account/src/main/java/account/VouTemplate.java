/*
 * Loads one voucher template's id and status by its seq, and saves a template together with its
 * items as one unit of work. insert and update open a DBConn, write the vou_template row, and pass
 * the same connection to VouTemplateItem.update to replace the items. They then commit once and
 * return the seq or -1. search, existID and getActiveTemplate serve the list and voucher dialogs,
 * while getAllChildAccounts uses the seq this object was built with.
 */
package account;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import system.SystemCode;

import util.RecordList;
import util.Tools;

/*
 * 傳票範本(vou_template): a named set of voucher items to start a voucher from.
 */

public class VouTemplate {
    /**
     * These defaults remain when load finds no row for the seq.
     */
    private int g_Vou_template_seq=-1;
    private String g_Id="";
    private String g_Status="";

    /**
     * This is also the sequence name passed to getNextValueFor when a new template is inserted.
     */
    public static String VOU_TEMPLATE_SEQ="vou_template_seq";

    public VouTemplate(int vou_template_seq) {
        g_Vou_template_seq=vou_template_seq;
        // The indexed getters read row 0. With no row, the id and status keep their empty
        // defaults.
        RecordList r=DBUtil.run("select id,status from vou_template where vou_template_seq=?",vou_template_seq);
        if(!r.isEmpty()) {
            g_Id=r.getS("id",0);
            g_Status=r.getS("status",0);
        }
    }

    public int getVou_template_seq() {
        return g_Vou_template_seq;
    }

    public String getId() {
        return g_Id;
    }

    public String getStatus() {
        return g_Status;
    }

    public static int insert(String id,String status,RecordList items) {
        DBConn conn=new DBConn();
        int vou_template_seq=DBUtil.getNextValueFor(VOU_TEMPLATE_SEQ,conn);
        DBUtil.run("insert into vou_template(vou_template_seq,id,status)values(?,?,?)",
                   new Object[] {vou_template_seq,id,status},conn);
        // The items are written on the same connection before the commit, so the header and its
        // items are kept or lost together.
        VouTemplateItem.update(vou_template_seq,items,conn);
        conn.commit();
        return conn.isSuccessful()?vou_template_seq:-1;
    }

    public static int update(int vou_template_seq,String id,String status,RecordList items) {
        DBConn conn=new DBConn();
        DBUtil.run("update vou_template set id=?,status=? where vou_template_seq=?",
                   new Object[] {id,status,vou_template_seq},conn);
        VouTemplateItem.update(vou_template_seq,items,conn);
        conn.commit();
        return conn.isSuccessful()?vou_template_seq:-1;
    }

    /**
     * 是否已經有其他範本使用相同的名稱; a new template passes -1.
     */
    public static boolean existID(String id,int vou_template_seq) {
        // The <> test excludes the template being saved, so keeping its own name passes. With -1,
        // no row is excluded, so any existing template with the id counts.
        return !DBUtil.run("select 'x' from vou_template where id=? and vou_template_seq<>?",
                           new Object[] {id,vou_template_seq}).isEmpty();
    }

    /**
     * Templates whose name, and any of whose items' account ids, match; empty text matches all.
     * The status column holds display names.
     */
    public static RecordList search(String id,String ac_id) {
        SQLWhereClause clause=new SQLWhereClause("where",
            new String[] {"lower(vt.id) like lower(?)",
                          "vt.vou_template_seq in(select vti.vou_template_seq from vou_template_item vti,"+
                          "ac_master ac where vti.ac_seq=ac.ac_seq and lower(ac.id) like lower(?))"},
            new Object[] {Tools.pad(id),Tools.pad(ac_id)});
        RecordList r=DBUtil.run("select vt.vou_template_seq,vt.id,vt.status from vou_template vt"+
                                clause.getConds()+" order by vt.id",clause.getPrepValues());
        // status is replaced by its display name in place, so the returned list no longer holds
        // codes.
        for(int i=0;i<r.size();i++)
            r.setS("status",SystemCode.getStatus(r.getS("status",i)),i);
        return r;
    }

    /**
     * 使用中的範本, for the voucher dialog's template choice.
     */
    public static RecordList getActiveTemplate() {
        return DBUtil.run("select vou_template_seq,id from vou_template where status=? order by id",
                          SystemCode.STATUS__A);
    }

    /**
     * Active leaf accounts plus any account this template already uses, as in
     * Voucher.getAllChildAccounts.
     */
    public RecordList getAllChildAccounts() {
        // The union drops duplicates when a used account is also an active leaf. The second branch
        // keeps accounts the template already uses even when they are inactive, so those rows
        // still show. The trailing order by id sorts the whole union.
        String sql="select ac.ac_seq,ac.id,ac.id||' '||ac.name as name from ac_master ac "+
                   "where ac.is_parent='N' and ac.status=? union "+
                   "select ac.ac_seq,ac.id,ac.id||' '||ac.name as name from vou_template_item vti,ac_master ac "+
                   "where vti.ac_seq=ac.ac_seq and vti.vou_template_seq=? order by id";
        return DBUtil.run(sql,new Object[] {SystemCode.STATUS__A,g_Vou_template_seq});
    }
}
