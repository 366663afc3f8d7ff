/*
 * Turns a data type and a string of bracketed ExcelFormat style codes into one jxl
 * WritableCellFormat, which is built once in the constructor and handed out by getCellFormat. The
 * type picks the number or date pattern. Each code is found with contains, so the order of codes
 * in the string does not matter, and setWrap can later override the wrap chosen here.
 */
package printout.xls;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.DateFormat;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WriteException;

import util.Tools;

/**
 * 單元格格式: 數據類型決定數字/日期格式, 樣式代碼(ExcelFormat)決定字體, 對齊, 框線及換行.
 * Cells wrap unless the style holds WF.
 */
public class ExcelCellFormat
{
  // 數據類型
  public static final int INT = 0;
  public static final int DOUBLE = 1;
  public static final int TIMESTAMP = 2;
  public static final int STRING = 3;

  private WritableCellFormat g_CellFormat; // jxl格式

  /**
   * @param type    數據類型 INT, DOUBLE, TIMESTAMP, STRING
   * @param format  樣式代碼, 例如 ExcelFormat.BT+ExcelFormat.BD, 沒有時為""
   */
  public ExcelCellFormat(int type, String format)
  {
    WritableFont font = new WritableFont(WritableFont.ARIAL, format.contains(ExcelFormat.FS15) ? 15 : 10);
    try
    {
      if(format.contains(ExcelFormat.FCR))
        font.setColour(Colour.RED);
      // STRING, and any other type value, gets the font alone with no number or date pattern.
      if(type == INT)
        g_CellFormat = new WritableCellFormat(font, new NumberFormat("#,##0"));
      else if(type == DOUBLE)
        g_CellFormat = new WritableCellFormat(font, new NumberFormat("#,##0.00"));
      else if(type == TIMESTAMP)
        g_CellFormat = new WritableCellFormat(font, new DateFormat("yyyy-mm-dd"));
      else
        g_CellFormat = new WritableCellFormat(font);
      g_CellFormat.setWrap(!format.contains(ExcelFormat.WF));
      // 對齊
      if(format.contains(ExcelFormat.AR) || format.contains(ExcelFormat.TR))
        g_CellFormat.setAlignment(Alignment.RIGHT);
      else if(format.contains(ExcelFormat.AC))
        g_CellFormat.setAlignment(Alignment.CENTRE);
      else if(format.contains(ExcelFormat.TL))
        g_CellFormat.setAlignment(Alignment.LEFT);
      // 框線
      if(format.contains(ExcelFormat.BT))
        g_CellFormat.setBorder(Border.TOP, BorderLineStyle.THIN);
      // Only one bottom border is set: the double line of BD wins over the thin line of BB, TL or
      // TR, so TL+BD gives a left-aligned heading with a double underline.
      if(format.contains(ExcelFormat.BD))
        g_CellFormat.setBorder(Border.BOTTOM, BorderLineStyle.DOUBLE);
      else if(format.contains(ExcelFormat.BB) || format.contains(ExcelFormat.TL) || format.contains(ExcelFormat.TR))
        g_CellFormat.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
    }
    catch(WriteException e)
    {
      // The WriteException is logged and not rethrown, so the constructor always returns.
      Tools.writeError(e);
    }
  }

  public WritableCellFormat getCellFormat()
  {
    return g_CellFormat;
  }

  /**
   * 設置是否自動換行
   */
  public void setWrap(boolean wrap)
  {
    try
    {
      g_CellFormat.setWrap(wrap);
    }
    catch(WriteException e)
    {
      Tools.writeError(e);
    }
  }
}
