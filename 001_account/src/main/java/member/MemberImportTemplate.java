/*
 * Builds a spreadsheet that holds only a header row for member import. It has 22 fixed member
 * columns followed by one column for each remark column from MemberRemark.getRemarkCols. The width
 * array and the header cells follow the same layout: the fixed headers fill columns 0 to 21, and
 * remark column i goes to column gFixedColNum + i.
 */
package member;

import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import system.Lang;

import util.RecordList;

public class MemberImportTemplate
{
///////////////////////////////////////////////////////////////////////////////
//	Variable
///////////////////////////////////////////////////////////////////////////////
   public static int gFixedColNum = 22; //it is fixed
   private boolean gIsExport;


///////////////////////////////////////////////////////////////////////////////
//	Constructor
///////////////////////////////////////////////////////////////////////////////
   public MemberImportTemplate()
   {
      // The whole sheet is generated during construction; the class has no other public method.
      genReport();
   }


///////////////////////////////////////////////////////////////////////////////
//	genReport
///////////////////////////////////////////////////////////////////////////////
   private void genReport()
   {
      int c;

      //get Other Info
      RecordList remark_cols = MemberRemark.getRemarkCols();

      //define the width
      int[] widths = new int[gFixedColNum + remark_cols.size()];
      // Slots 0 to 21 hold the widths of the fixed columns, in the order of the headers below.
      // With 3 remark columns, for example, the array has 25 slots, and the loop gives slots 22 to
      // 24 a width of 30 each.
      widths[0] = 32; widths[1] = 22; widths[2] = 22; widths[3] = 45; widths[4] = 30;
      widths[5] = 12; widths[6] = 25; widths[7] = 70; widths[8] = 30; widths[9] = 30;
      widths[10] = 60; widths[11] = 25; widths[12] = 30; widths[13] = 30; widths[14] = 20;
      widths[15] = 25; widths[16] = 25; widths[17] = 35; widths[18] = 35; widths[19] = 20;
      widths[20] = 25; widths[21] = 25;

      for (int i = 0; i < remark_cols.size(); i++)
      {
         widths[gFixedColNum + i] = 30;
      }

      //start generate a printout
      ExcelPrintout p = new ExcelPrintout(ExcelFormat.PA4R, widths);
      p.setReportEnd(false);

      // The header row goes on the row that getRowNumAfterHeader reports rather than on a fixed
      // row.
      int row = p.getRowNumAfterHeader();

      //define the column name
      c = 0;
      // c counts the fixed headers, and there must be exactly gFixedColNum of these calls (22
      // now). Otherwise the remark headers, placed from column gFixedColNum onward, would
      // overwrite a fixed header or leave a gap.
      p.addCell(c++, row, Lang.set("會眾編號"), p.TL);
      p.addCell(c++, row, Lang.set("姓名1"), p.TL);
      p.addCell(c++, row, Lang.set("姓名2"), p.TL);
      p.addCell(c++, row, Lang.set("官方姓名"), p.TL);
      p.addCell(c++, row, Lang.set("身份證號碼"), p.TL);
      p.addCell(c++, row, Lang.set("性別"), p.TL);
      p.addCell(c++, row, Lang.set("出生日期"), p.TL);
      p.addCell(c++, row, Lang.set("住址"), p.TL);
      p.addCell(c++, row, Lang.set("電話1"), p.TL);
      p.addCell(c++, row, Lang.set("電話2"), p.TL);
      p.addCell(c++, row, Lang.set("電郵"), p.TL);
      p.addCell(c++, row, Lang.set("職業"), p.TL);
      p.addCell(c++, row, Lang.set("學歷"), p.TL);
      p.addCell(c++, row, Lang.set("興趣"), p.TL);
      p.addCell(c++, row, Lang.set("婚姻狀況"), p.TL);
      p.addCell(c++, row, Lang.set("受洗日期"), p.TL);
      p.addCell(c++, row, Lang.set("加入教會日期"), p.TL);
      p.addCell(c++, row, Lang.set("自定登入編號"), p.TL);
      p.addCell(c++, row, Lang.set("密碼"), p.TL);
      p.addCell(c++, row, Lang.set("收據形式"), p.TL);
      p.addCell(c++, row, Lang.set("生效日期"), p.TL);
      p.addCell(c++, row, Lang.set("終止日期"), p.TL);

      //output other fields
      for (int i = 0; i < remark_cols.size(); i++)
      {
         // Remark headers use each remark column's name as is, without Lang.set.
         p.addCell(gFixedColNum + i, row, remark_cols.getS("name", i), p.TL);
      }

      // Only the header row is written before the printout is generated, so the template carries
      // no member data.
      p.genPrintout();
   }
}
