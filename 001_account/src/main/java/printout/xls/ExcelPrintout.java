/*
 * Buffers cells for a one-sheet Excel report, writes them to a temporary .xls file with the jxl
 * library, then opens that file. Callers create it with a paper size and column widths. They may
 * call addHeader and read getRowNumAfterHeader to learn where their own rows start, add cells
 * through the addCell overloads, and finish with genPrintout. Cells wait in g_DataSets until
 * genPrintout runs. It sets paper, margins, page header and column widths, appends the end line,
 * turns each stored value into a jxl cell by its Java type and merges spanned cells. The workbook
 * is written and closed only in genPrintout, so nothing added after that call is output.
 */
package printout.xls;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import jxl.HeaderFooter;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.format.PaperSize;
import jxl.write.Blank;
import jxl.write.DateTime;
import jxl.write.Formula;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import system.Lang;

import util.ArrayUtil;
import util.TimeUtil;
import util.Tools;

public class ExcelPrintout
{
  // 單元格格式
  public ExcelCellFormat FORMAT_INTEGER = new ExcelCellFormat(ExcelCellFormat.INT,"");
  public ExcelCellFormat FORMAT_DOUBLE = new ExcelCellFormat(ExcelCellFormat.DOUBLE,"");
  public ExcelCellFormat FORMAT_TIMESTAMP = new ExcelCellFormat(ExcelCellFormat.TIMESTAMP,"");
  public ExcelCellFormat FORMAT_STRING = new ExcelCellFormat(ExcelCellFormat.STRING,"");
  
  /**
   * Ready-made formats that callers pass explicitly, each pairing a value type with ExcelFormat
   * style constants; AL is a plain string format with no extra style.
   */
  public ExcelCellFormat TL = new ExcelCellFormat(ExcelCellFormat.STRING,ExcelFormat.TL);
  public ExcelCellFormat TR = new ExcelCellFormat(ExcelCellFormat.STRING,ExcelFormat.TR);
  public ExcelCellFormat BTBD = new ExcelCellFormat(ExcelCellFormat.DOUBLE,ExcelFormat.BT+ExcelFormat.BD);
  public ExcelCellFormat BD = new ExcelCellFormat(ExcelCellFormat.DOUBLE,ExcelFormat.BD);
  public ExcelCellFormat AR = new ExcelCellFormat(ExcelCellFormat.STRING,ExcelFormat.AR);
  public ExcelCellFormat AL = new ExcelCellFormat(ExcelCellFormat.STRING,"");
  
  /**
   * Its length is the number of columns genPrintout writes; cells placed at or beyond that column
   * are never output.
   */
  private int[] g_Widths; // 欄位寬度
  private String g_Paper_size; // 紙張大小
  private String g_Output_file; // 輸出Excel檔案
  private boolean g_Has_report_end = true; // 是否需要報表尾
  /**
   * Stays 0 until addHeader runs, so without a header getRowNumAfterHeader returns 0.
   */
  private int g_Header_rownum = 0; // 表頭所佔的行數
  private WritableWorkbook g_Workbook; // Excel文件
  private WritableSheet g_Sheet; // Excel文件頁
  /**
   * Row-indexed list of HashMap objects, each mapping the column number as a String to a DataSet.
   */
  private ArrayList g_DataSets; // 數據集對象  

  /**
   * 構造子
   * 
   * @param paper_size  報表列印紙張大小參考：          ExcelFormat.PA4   紙張縱向列印    
   *                                                    ExcelFormat.PA4R  紙張橫向列印  
   * @param widths      報表中每一列所佔的寬度    int[] widths = new int[數據顯示列數]
   * 
   */
  public ExcelPrintout(String paper_size, int[] widths)
  {
    g_Widths = widths;
    g_Paper_size = paper_size;
    // Output goes to the JVM temp directory under the current time in milliseconds plus .xls;
    // genPrintout opens this path when done.
    g_Output_file = new File(System.getProperty("java.io.tmpdir"), String.valueOf(System.currentTimeMillis()) + ".xls").getPath();
    try
    {
      // 創建Excel文件
      g_Workbook = Workbook.createWorkbook(new File(g_Output_file));
    }
    catch(IOException e)
    {
      Tools.writeError(e);
    }
    // 命名Sheet為"Results"
    g_Sheet = g_Workbook.createSheet("Results", 0);
    g_DataSets = new ArrayList();
  }
  
