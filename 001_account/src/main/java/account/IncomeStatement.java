/*
 * Builds an A4 Excel income statement for a range of account months and writes it out in the
 * constructor. It loads every account with two balance lists: balances brought forward to the day
 * before the first month, and balances for the period. It then prints the revenue and expense
 * accounts as indented trees, each followed by a total row, and ends with a profit row.
 * printTypeAccounts starts each tree at the top-level accounts. printGroupAccounts recurses down
 * the parent links, sharing the row counter g_Row and adding each child's amounts into a one-row
 * totals list owned by its caller.
 */
package account;

import java.math.BigDecimal;
import java.util.ArrayList;

import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import org.beldatec.common.Config;
import system.Lang;
import system.SystemCode;

import util.Arith;
import util.ArrayListCreator;
import util.ArrayListSet;
import util.ArrayUtil;
import util.TimeUtil;

public class IncomeStatement
{
    /**
     * Every account row. It is used both to pick the accounts of one type and to find the children
     * of any parent account.
     */
    private ArrayList      g_Accounts = null;
    private ExcelPrintout  g_Printout = null;
    /**
     * Rows holding AC_SEQ and BALANCE, looked up by account sequence; an account with no row
     * counts as zero.
     */
    private ArrayList      g_Bf_balances = null;
    private ArrayList      g_Period_balances = null;
    private boolean        g_Show_id = false;
    private boolean        g_Show_group_total = false;
    private boolean        g_Show_zero_ac = false;
    
    /**
     * Current spreadsheet row, shared by all print methods; each method advances it before
     * writing.
     */
    private int            g_Row = 0;

	private static final String INDENT = "  ";
    
	public IncomeStatement(int start_acm_seq, int end_acm_seq, boolean show_id, boolean show_group_total, boolean show_zero_ac)
    {
        g_Show_id = show_id;
        g_Show_group_total = show_group_total;
        g_Show_zero_ac = show_zero_ac;
        AccountMonth start_month = new AccountMonth(start_acm_seq);
        AccountMonth end_month = new AccountMonth(end_acm_seq);
        
        g_Accounts = Account.getAllAccounts();
        ArrayList ac_seqs = ArrayUtil.getCol(g_Accounts, "AC_SEQ");
        // The brought-forward cut-off is the day before the start month begins.
        g_Bf_balances = AccountBalance.getBfBalances(TimeUtil.adjustDate(start_month.getStart_date(), -1), ac_seqs);
        g_Period_balances = AccountBalance.getPeriodBalances(start_month.getEnd_date(), end_month.getEnd_date(), ac_seqs);
        
        // Four columns: the account name, then brought-forward, period and cumulative amounts.
        g_Printout = new ExcelPrintout(ExcelFormat.PA4, new int[] {90, 30, 30, 30});
        g_Printout.addHeader(Config.getS(Config.companyName), Lang.set("損益表"), new String[] {Lang.set("時期: ")+TimeUtil.getStringByDate(start_month.getStart_date())+" - "+TimeUtil.getStringByDate(end_month.getEnd_date())});
        g_Row = g_Printout.getRowNumAfterHeader();
        g_Printout.addCell(0, g_Row, Lang.set("帳戶"), g_Printout.TL);
        g_Printout.addCell(1, g_Row, Lang.set("承上結餘(")+Config.getS(Config.currencyCode)+")", g_Printout.TR);
        g_Printout.addCell(2, g_Row, Lang.set("本期結餘(")+Config.getS(Config.currencyCode)+")", g_Printout.TR);
        g_Printout.addCell(3, g_Row, Lang.set("累積結餘(")+Config.getS(Config.currencyCode)+")", g_Printout.TR);
        
        //total income
        String r_type = SystemCode.ACCOUNT_TYPE__REVENUE;
        ArrayList r_type_acs = ArrayUtil.getGroupItems(g_Accounts, "TYPE", r_type);
        // Prints the revenue tree. The totals below are summed straight from the balance lists
        // over every revenue account, not from the printed rows.
        printTypeAccounts(getSign(r_type), r_type_acs);
        double r_bf_bal = getBalanceSum(getSign(r_type), r_type_acs, g_Bf_balances);
        double r_month_bal = getBalanceSum(getSign(r_type), r_type_acs, g_Period_balances);
        // Cumulative is brought-forward plus period, e.g. 100 + 25 = 125.
        double r_all_bal = Arith.add(r_bf_bal, r_month_bal);
        
        g_Row++;
        g_Printout.addCell(0, g_Row, Lang.set("總收入:"), g_Printout.AR);
        g_Printout.addCell(1, g_Row, r_bf_bal, g_Printout.BTBD);
        g_Printout.addCell(2, g_Row, r_month_bal, g_Printout.BTBD);
        g_Printout.addCell(3, g_Row, r_all_bal, g_Printout.BTBD);
        
        
        //total expense
        String e_type = SystemCode.ACCOUNT_TYPE__EXPENSE;
        ArrayList e_type_acs = ArrayUtil.getGroupItems(g_Accounts, "TYPE", e_type);
        printTypeAccounts(getSign(e_type), e_type_acs);
        double e_bf_bal = getBalanceSum(getSign(e_type), e_type_acs, g_Bf_balances);
        double e_month_bal = getBalanceSum(getSign(e_type), e_type_acs, g_Period_balances);
        double e_all_bal = Arith.add(e_bf_bal, e_month_bal);
        
        g_Row++;
        g_Printout.addCell(0, g_Row, Lang.set("總支出:"), g_Printout.AR);
        g_Printout.addCell(1, g_Row, e_bf_bal, g_Printout.BTBD);
        g_Printout.addCell(2, g_Row, e_month_bal, g_Printout.BTBD);
        g_Printout.addCell(3, g_Row, e_all_bal, g_Printout.BTBD);
        
        
        //profit
        g_Row += 2;
        g_Printout.addCell(0, g_Row, Lang.set("總損益:"), g_Printout.AR);
        // Both sides are already sign-adjusted, so revenue 500 and expense 300 give a profit of
        // 200.
        g_Printout.addCell(1, g_Row, Arith.sub(r_bf_bal, e_bf_bal), g_Printout.BD);
        g_Printout.addCell(2, g_Row, Arith.sub(r_month_bal, e_month_bal), g_Printout.BD);
        g_Printout.addCell(3, g_Row, Arith.sub(r_all_bal,e_all_bal), g_Printout.BD);
        
        // Generates the file only after every cell has been placed.
        g_Printout.genPrintout();
    }
    
