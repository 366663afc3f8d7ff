/*
 * Holds fixed code tables for gender, marital status, record status, yes/no, default language,
 * email encryption and account type. Each table is a pair of parallel arrays in which the code at
 * an index matches the display name at the same index. Each table has a list getter that turns the
 * pair into maps for selection lists and a lookup getter that maps one code to its name, both
 * through the private getCodes helpers. Display names pass through Lang.set once, when the class
 * is initialized, and are not recomputed afterwards.
 */
package system;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemCode {
    //================================================================================
    // 性別
    //================================================================================
    static final String [] GENDER_CODE = {"M","F"};
    /**
     * This array must keep the same length and order as GENDER_CODE, since getCodes reads both by
     * the same index.
     */
    static final String [] GENDER_NAME = {Lang.set("男"),Lang.set("女")};

    public static ArrayList getGender() {
        return getCodes(GENDER_CODE, GENDER_NAME);
    }

    public static String getGender(String code_value) {
        return getCodes(GENDER_CODE, GENDER_NAME, code_value);
    }


    //================================================================================
    // 婚姻狀況
    //================================================================================
    static final String [] MARITAL_STATUS_CODE = {"SI","MA","DI","WI"};
    static final String [] MARITAL_STATUS_NAME = {Lang.set("未婚"),Lang.set("已婚"),Lang.set("離婚"),Lang.set("喪偶")};

    public static ArrayList getMartial_status() {
        return getCodes(MARITAL_STATUS_CODE, MARITAL_STATUS_NAME);
    }

    public static String getMartial_status(String code_value) {
        return getCodes(MARITAL_STATUS_CODE, MARITAL_STATUS_NAME, code_value);
    }

    //================================================================================
    // 狀態
    //================================================================================
    public static String STATUS__A = "A";
    public static String STATUS__D = "D";
    /**
     * The array copies the values of STATUS__A and STATUS__D when the class is initialized;
     * reassigning those non-final fields later does not change this array.
     */
    static final String [] STATUS_CODE =  {STATUS__A, STATUS__D};
    static final String [] STATUS_NAME = {Lang.set("使用中"), Lang.set("已停用")};

    public static ArrayList getStatus() {
        return getCodes(STATUS_CODE, STATUS_NAME);
    }

    public static String getStatus(String code_value) {
        return getCodes(STATUS_CODE, STATUS_NAME, code_value);
    }


    public static String YN__Y = "Y";
    public static String YN__N = "N";
    static final String [] YN_CODE =  {YN__Y, YN__N};
    static final String [] YN_NAME = {Lang.set("是"), Lang.set("否")};

    public static ArrayList getYN() {
        return getCodes(YN_CODE, YN_NAME);
    }

    public static String getYN(String code_value) {
        return getCodes(YN_CODE, YN_NAME, code_value);
    }

    //================================================================================
    // 預設語言
    //================================================================================
    public static String LANG__TC= "TC";
    public static String LANG__SC = "SC";
    static final String [] LANG_CODE =  {LANG__TC, LANG__SC};
    static final String [] LANG_NAME = {Lang.set("中文繁體"), Lang.set("中文簡體")};

    public static ArrayList getLang() {
        return getCodes(LANG_CODE, LANG_NAME);
    }

    public static String getLang(String code_value) {
        return getCodes(LANG_CODE, LANG_NAME, code_value);
    }


    //================================================================================
    // 電郵加密方法
    //================================================================================
    public static String EMAIL_ENCRYPTION__NA = "NA";
    public static String EMAIL_ENCRYPTION__SSL = "SSL";
    public static String EMAIL_ENCRYPTION__TLS = "TLS";
    static final String [] EMAIL_ENCRYPTION_CODE =  {EMAIL_ENCRYPTION__NA, EMAIL_ENCRYPTION__SSL, EMAIL_ENCRYPTION__TLS};
    /**
     * The SSL and TLS names are used as they are, without going through Lang.set.
     */
    static final String [] EMAIL_ENCRYPTION_NAME = {Lang.set("不適用"), "SSL","TLS"};

    public static ArrayList getEmail_Encryption() {
        return getCodes(EMAIL_ENCRYPTION_CODE, EMAIL_ENCRYPTION_NAME);
    }

    public static String getEmail_Encryption(String code_value) {
        return getCodes(EMAIL_ENCRYPTION_CODE, EMAIL_ENCRYPTION_NAME, code_value);
    }
    //================================================================================
    // 會計科目類型
    //================================================================================
    public static final String ACCOUNT_TYPE__CAPITAL = "C";
    public static final String ACCOUNT_TYPE__LIABILITY = "L";
    public static final String ACCOUNT_TYPE__ASSET = "A";
    public static final String ACCOUNT_TYPE__REVENUE = "R";
    public static final String ACCOUNT_TYPE__EXPENSE = "E";

    /**
     * Unlike the other code arrays, this one is public, so callers can read the account type codes
     * directly.
     */
    public static final String [] ACCOUNT_TYPE_CODE = {ACCOUNT_TYPE__CAPITAL,ACCOUNT_TYPE__LIABILITY, ACCOUNT_TYPE__ASSET, ACCOUNT_TYPE__REVENUE, ACCOUNT_TYPE__EXPENSE};
    static final String [] ACCOUNT_TYPE_NAME = {Lang.set("股本"), Lang.set("負債"), Lang.set("資產"), Lang.set("收入"), Lang.set("支出")};

    public static ArrayList getAccount() {
        return getCodes(ACCOUNT_TYPE_CODE, ACCOUNT_TYPE_NAME);
    }

    public static String getAccount(String code_value) {
        return getCodes(ACCOUNT_TYPE_CODE, ACCOUNT_TYPE_NAME, code_value);
    }

    //================================================================================
    // 私有函數
    //================================================================================
    private static ArrayList getCodes (String code[], String name[]) {
        // Builds one map per code, in array order, with the keys code, name and default_item.
        // default_item is always N, so no entry is marked as default here. For the gender table
        // this gives two maps, the first with code M.
        ArrayList list = new ArrayList();

        for (int i=0; i<code.length; i++) {
            HashMap map = new HashMap();
            map.put("code",  code[i]);
            map.put("name",  name[i]);
            map.put("default_item",  YN__N);
            list.add(map);
        }
        return list;
    }

    /**
     * Does a linear search by index: getGender("F") matches at index 1 and returns the second
     * gender name. A code that is absent, or a null code_value, matches nothing and yields an
     * empty string.
     */
    private static String getCodes (String code[], String name[], String code_value) {

        for (int i=0; i<code.length; i++)
            if (code[i].equals(code_value))
                return name[i];

        return "";
     }


}