  /**
   * 添加表頭 (適合於添加普通的表頭式樣)
   * 
   * @param title       表頭主標題
   * @param conditions  表頭副標題
   * 
   */
  public void addHeader(String title,String[] conditions)
  {
    addHeader("",title,conditions);
  }  
  
  /**
   * 添加表頭
   * 
   * @param name        單位名稱
   * @param title       表頭主標題
   * @param conditions  表頭副標題
   * 
   */
  public void addHeader(String name,String title,String[] conditions)
  { 
    // 表頭標題
    ExcelCellFormat TITLE = new ExcelCellFormat(ExcelCellFormat.STRING,
                                                ExcelFormat.FS15+
                                                ExcelFormat.AC);
    // 打印時間                                            
    ExcelCellFormat TIME = new ExcelCellFormat(ExcelCellFormat.STRING, 
                                               ExcelFormat.WF+
                                               ExcelFormat.AR);
    // 報表條件
    ExcelCellFormat CONDITION = new ExcelCellFormat(ExcelCellFormat.STRING,
                                                    ExcelFormat.WF);
    // With no name and two conditions, rows 0 to 2 are filled and the recorded size is (2+2)+0 =
    // 4, leaving row 3 blank; with no conditions it is 1+2 = 3, again one blank row after the time
    // line.
    int row = 0;

    // (可選)單位名稱
    if(!name.equals(""))
    {
      addCell(0,row,g_Widths.length,1,name,TITLE);
      row++;
    }
    // (必要)表頭標題
    addCell(0,row,g_Widths.length,1,title,TITLE);
    // (永遠)列印時間
    String current_time = util.TimeUtil.getStringByDateTime(util.TimeUtil.getCurrentTimestamp());
    // The print time goes in the last column of the row below the title, the same row as the first
    // condition, which sits in column 0.
    addCell(g_Widths.length-1,row+1,Lang.set("列印時間: ")+current_time,TIME);
    // 報表條件
    for(int i=0; i<conditions.length; i++)
    {
      row++;
      addCell(0,row,conditions[i],CONDITION);
    }
    // 記錄表頭所佔的行數
    g_Header_rownum = (Math.max(conditions.length,1)+2)+(name.equals("")?0:1);  
  }
  
  /**
   * 設置是否需要報表位尾
   * 
   * @param has_report_end true    需要生成報表尾
   *                       false   不需要生成報表尾
   */
  public void setReportEnd(boolean has_report_end)
  {
    // Read only in genPrintout, so it must be set before that call.
    g_Has_report_end = has_report_end;
  }
  
  /**
   * 獲取已創建的表頭所佔的行數
   */
  public int getRowNumAfterHeader()
  {  
    return g_Header_rownum;
  }
  
  /* 
   * 將整數(int)加入到文檔中的指定坐標(使用默認格式FORMAT_INTEGER)
   */
  public void addCell(int col, int row, int data)
  {
    // The int is boxed as Integer, which genPrintout writes as a numeric cell.
    add(col,row,1,1,new Integer(data),FORMAT_INTEGER);
  }
  
  /* 
   * 將浮點型(double)加入到文檔中的指定坐標(使用默認格式FORMAT_DOUBLE)
   */
  public void addCell(int col, int row, double data)
  {
    // The double is wrapped in BigDecimal and converted back with doubleValue in genPrintout, so
    // it becomes a numeric cell.
    add(col,row,1,1,new BigDecimal(data),FORMAT_DOUBLE);
  }
  
  /* 
   * 將JAVA日期(java.sql.Timestamp)加入到文檔中的指定坐標(使用默認格式FORMAT_TIMESTAMP)
   */
  public void addCell(int col, int row, Timestamp data)
  {
    add(col,row,1,1,data,FORMAT_TIMESTAMP);
  }
  
