/*
 * Builds and generates an Excel report of every item of the receipts returned by ReceiptPrintout,
 * for an id range or, when start_id is empty, a date range. getReceipts loads the receipts and
 * their items and swaps stored codes for display names first. The constructor then writes a
 * header, one row per item repeating its receipt's fields, a sum of the amount column and a
 * receipt count, and calls genPrintout.
 */
package account;

import java.sql.Timestamp;
import java.util.ArrayList;

import printout.xls.ExcelCellFormat;
import printout.xls.ExcelFormat;
import printout.xls.ExcelFormula;
import printout.xls.ExcelPrintout;

import org.beldatec.common.Config;
import system.Lang;
import system.MasterCode;
import system.SystemCode;

import util.ArrayUtil;
import util.RecordList;
import util.TimeUtil;
import util.Tools;

public class ReceiptDetailReport {

    private RecordList gReceipts;
    private RecordList gReceiptItems;

    public ReceiptDetailReport(String start_id, String end_id, Timestamp start_date, Timestamp end_date){
        // get receipts & receiptitems
        getReceipts(start_id, end_id, start_date, end_date);

        // generate excel
        ExcelPrintout p = new ExcelPrintout(ExcelFormat.PA4R, new int[]{24, 22, 40, 22, 22, 22, 20, 16, 18, 25, 18, 35, 22});
        p.setPrintFitWidthToPage(1);

        String range;
        if (start_id.isEmpty())
            range = Lang.set("收據日期: ")+TimeUtil.getStringByDate(start_date)+Lang.set(" 至 ")+TimeUtil.getStringByDate(end_date);
        else
            range = Lang.set("收據編號: ")+start_id+Lang.set(" 至 ")+end_id;
        p.addHeader(Config.getS(Config.churchName), Lang.set("收據詳細表"), new String[]{range, Lang.set("*不包含已取消的收據")});
        // Column titles go on this row; the first item row is the one after it.
        int row = p.getRowNumAfterHeader();

        p.addCell(0, row, Lang.set("收據編號"), p.TL);
        p.addCell(1, row, Lang.set("收據日期"), p.TL);
        p.addCell(2, row, Lang.set("茲收到"), p.TL);
        p.addCell(3, row, Lang.set("付款方式"), p.TL);
        p.addCell(4, row, Lang.set("支票/參考#"), p.TL);
        p.addCell(5, row, Lang.set("備註"), p.TL);
        p.addCell(6, row, Lang.set("現況"), p.TL);
        p.addCell(7, row, Lang.set("需要收據"), p.TL);
        p.addCell(8, row, Lang.set("類別"), p.TL);
        p.addCell(9, row, Lang.set("項目"), p.TL);
        p.addCell(10, row, Lang.set("指定期"), p.TL);
        p.addCell(11, row, Lang.set("摘要"), p.TL);
        p.addCell(12, row, Lang.set("金額(")+Config.getS(Config.currencyCode)+")", p.TR);

        for (int i=0; i<gReceipts.size(); i++){
            gReceipts.setCurrentRow(i);
            // Items are picked by receipt_seq, so a receipt with no items writes no row yet is
            // still counted in the receipt total.
            RecordList items = gReceiptItems.getGroupItems("receipt_seq", gReceipts.getI("receipt_seq"));
            for (int j=0; j<items.size(); j++){
                ExcelCellFormat strFormat = p.FORMAT_STRING;
                ExcelCellFormat numFormat = p.FORMAT_DOUBLE;
                // The last item of each receipt gets cell formats built with ExcelFormat.BB
                // instead of the plain string and double formats, marking where each receipt's
                // group ends.
                if (j==items.size()-1) {
                    strFormat = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.BB);
                    numFormat = new ExcelCellFormat(ExcelCellFormat.DOUBLE, ExcelFormat.BB);
                }
                row++;
                p.addCell(0, row, gReceipts.getS("id"), strFormat);
                p.addCell(1, row, TimeUtil.getStringByDate(gReceipts.getT("date")), strFormat);
                p.addCell(2, row, gReceipts.getS("offer_from"), strFormat);
                p.addCell(3, row, gReceipts.getS("payment_method"), strFormat);
                p.addCell(4, row, gReceipts.getS("cheque_no"), strFormat);
                p.addCell(5, row, gReceipts.getS("remark"), strFormat);
                p.addCell(6, row, gReceipts.getS("status"), strFormat);
                p.addCell(7, row, gReceipts.getS("require_receipt"), strFormat);
                items.setCurrentRow(j);
                p.addCell(8, row, items.getS("type"), strFormat);
                p.addCell(9, row, items.getS("sub_type").trim(), strFormat);
                p.addCell(10, row, TimeUtil.getMonthYearByDate(items.getT("target_date")), strFormat);
                p.addCell(11, row, items.getS("note"), strFormat);
                p.addCell(12, row, items.getD("amount"), numFormat);
            }
        }