    private void printTypeAccounts(int sign, ArrayList type_acs)
    {
        // Top-level accounts are those whose PARENT_AC_SEQ is -1.
        ArrayList first_level_acs = ArrayUtil.getGroupItems(type_acs, "PARENT_AC_SEQ", new Integer(-1));
        
        g_Row++;
        // These totals are discarded; the type totals come from getBalanceSum instead.
        ArrayList self_totals = getNewEmptyTotals();
        printGroupAccounts(0, sign, first_level_acs, self_totals);
    }
    
    //totals (BF_BAL, MONTH_BAL)
    private void printGroupAccounts(int level, int sign, ArrayList group_acs, ArrayList parent_totals)
    {
        // Reserves one row per account. A leaf reads its own balances, while a parent recurses and
        // takes the sum of its printed children. A skipped account gives its row back by
        // decrementing g_Row, and a printed one adds its raw amounts to parent_totals and sets
        // HAS_CHILD to Y.
        for(int i=0;i<group_acs.size();i++)
        {
            int ac_seq = ArrayUtil.getInt("AC_SEQ", i, group_acs);
            String is_parent = ArrayUtil.getString("IS_PARENT", i, group_acs);
            String id = ArrayUtil.getString("ID", i, group_acs);
            String name = ArrayUtil.getString("NAME", i, group_acs);
            // Indents by two spaces per level and optionally prefixes the account ID.
            String id_name = getIndent(level)+(g_Show_id ? id+" " : "")+name;
            String status = ArrayUtil.getString("STATUS", i, group_acs);
            
            g_Row++;
            
            int row = g_Row; //keeps this account's row while child accounts are printed
            
            double bf_bal = 0.00d;
            double month_bal = 0.00d;
            
            if(is_parent.equals("N")) //leaf account
            {
                // A missing balance row yields -1 here and is treated as zero.
                int k = ArrayUtil.indexOf("AC_SEQ", new Integer(ac_seq), g_Bf_balances);
                bf_bal = (k != -1 ? ArrayUtil.getDouble("BALANCE", k, g_Bf_balances) : 0.00d);
                
                k = ArrayUtil.indexOf("AC_SEQ", new Integer(ac_seq), g_Period_balances);
                month_bal = (k != -1 ? ArrayUtil.getDouble("BALANCE", k, g_Period_balances) : 0.00d);
                
                if(g_Show_zero_ac == false && bf_bal == 0.00d && month_bal == 0.00d) //skip zero-value account
                {
                    // Undoing the increment lets the next account reuse this row.
                    g_Row--;
                    continue;
                }
                // Even when zero accounts are shown, an account with status STATUS__D is hidden if
                // both of its balances are zero.
                if(status.equals(SystemCode.STATUS__D) && bf_bal == 0.00d && month_bal == 0.00d)
                {
                    g_Row--;
                    continue;
                }
            }
            else //parent account
            {
                // Children are searched in all accounts, not just the current type's subset.
                ArrayList next_level_acs = ArrayUtil.getGroupItems(g_Accounts, "PARENT_AC_SEQ", new Integer(ac_seq));
                ArrayList self_totals = getNewEmptyTotals();
                printGroupAccounts(level+1, sign, next_level_acs, self_totals);
                
                // These sums cover only printed descendants, because skipped accounts never add to
                // the totals.
                bf_bal = ArrayUtil.getDouble("BF_BAL", 0, self_totals);
                month_bal = ArrayUtil.getDouble("MONTH_BAL", 0, self_totals);
                
                String has_child = ArrayUtil.getString("HAS_CHILD", 0, self_totals);
                if(g_Show_zero_ac == false && has_child.equals("N")) //skip parent account without printed children
                {
                    g_Row--;
                    continue;
                }
                if(status.equals(SystemCode.STATUS__D) && has_child.equals("N")) //skip disabled parent account without printed children
                {
                    g_Row--;
                    continue;
                }
            }
            
            // The name is written to the reserved row after the recursion, so the parent sits
            // above its children.
            g_Printout.addCell(0, row, id_name);
            // A parent's amounts are printed only when group totals are enabled; leaves always
            // show theirs.
            if(is_parent.equals("N") || g_Show_group_total == true)
            {
                // The sign is applied only for display. Raw values go up to parent_totals, so each
                // level flips the sign exactly once.
                g_Printout.addCell(1, row, Arith.mul(bf_bal, sign));
                g_Printout.addCell(2, row, Arith.mul(month_bal, sign));
                g_Printout.addCell(3, row, Arith.mul(Arith.add(bf_bal, month_bal), sign));
            }
            
            //put back to parent totals aggregation
            ArrayUtil.addDouble("BF_BAL", bf_bal, 0, parent_totals);
            ArrayUtil.addDouble("MONTH_BAL", month_bal, 0, parent_totals);
            ArrayUtil.setString("HAS_CHILD", "Y", 0, parent_totals);
        }
    }
    