  /* 
   * 將字符串(String)加入到文檔中的指定坐標(使用默認格式FORMAT_STRING)
   */
  public void addCell(int col, int row, String data)
  {
    add(col,row,1,1,data,FORMAT_STRING);
  }
  
  /* 
   * 將字符流(StringBuffer)加入到文檔中的指定坐標(使用默認格式FORMAT_STRING)
   */
  public void addCell(int col, int row, StringBuffer data)
  {
    // A StringBuffer is not written as text: genPrintout writes its content as a formula cell.
    add(col,row,1,1,data,FORMAT_STRING);
  }
  
  /* 
   * 將整數(int)加入到文檔中的指定坐標(使用自定義格式<cf>)
   */
  public void addCell(int col, int row, int data, ExcelCellFormat cf)
  {
    add(col,row,1,1,new Integer(data),cf);
  }
  
  /* 
   * 將浮點型(double)加入到文檔中的指定坐標(使用自定義格式<cf>)
   */
  public void addCell(int col, int row, double data, ExcelCellFormat cf)
  {
    add(col,row,1,1,new BigDecimal(data),cf);
  }
  
  /* 
   * 將JAVA日期(java.sql.Timestamp)加入到文檔中的指定坐標(使用自定義格式<cf>)
   */
  public void addCell(int col, int row, Timestamp data, ExcelCellFormat cf)
  {
    add(col,row,1,1,data,cf);
  }
  
  /* 
   * 將字符串(String)加入到文檔中的指定坐標(使用自定義格式<cf>)
   */
  public void addCell(int col, int row, String data, ExcelCellFormat cf)
  {
    add(col,row,1,1,data,cf);
  }
  
  /* 
   * 將字符流(StringBuffer)加入到文檔中的指定坐標(使用自定義格式<cf>)
   */
  public void addCell(int col, int row, StringBuffer data, ExcelCellFormat cf)
  {
    add(col,row,1,1,data,cf);
  }
  
  /* 
   * 將整數(int)加入到文檔中的指定坐標(使用自定義格式<cf>)
   */  
  public void addCell(int col, int row, int colspan, int rowspan, int data, ExcelCellFormat cf)
  {
    // colspan and rowspan count cells including the first; any value other than 1 makes
    // genPrintout merge the range and DataSet turn wrapping off on cf.
    add(col,row,colspan,rowspan,new Integer(data),cf);
  }
  
  /* 
   * 將浮點型(double)加入到文檔中的指定坐標(使用自定義格式<cf>)
   */  
  public void addCell(int col, int row, int colspan, int rowspan, double data, ExcelCellFormat cf)
  {
    add(col,row,colspan,rowspan,new BigDecimal(data),cf);
  }
  
  /* 
   * 將JAVA日期(java.sql.Timestamp)加入到文檔中的指定坐標(使用自定義格式<cf>)
   */
  public void addCell(int col, int row, int colspan, int rowspan, Timestamp data, ExcelCellFormat cf)
  {
    add(col,row,colspan,rowspan,data,cf);
  }
  
  /* 
   * 將字符串(String)加入到文檔中的指定坐標(使用自定義格式<cf>)
   */
  public void addCell(int col, int row, int colspan, int rowspan, String data, ExcelCellFormat cf)
  {
    add(col,row,colspan,rowspan,data,cf);
  }
  
  /* 
   * 將字符流(StringBuffer)加入到文檔中的指定坐標(使用自定義格式<cf>)
   */  
  public void addCell(int col, int row, int colspan, int rowspan, StringBuffer data, ExcelCellFormat cf)
  {
    add(col,row,colspan,rowspan,data,cf);
  }
  
  /**
   * 將單元格數據加入到指定的位置
   */
  private void add(int col, int row, int colspan, int rowspan, Object data, ExcelCellFormat cf)
  {
    // Pads the list with empty maps so any row index exists; adding at row 5 to an empty list
    // creates rows 0 to 5, and empty rows later become blank cells.
    if(row>=g_DataSets.size())
    {
      // 如果單元格數據大於存儲列表時，先將存儲列表增大
      for(int i=g_DataSets.size(); i<=row; i++)
      {
        g_DataSets.add(new HashMap());
      }
    }    
    HashMap h = (HashMap)g_DataSets.get(row);
    // Adding again at the same column and row replaces the earlier DataSet.
    h.put(String.valueOf(col),new DataSet(data,colspan,rowspan,cf));
    g_DataSets.set(row,h); 
  }
  
