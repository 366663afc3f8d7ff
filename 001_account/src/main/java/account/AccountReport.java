/*
 * Writes the chart of accounts into a spreadsheet printout, one row per account, laid out as a
 * tree. The constructor loads all accounts, writes the column titles, walks the tree depth-first
 * starting from the top-level accounts, and then generates the printout. g_Row is shared across
 * the recursion, so each account takes the next free row in visiting order.
 */
package account;

import java.util.ArrayList;

import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import org.beldatec.common.Config;
import system.Lang;
import system.SystemCode;

import util.ArrayUtil;

public class AccountReport
{
    private ArrayList g_Accounts = null;
    
    private ExcelPrintout g_Printout = null;
    /**
     * Last row used; after the header it holds the title row, and each account advances it by one.
     */
    private int g_Row = 0;
    
    private static final String INDENT = "  ";       // 空格

    
    public AccountReport()
    {
        g_Accounts = Account.getAllAccounts();
        ArrayUtil.getCol(g_Accounts, "AC_SEQ");

        g_Printout = new ExcelPrintout(ExcelFormat.PA4R, new int[] {53, 25, 53, 30, 53, 10, 20, 30});
        g_Printout.addHeader(Config.getS(Config.companyName), Lang.set("會計帳戶報表"), new String[] {});

        g_Row = g_Printout.getRowNumAfterHeader();
        
        g_Printout.addCell(0, g_Row, Lang.set("帳戶排列"), g_Printout.TL);
        g_Printout.addCell(1, g_Row, Lang.set("帳戶編號"), g_Printout.TL);
        g_Printout.addCell(2, g_Row, Lang.set("帳戶名稱"), g_Printout.TL);
        g_Printout.addCell(3, g_Row, Lang.set("帳戶類型"), g_Printout.TL);
        g_Printout.addCell(4, g_Row, Lang.set("上層帳戶"), g_Printout.TL);
        g_Printout.addCell(5, g_Row, Lang.set("用於分層"), g_Printout.TL);
        g_Printout.addCell(6, g_Row, Lang.set("現況"), g_Printout.TL);
        g_Printout.addCell(7, g_Row, Lang.set("備註"), g_Printout.TL);
        
        printTypeAccounts(g_Accounts);

        g_Printout.genPrintout();
    }

    private void printTypeAccounts(ArrayList type_acs)
    {
        //取得最高層(最上層)會計帳戶
        ArrayList first_level_acs = ArrayUtil.getGroupItems(type_acs, "PARENT_AC_SEQ", new Integer(-1));    

        //遞迴顯示各層會計帳戶
        printGroupAccounts(0, first_level_acs, "");    
    }

    private void printGroupAccounts(int level, ArrayList group_acs, String parent_ac_id_name)
    {
        for (int i=0; i < group_acs.size(); i++) {
            int ac_seq = ArrayUtil.getInt("AC_SEQ", i, group_acs);
            String is_parent = ArrayUtil.getString("IS_PARENT", i, group_acs);
            String id = ArrayUtil.getString("ID", i, group_acs);
            String name = ArrayUtil.getString("NAME", i, group_acs);
            String type = ArrayUtil.getString("TYPE", i, group_acs);
            String status = ArrayUtil.getString("STATUS", i, group_acs);
            String remark = ArrayUtil.getString("REMARK", i, group_acs);

            String id_name = id + " " + name;
            
            // The row is reserved before recursing, so a parent appears above its children even
            // though its cells are written afterwards: a parent at row 5 with two childless
            // children puts them at rows 6 and 7 and its next sibling at row 8.
            g_Row++;
            int row = g_Row;

            ArrayList next_level_acs;

            if (is_parent.equals("Y")) {
                // Children are looked up in the full g_Accounts list, because group_acs holds only
                // the current level.
                next_level_acs = ArrayUtil.getGroupItems(g_Accounts, "PARENT_AC_SEQ", new Integer(ac_seq));
                printGroupAccounts(level+1, next_level_acs, id_name);
            } 

            // Column 0 shows "id name" indented by depth; column 4 shows the parent's "id name",
            // which is empty for top-level accounts.
            g_Printout.addCell(0, row, getIndent(level) + id_name);
            g_Printout.addCell(1, row, id);
            g_Printout.addCell(2, row, name);
            g_Printout.addCell(3, row, SystemCode.getAccount(type));
            g_Printout.addCell(4, row, parent_ac_id_name);
            g_Printout.addCell(5, row, (is_parent.equals("Y") ? "Y" : "N"));
            g_Printout.addCell(6, row, SystemCode.getStatus(status));
            g_Printout.addCell(7, row, remark);
        }
    }
    
    private String getIndent(int level)
    {
        StringBuffer b = new StringBuffer();

        // Level 2 gives two copies of INDENT, which is four spaces.
        for (int i=0; i < level; i++)  b.append(INDENT);
        return b.toString();
    }

}
