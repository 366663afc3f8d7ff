package system;

import database.DBConn;
import database.DBUtil;

import member.Member;
import member.MemberGroup;

import org.beldatec.common.Config;
import org.beldatec.common.Constants;

import util.RecordList;
import util.Tools;

/**
 * 使用者 (table user) and the privileges of the logged-in user.
 * A privilege held in a member group covers that group and all its sub groups; privileges without
 * member group are held in the root group.
 */
public class User
{
    public static final int ADMIN_USER_SEQ = 1;

    private int g_User_seq = -1;
    private String g_Login_id = "";
    private int g_Member_seq = -1;
    private String g_Known_version = "";
    private String g_Status = "";

    public User(int user_seq)
    {
        g_User_seq = user_seq;
        load();
    }

    public int getUser_seq()          { return g_User_seq;      }

    public String getLogin_id()       { return g_Login_id;      }

    public int getMember_seq()        { return g_Member_seq;    }

    public String getKnown_version()  { return g_Known_version; }

    public String getStatus()         { return g_Status;        }

    private void load()
    {
        String sql = "select * from user where user_seq=?";
        RecordList r = DBUtil.run(sql, g_User_seq);
        if (!r.isEmpty()) {
            r.setCurrentRow(0);
            g_Login_id = r.getS("login_id");
            g_Member_seq = r.getI("member_seq");
            g_Known_version = r.getS("known_version");
            g_Status = r.getS("status");
        }
    }

    /**
     * Passwords are kept as md5: admin's in config adminPwd, other users' in their member row.
     * On success the user becomes the logged-in user of UserSession.
     */
    public static boolean login(String login_id, String password)
    {
        String sql = "select u.user_seq,mb.password from user u"+
                     " left join member mb on u.member_seq=mb.member_seq"+
                     " where u.login_id=? and u.status=?";
        RecordList r = DBUtil.run(sql, new Object[]{login_id, SystemCode.STATUS__A});
        if (r.isEmpty())
            return false;
        int user_seq = r.getI("user_seq", 0);
        String pwd = (user_seq == ADMIN_USER_SEQ) ? Config.getS(Config.adminPwd) : r.getS("password", 0);
        if (!Tools.md5(password).equals(pwd))
            return false;
        UserSession.setLoginUserSeq(user_seq);
        return true;
    }

    /**
     * Whether the logged-in user holds the privilege in any member group.
     */
    public static boolean hasPrivilege(String privilege)
    {
        String sql = "select 'x' from user_privilege where user_seq=? and privilege=?";
        return !DBUtil.run(sql, new Object[]{UserSession.getLoginUserSeq(), privilege}).isEmpty();
    }

    /**
     * Whether the logged-in user holds the privilege in the member group or one of its parents.
     */
    public static boolean hasPrivilegeInGroup(String privilege, int member_group_seq)
    {
        RecordList mgs = getMGsByPrivilege(privilege, false);
        return mgs.indexOf(UserPrivilege.MEMBER_GROUP_SEQ, member_group_seq) != -1;
    }

    /**
     * The member groups where the logged-in user holds the privilege, with their sub groups.
     *
     * @param active_only   true: only groups not yet ended
     * @return RecordList   member_group_seq, name; ordered by member_group_seq, so a group comes
     *                      before its sub groups
     */
    public static RecordList getMGsByPrivilege(String privilege, boolean active_only)
    {
        String sql = "with recursive mgs(member_group_seq) as ("+
                     " select member_group_seq from user_privilege where user_seq=? and privilege=?"+
                     " union"+
                     " select mg.member_group_seq from member_group mg,mgs"+
                     " where mg.parent_group_seq=mgs.member_group_seq)"+
                     " select mg.member_group_seq,mg.name from member_group mg"+
                     " where mg.member_group_seq in (select member_group_seq from mgs)"+
                     (active_only ? " and mg.end_date>=curdate()" : "")+
                     " order by mg.member_group_seq";
        return DBUtil.run(sql, new Object[]{UserSession.getLoginUserSeq(), privilege});
    }

    /**
     * Remembers the newest version the user has been told of, so the update check keeps quiet.
     */
    public static void setKnownVersion(String version, int user_seq)
    {
        String sql = "update user set known_version=? where user_seq=?";
        DBUtil.run(sql, new Object[]{version, user_seq});
    }