        // print total amount
        row++;
        p.addCell(11, row, "總金額:", p.AR);
        // The sum covers the gReceiptItems.size() rows just above, which holds only when every
        // loaded item was written under some receipt; e.g. titles on row 5 and 3 items put the
        // items on rows 6 to 8, row becomes 9, and the sum is column 12 from row 6 to row 8. With
        // no items a plain 0 is written, because that range would be empty.
        if (gReceiptItems.isEmpty())
            p.addCell(12, row, 0, p.BTBD);
        else
            p.addCell(12, row, ExcelFormula.sum(12, row-gReceiptItems.size(), 12, row-1), p.BTBD);

        // print total receipts
        row++;
        p.addCell(11, row, "總收據:", p.AR);
        p.addCell(12, row, gReceipts.size());

        // generate
        p.genPrintout();
    }

    private void getReceipts(String start_id, String end_id, Timestamp start_date, Timestamp end_date){
        gReceipts = ReceiptPrintout.getReceipts(start_id, end_id, start_date, end_date, true, true);
        ArrayList payment_methods = MasterCode.getCodes("PAYMENT_METHOD");
        for (int i=0; i<gReceipts.size(); i++){
            gReceipts.setCurrentRow(i);
            gReceipts.setS("status", Tools.getStatusName(Receipt.STATUS_MAP, gReceipts.getS("status")));
            gReceipts.setS("email_status", Tools.getStatusName(Receipt.EMAIL_STATUS_MAP, gReceipts.getS("email_status")));
            // Payment method codes are looked up in the PAYMENT_METHOD master codes; an unknown
            // code becomes an empty string rather than the raw code.
            int k = ArrayUtil.indexOf("code", gReceipts.getS("payment_method"), payment_methods);
            gReceipts.setS("payment_method", k!=-1 ? ArrayUtil.getString("name", k, payment_methods) : "");
            // require_receipt is replaced by SystemCode.getYN's text for the flag.
            gReceipts.setS("require_receipt", SystemCode.getYN(gReceipts.getS("require_receipt")));
        }

        ArrayList sub_types = MasterCode.getCodes("RECEIPT_SUB_TYPE");
        gReceiptItems = ReceiptPrintout.getReceiptItems(start_id, end_id, start_date, end_date);
        for (int i=0; i<gReceiptItems.size(); i++){
            gReceiptItems.setCurrentRow(i);
            gReceiptItems.setS("type", Tools.getStatusName(Receipt.TYPE_MAP, gReceiptItems.getS("type")));
            // Unknown sub_type codes also become empty, and the constructor trims this value
            // before writing it.
            int k = ArrayUtil.indexOf("code", gReceiptItems.getS("sub_type"), sub_types);
            gReceiptItems.setS("sub_type", k!=-1 ? ArrayUtil.getString("name", k, sub_types) : "");
        }
    }
}
