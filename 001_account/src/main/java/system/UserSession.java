package system;

/**
 * 登入的使用者, set by User.login.
 */
public class UserSession
{
    private static int g_Login_user_seq = -1;

    static void setLoginUserSeq(int user_seq)
    {
        g_Login_user_seq = user_seq;
    }

    public static int getLoginUserSeq()
    {
        return g_Login_user_seq;
    }

    /**
     * The user the work is done for. Nobody acts for another user, so it is the logged-in user.
     */
    public static int getRealUserSeq()
    {
        return g_Login_user_seq;
    }
}
