package system;

import database.DBConn;
import database.DBUtil;

import java.util.ArrayList;

import util.ArrayUtil;
import util.RecordList;

/**
 * 自定選項 (table master_code): the codes of the MasterGroup groups. A code is unique over all
 * groups, so a name is found by its code alone.
 */
public class MasterCode
{
    //db column names
    public static final String CODE = "code";
    public static final String NAME = "name";
    public static final String DISPLAY_ORDER = "display_order";
    public static final String DEFAULT_ITEM = "default_item";
    public static final String STATUS = "status";

    private String g_Code_group = "";
    private RecordList g_Codes = null;

    /**
     * Reads every code of the group, in use or not, for editing.
     */
    public MasterCode(String code_group)
    {
        g_Code_group = code_group;
        String sql = "select code,name,display_order,default_item,status from master_code"+
                     " where code_group=? order by display_order,name";
        g_Codes = DBUtil.run(sql, g_Code_group);
    }

    public RecordList getCodes()
    {
        return g_Codes;
    }

    /**
     * The codes in use of a group, for combo boxes: code, name, default_item.
     */
    public static RecordList getCodes(String code_group)
    {
        String sql = "select code,name,default_item from master_code"+
                     " where code_group=? and status=? order by display_order,name";
        return DBUtil.run(sql, new Object[]{code_group, SystemCode.STATUS__A});
    }

    /**
     * "" for an unknown code.
     */
    public static String getName(String code)
    {
        String sql = "select name from master_code where code=?";
        RecordList r = DBUtil.run(sql, code);
        return r.isEmpty() ? "" : r.getS(NAME, 0);
    }

    /**
     * The code of the group's default item in use, or "" when there is none.
     */
    public static String getGroupDefaultItem(String code_group)
    {
        String sql = "select code from master_code where code_group=? and default_item=? and status=?";
        RecordList r = DBUtil.run(sql, new Object[]{code_group, SystemCode.YN__Y, SystemCode.STATUS__A});
        return r.isEmpty() ? "" : r.getS(CODE, 0);
    }

    /**
     * Saves the edited codes of a group in one commit. A row with an empty code is new and gets
     * its code from master_code_seq. Codes are never deleted; they are put out of use by status.
     */
    public static void update(String code_group, ArrayList items)
    {
        String insert_sql = "insert into master_code(code,code_group,name,display_order,default_item,status)"+
                            " values(?,?,?,?,?,?)";
        String update_sql = "update master_code set name=?,display_order=?,default_item=?,status=?"+
                            " where code=? and code_group=?";
        DBConn conn = new DBConn();
        for (int i=0; i<items.size(); i++) {
            String code = ArrayUtil.getString(CODE, i, items);
            String name = ArrayUtil.getString(NAME, i, items);
            int display_order = ArrayUtil.getInt(DISPLAY_ORDER, i, items);
            String default_item = ArrayUtil.getString(DEFAULT_ITEM, i, items);
            String status = ArrayUtil.getString(STATUS, i, items);
            if (code.equals("")) {
                code = String.valueOf(DBUtil.getNextValueFor("master_code_seq", conn));
                DBUtil.run(insert_sql, new Object[]{code, code_group, name, display_order, default_item, status}, conn);
            } else {
                DBUtil.run(update_sql, new Object[]{name, display_order, default_item, status, code, code_group}, conn);
            }
        }
        conn.commit();
    }
}