  /**
   * 改變報表的分頁
   * 
   * @param row 將在指定的行 行尾 斷開
   * 
   */
  public void addPageBreak(int row)
  {
    // Acts on the sheet directly rather than the buffer, so it can be called any time before
    // genPrintout.
    g_Sheet.addRowPageBreak(row);
  }
 
  /**
   * 設置Excel打印時調整寬度的頁數
   * 
   * @param page 頁數
   * 
   */  
  public void setPrintFitWidthToPage(int page)
  {
    g_Sheet.getSettings().setFitWidth(page);
  }
  
  /**
   * 生成打印報表
   */  
  public void genPrintout()
  {
    try
    {
      // 設置紙張、邊距、頁眉及欄寬
      setSheetFormats();
      // 添加報表尾
      if(g_Has_report_end)
      {
        // The end line goes to g_DataSets.size()+1, one blank row after the last buffered row; if
        // rows 0 to 9 exist it lands on row 11. It is buffered before the loop, so it is written
        // with the rest.
        addReportEnd();
      }
      // 開始生成報表數據
      for(int row=0; row<g_DataSets.size(); row++)
      {
        // Every column up to the width count is visited in each row; a position with no data gets
        // a Blank cell.
        for(int col=0; col<g_Widths.length; col++)
        {
          // null means no DataSet was stored for this column in this row.
          Object obj = ArrayUtil.getObject(String.valueOf(col),row,g_DataSets);
          WritableCell cell = null;
          if(obj == null)
          {
            // 沒有數據時加入空白的單元格
            cell = new Blank(col, row);
          }
          else
          {
            DataSet ds = (DataSet)ArrayUtil.getObject(String.valueOf(col),row,g_DataSets);
            // The stored Java type picks the jxl cell: Integer and BigDecimal become Number,
            // Timestamp DateTime, String Label, StringBuffer Formula, anything else Blank.
            if(ds.getData() instanceof Integer)
            {
              cell = new jxl.write.Number(col, row, ((Integer)ds.getData()).intValue(), ds.getWritableCellFormat());
            }
            else if(ds.getData() instanceof BigDecimal)
            {
              cell = new jxl.write.Number(col, row, ((BigDecimal)ds.getData()).doubleValue(), ds.getWritableCellFormat());
            }
            else if(ds.getData() instanceof Timestamp)
            {
              cell = new DateTime(col, row, (Timestamp)ds.getData(), ds.getWritableCellFormat());
            }
            else if(ds.getData() instanceof String)
            {
              cell = new Label(col, row, (String)ds.getData(), ds.getWritableCellFormat());
            }
            else if(ds.getData() instanceof StringBuffer)
            {
              cell = new Formula(col, row, ((StringBuffer)ds.getData()).toString(), ds.getWritableCellFormat());
            }
            else
            {
              // 對於不明格式的數據,加入空白的單元格
              cell = new Blank(col, row);
            }
            
            // The merge covers col to col+colspan-1 and row to row+rowspan-1; a title at column 0
            // spanning 23 columns merges columns 0 to 22.
            if(ds.getColspan()!=1 || ds.getRowspan()!=1)
            {
              // 指定要合併的單元坐標
              g_Sheet.mergeCells(col, row, col+ds.getColspan()-1, row+ds.getRowspan()-1);
            }
            // Skips the columns the merge covers so no cells are written into them; with colspan
            // 23 from column 0, col becomes 22 and the loop moves to the next row.
            col=col+ds.getColspan()-1;
          }          
          g_Sheet.addCell(cell);
        }
      }
      // The file is written and closed before it is opened, so the opened file holds all cells.
      g_Workbook.write(); 
      g_Workbook.close();
      util.Tools.openFileByCmd(g_Output_file); // 打開生成的文件
    }
    catch(Exception e)
    {
      Tools.writeError(e);
      // The workbook is closed on failure too; an error from that close is only logged.
      try { g_Workbook.close(); } catch(Exception ex) { Tools.writeError(ex); }
    }
  }
  
