package printout.xls;

import jxl.CellReferenceHelper;

/**
 * 生成Excel公式. Columns and rows are 0-based, as in ExcelPrintout.addCell; the result is a
 * StringBuffer, which addCell writes as a formula.
 */
public class ExcelFormula
{
  // 單元格坐標, 例如 (0,0) -> A1
  private static String cell(int col, int row)
  {
    return CellReferenceHelper.getCellReference(col, row);
  }

  // 範圍, 例如 A1:A5
  private static String range(int col1, int row1, int col2, int row2)
  {
    return cell(col1, row1) + ":" + cell(col2, row2);
  }

  // 範圍總和
  public static StringBuffer sum(int col1, int row1, int col2, int row2)
  {
    return new StringBuffer("SUM(" + range(col1, row1, col2, row2) + ")");
  }

  // 兩單元格相加
  public static StringBuffer add(int col1, int row1, int col2, int row2)
  {
    return new StringBuffer(cell(col1, row1) + "+" + cell(col2, row2));
  }

  // 兩單元格相減 (第一格減第二格)
  public static StringBuffer sub(int col1, int row1, int col2, int row2)
  {
    return new StringBuffer(cell(col1, row1) + "-" + cell(col2, row2));
  }

  // 範圍中非空白單元格的數目
  public static StringBuffer counta(int col1, int row1, int col2, int row2)
  {
    return new StringBuffer("COUNTA(" + range(col1, row1, col2, row2) + ")");
  }

  // 範圍中符合條件的單元格數目, 例如 condition ">0"
  public static StringBuffer countif(int col1, int row1, int col2, int row2, String condition)
  {
    return new StringBuffer("COUNTIF(" + range(col1, row1, col2, row2) + ",\"" + condition + "\")");
  }
}
