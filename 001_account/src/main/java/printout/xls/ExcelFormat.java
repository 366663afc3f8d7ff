package printout.xls;

/**
 * 報表格式常數: 紙張大小, 單位換算, 以及 ExcelCellFormat 的樣式代碼.
 * Style codes are joined with + (e.g. BT+BD); each is wrapped in brackets so joined codes never
 * read as another code.
 */
public class ExcelFormat
{
  // 紙張大小
  public static final String PA4 = "A4";    // A4紙張縱向列印
  public static final String PA4R = "A4R";  // A4紙張橫向列印

  // 單位換算
  public static final double MM2INCH = 1/25.4;   // 毫米 -> 英寸 (頁邊距)
  public static final double MM2COLWIDTH = 0.5;  // 毫米 -> 欄寬字數 (about 2 mm per character)

  // 樣式代碼
  public static final String TL = "[TL]";      // 欄位標題, 靠左, 底線
  public static final String TR = "[TR]";      // 欄位標題, 靠右, 底線
  public static final String AR = "[AR]";      // 靠右
  public static final String AC = "[AC]";      // 置中
  public static final String BT = "[BT]";      // 上框線
  public static final String BB = "[BB]";      // 下框線
  public static final String BD = "[BD]";      // 雙下框線
  public static final String WF = "[WF]";      // 不自動換行
  public static final String FS15 = "[FS15]";  // 字體大小15
  public static final String FCR = "[FCR]";    // 紅色字體
}
