/*
 * Holds the master code group keys and, in ALL_GROUPS and ALL_GROUP_NAMES, those keys and their
 * display names as two arrays matched by index, which both master code dialogs use for lookup.
 */
package system;

public class MasterGroup
{
    public static final String MEMBER_REMARK = "MEMBER_REMARK";
    public static final String VENUE_REQUEST_PURPOSE = "VENUE_REQUEST_PURPOSE";
    public static final String ACTIVITY = "ACTIVITY";
    public static final String RECEIPT_SUB_TYPE = "RECEIPT_SUB_TYPE"; //收據項目
    public static final String VOUCHER_ID_PREFIX = "VOUCHER_ID_PREFIX"; //傳票編號開首
    public static final String PAYMENT_METHOD = "PAYMENT_METHOD"; //收據付款方式
    
    /**
     * The order here differs from the declarations above; any reorder must be mirrored in
     * ALL_GROUP_NAMES so each index keeps its name.
     */
    public static final String[] ALL_GROUPS =
    {MEMBER_REMARK,
    VENUE_REQUEST_PURPOSE,
    ACTIVITY,
    RECEIPT_SUB_TYPE,
    PAYMENT_METHOD,
    VOUCHER_ID_PREFIX};
    
    public static final String[] ALL_GROUP_NAMES =
    {"會眾備註項目",
    "場地申請用途",
    "聚會類別",
    "收據項目",
    "收據付款方式",
    "傳票編號開首"};
}
