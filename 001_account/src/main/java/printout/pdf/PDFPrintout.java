package printout.pdf;

import org.beldatec.common.Constants;

/**
 * PDF列印的共用設定: the CJK font that BaseFont.createFont loads for Chinese text.
 */
public class PDFPrintout
{
  // 沒有設定font_path時, 默認字體目錄中的字體檔
  public static final String DEFAULT_FONT = "wqy-zenhei.ttc";

  /**
   * 字體檔完整路徑. font_path wins over the default font folder; a .ttc collection gets
   * ",index" (font_index, else 0), as iText names a font inside a collection.
   */
  public static String getFullFontPath()
  {
    String path = Constants.FONT_PATH.equals("") ? Constants.DEFAULT_FONT_PATH + DEFAULT_FONT : Constants.FONT_PATH;
    if(path.toLowerCase().endsWith(".ttc"))
      path += "," + (Constants.FONT_INDEX.equals("") ? "0" : Constants.FONT_INDEX);
    return path;
  }
}