    /**
     * Returns a one-row accumulator with zero balances and HAS_CHILD set to N, which stays N until
     * some child is printed.
     */
    private ArrayList getNewEmptyTotals()
    {
        ArrayListCreator creator = new ArrayListCreator(new String[] {"bf_bal", "month_bal", "has_child"});
        creator.add(new Object[] {new BigDecimal(0), new BigDecimal(0), "N"});
        return creator.getArrayList();
    }
    
    /**
     * Matches the balance rows to the type's accounts on AC_SEQ, sums their BALANCE and applies
     * the sign. For example, -300 and -200 with sign -1 give 500.
     */
    private double getBalanceSum(int sign, ArrayList type_acs, ArrayList balances)
    {
        ArrayListSet set = new ArrayListSet(type_acs, balances, new String[] {"AC_SEQ"});
        return Arith.mul(sign, ArrayUtil.getDoubleSum(set.getIntersectOfRight(), "BALANCE"));
    }
    
    /**
     * Revenue gives -1 and expense gives 1; any other type gives 0, which would zero every amount
     * printed with it.
     */
    private int getSign(String type)
    {
        if(type.equals(SystemCode.ACCOUNT_TYPE__REVENUE)) //income
        {
            return -1;
        }
        else if(type.equals(SystemCode.ACCOUNT_TYPE__EXPENSE)) //expense
        {
            return 1;
        }
        
        return 0;
    }
    
    /**
     * Level 2, for example, gives four spaces.
     */
    private String getIndent(int level)
    {
        StringBuffer b = new StringBuffer();
        for(int i=0;i<level;i++)
        {
            b.append(INDENT);
        }
        return b.toString();
    }
}