    /**
     * All users, with the display name of their member (none for admin).
     *
     * @return RecordList   user_seq, login_id, member_seq, member_id, display_name
     */
    public static RecordList getUsers()
    {
        String sql = "select u.user_seq,u.login_id,u.member_seq,mb.member_id"+Member.getSelectDisplayNameSQL()+
                     " from user u left join member mb on u.member_seq=mb.member_seq"+
                     " order by u.login_id";
        return DBUtil.run(sql);
    }

    /**
     * The members a user may belong to.
     *
     * @return RecordList   member_seq, item_name (member id and display name)
     */
    public static RecordList getMembers()
    {
        String sql = "select mb.member_seq,mb.member_id"+Member.getSelectDisplayNameSQL()+
                     " from member mb order by mb.member_id";
        RecordList r = DBUtil.run(sql);
        for (int i=0; i<r.size(); i++)
            r.setS("item_name", r.getS("member_id", i)+" "+r.getS(Member.DISPLAY_NAME, i), i);
        return r;
    }

    /**
     * Every privilege of user_privilege_base, in display order, with selected Y where the user holds
     * it: one row for each member group it is held in, one row with the root group where not held.
     *
     * @return RecordList   privilege, name, has_member_group, selected, member_group_seq
     */
    public static RecordList getPrivileges(int user_seq)
    {
        String sql = "select b.privilege,b.name,b.has_member_group"+
                     ",case when up.privilege is null then 'N' else 'Y' end as selected"+
                     ",coalesce(up.member_group_seq,?) as member_group_seq"+
                     " from user_privilege_base b"+
                     " left join user_privilege up on up.privilege=b.privilege and up.user_seq=?"+
                     " order by b.display_seq,up.member_group_seq";
        return DBUtil.run(sql, new Object[]{MemberGroup.ROOT_GROUP_SEQ, user_seq});
    }

    /**
     * Whether no other user has the login id.
     */
    public static boolean isLoginIdAllowed(String login_id, int user_seq)
    {
        String sql = "select 'x' from user where login_id=? and user_seq<>?";
        return DBUtil.run(sql, new Object[]{login_id, user_seq}).isEmpty();
    }

    /**
     * Adds a user with the privileges of getPrivileges' rows; returns the new user_seq.
     * The password is its member's password. The update check starts from this version.
     */
    public static int insert(String login_id, int member_seq, String status, String password, RecordList privileges)
    {
        String sql = "insert into user(user_seq,login_id,member_seq,known_version,status) values(?,?,?,?,?)";
        DBConn conn = new DBConn();
        int user_seq = DBUtil.getNextValueFor("user_seq", conn);
        DBUtil.run(sql, new Object[]{user_seq, login_id, member_seq, Constants.VERSION, status}, conn);
        save(user_seq, member_seq, password, privileges, conn);
        conn.commit();
        return user_seq;
    }

    /**
     * An empty password keeps the current one.
     */
    public static void update(int user_seq, String login_id, int member_seq, String status, String password, RecordList privileges)
    {
        String sql = "update user set login_id=?,member_seq=?,status=? where user_seq=?";
        DBConn conn = new DBConn();
        DBUtil.run(sql, new Object[]{login_id, member_seq, status, user_seq}, conn);
        save(user_seq, member_seq, password, privileges, conn);
        conn.commit();
    }

    // password (admin's in config adminPwd, others' in their member row) and privileges
    private static void save(int user_seq, int member_seq, String password, RecordList privileges, DBConn conn)
    {
        if (!password.equals("")) {
            if (user_seq == ADMIN_USER_SEQ)
                Config.setS(Config.adminPwd, Tools.md5(password));
            else
                Member.updatePassword(member_seq, password, conn);
        }
        DBUtil.run("delete from user_privilege where user_seq=?", user_seq, conn);
        String sql = "insert into user_privilege(user_privilege_seq,user_seq,member_group_seq,privilege)"+
                     " values(next value for user_privilege_seq,?,?,?)";
        for (int i=0; i<privileges.size(); i++) {
            if (!privileges.getS("selected", i).equals(SystemCode.YN__Y))
                continue;
            // privileges without member group are held in the root group
            int mg_seq = privileges.getS("has_member_group", i).equals(SystemCode.YN__Y) ?
                         privileges.getI(UserPrivilege.MEMBER_GROUP_SEQ, i) : MemberGroup.ROOT_GROUP_SEQ;
            DBUtil.run(sql, new Object[]{user_seq, mg_seq, privileges.getS("privilege", i)}, conn);
        }
    }
}