  /**
   * 對文檔中的頁面信息進行設置
   */
  private void setSheetFormats()
  {
    // Margins are 18.0 and 10.0 multiplied by ExcelFormat.MM2INCH; a paper size matching neither
    // branch below leaves paper and margins unchanged.
    double mm18 = 18.0*ExcelFormat.MM2INCH;
    double mm10 = 10.0*ExcelFormat.MM2INCH;
    SheetSettings ss = g_Sheet.getSettings();
    // A4,縱向列印
    if(g_Paper_size.equals(ExcelFormat.PA4))
    {
      // Portrait gets 18 on top and left; the landscape branch below keeps 18 only on top.
      ss.setPaperSize(PaperSize.A4);
      ss.setTopMargin(mm18);       // 上
      ss.setBottomMargin(mm10);    // 下
      ss.setLeftMargin(mm18);      // 左
      ss.setRightMargin(mm10);     // 右            
    }
    else if(g_Paper_size.equals(ExcelFormat.PA4R))
    {
      // A4,橫向列印
      ss.setPaperSize(PaperSize.A4_ROTATED);
      ss.setTopMargin(mm18);       // 上
      ss.setBottomMargin(mm10);    // 下
      ss.setLeftMargin(mm10);      // 左
      ss.setRightMargin(mm10);     // 右
    }
    // Set for every paper size, including one that matched neither branch.
    ss.setHeaderMargin(mm10);        // 頁眉邊界
    ss.setFooterMargin(0.0);         // 頁腳邊界
    HeaderFooter header = new HeaderFooter();
    HeaderFooter.Contents right_header = header.getRight();
    // The right header reads 頁, the page number, a slash and the page count, e.g. 頁3/7 on the
    // third of seven pages.
    right_header.append(Lang.set("頁"));
    right_header.appendPageNumber();
    right_header.append("/");
    right_header.appendTotalPages();    
    ss.setHeader(header); // 設置頁眉     
    for(int col=0; col<g_Widths.length; col++)
    {
      // Each width is multiplied by ExcelFormat.MM2COLWIDTH and rounded to a whole column width.
      g_Sheet.setColumnView(col,(int)Math.round(g_Widths[col]*ExcelFormat.MM2COLWIDTH));
    }    
  }
  
  /**
   * 添加報表尾
   */
  private void addReportEnd()
  {
    // 報表尾
    ExcelCellFormat STYLE = new ExcelCellFormat(ExcelCellFormat.STRING,ExcelFormat.AC);
    // Spans every column, so genPrintout merges the whole row.
    addCell(0,g_DataSets.size()+1,g_Widths.length,1,Lang.set("[報表完畢]"),STYLE);
  }
  
  // 數據集對象
  class DataSet
  {
    // 默認值
    private Object g_Data = null;           // 數據
    /**
     * Defaults that the only constructor overwrites.
     */
    private int g_Colspan = 1;              // 跨列
    private int g_Rowspan = 1;              // 跨行
    private ExcelCellFormat g_CellFormat = null;    // 格式

    public Object getData()
    {
      return g_Data;
    }

    public int getColspan()
    {
      return g_Colspan;
    }

    public int getRowspan()
    {
      return g_Rowspan;
    }

    public ExcelCellFormat getCellFormat()
    {
      return g_CellFormat;
    }

    /**
     * Gives genPrintout the jxl format behind the stored ExcelCellFormat.
     */
    public WritableCellFormat getWritableCellFormat()
    {
      return g_CellFormat.getCellFormat();
    }

    public DataSet(Object data, int colspan, int rowspan, ExcelCellFormat cellformat)
    {
      g_Data = data;
      g_Colspan = colspan;
      g_Rowspan = rowspan;
      g_CellFormat = cellformat;
      // 合併單元格時不自動換行
      if(g_Colspan!=1 || g_Rowspan!=1)
      {
        // The call is made on the ExcelCellFormat passed in, which may be one of this printout's
        // public format fields.
        g_CellFormat.setWrap(false); 
      }      
    }
  }
}
