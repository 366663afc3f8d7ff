package system;

/**
 * 使用者權限 (table user_privilege): a privilege a user holds in a member group.
 */
public class UserPrivilege
{
    //db column names
    public static final String MEMBER_GROUP_SEQ = "member_group_seq";
}
