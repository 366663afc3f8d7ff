/*
 * Builds a trial balance spreadsheet for a range of accounting months in a single constructor
 * call. It loads every account with its brought-forward and in-period balances, then writes the
 * header and column titles. Next it walks the account tree depth first from the top-level
 * accounts, then writes a grand-total row and generates the printout. The recursive walk shares
 * the row cursor and the four running totals held in fields, so rows and totals are produced in
 * tree order.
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
import util.ArrayUtil;
import util.TimeUtil;

public class TrialBalance
{
	/**
	 * Whole chart of accounts; it is searched again at every parent account to find that parent's
	 * children by PARENT_AC_SEQ.
	 */
	private ArrayList g_Accounts = null;
	private ExcelPrintout g_Printout = null;
	/**
	 * Balances looked up by AC_SEQ; an account missing from this list or from the period list
	 * counts as zero.
	 */
	private ArrayList g_Bf_balances = null;
	private ArrayList g_Period_balances = null;
	
	// output
	private int g_Row = 0;
	
	// options
	private boolean g_Show_id = false;
	/**
	 * When false, parent rows show only their name and no amounts.
	 */
	private boolean g_Show_group_total = false;
	/**
	 * When false, leaves with no balance and parents with no printed descendant are dropped from
	 * the sheet.
	 */
	private boolean g_Show_zero_ac = false;
		
	// totals
	private double g_Ttl_bf_debit = 0.0d;
	/**
	 * Credit totals end up positive because leaf credit balances are subtracted into them.
	 */
	private double g_Ttl_bf_credit = 0.0d;
	private double g_Ttl_month_debit = 0.0d;
	private double g_Ttl_month_credit = 0.0d;
	
	private static final String INDENT = "  ";
	
	public TrialBalance(int start_acm_seq, int end_acm_seq, 
						boolean show_id, boolean show_group_total, boolean show_zero_ac)
	{
		// options
		g_Show_id = show_id;
		g_Show_group_total = show_group_total;
		g_Show_zero_ac = show_zero_ac;
		
		// get months and dates
		AccountMonth start_month = new AccountMonth(start_acm_seq);
		AccountMonth end_month = new AccountMonth(end_acm_seq);
		
		// get informations
		this.g_Accounts = Account.getAllAccounts();
		ArrayList ac_seqs = ArrayUtil.getCol(this.g_Accounts, "AC_SEQ");
		// The brought-forward cut-off is the day before the start month's first day.
		this.g_Bf_balances = AccountBalance.getBfBalances(TimeUtil.adjustDate(start_month.getStart_date(), -1), ac_seqs);
		this.g_Period_balances = AccountBalance.getPeriodBalances(
								 	start_month.getEnd_date(), end_month.getEnd_date(), ac_seqs);
		
		// excel printout
		this.g_Printout = new ExcelPrintout(ExcelFormat.PA4, new int[] {42, 24, 24, 22, 22, 24, 24});
		this.g_Printout.addHeader(Config.getS(Config.companyName), Lang.set("試算表"),
								new String[] {
									Lang.set("時期: ") + TimeUtil.getStringByDate(start_month.getStart_date())
									+ " - " + TimeUtil.getStringByDate(end_month.getEnd_date()),
									Lang.set("帳戶總數: ") + this.g_Period_balances.size()});
		// The column titles go on the first row after the header, and g_Row then tracks the last
		// row written.
		this.g_Row = this.g_Printout.getRowNumAfterHeader();
		this.g_Printout.addCell(0, this.g_Row, Lang.set("帳戶"), this.g_Printout.TL);
		this.g_Printout.addCell(1, this.g_Row, Lang.set("承上借方(") + Config.getS(Config.currencyCode) + ")", this.g_Printout.TR);
		this.g_Printout.addCell(2, this.g_Row, Lang.set("承上貸方(") + Config.getS(Config.currencyCode) + ")", this.g_Printout.TR);
		this.g_Printout.addCell(3, this.g_Row, Lang.set("本期借方(") + Config.getS(Config.currencyCode) + ")", this.g_Printout.TR);
		this.g_Printout.addCell(4, this.g_Row, Lang.set("本期貸方(") + Config.getS(Config.currencyCode) + ")", this.g_Printout.TR);
		this.g_Printout.addCell(5, this.g_Row, Lang.set("累積借方(") + Config.getS(Config.currencyCode) + ")", this.g_Printout.TR);
		this.g_Printout.addCell(6, this.g_Row, Lang.set("累積貸方(") + Config.getS(Config.currencyCode) + ")", this.g_Printout.TR);
		
		// and all the account information
		this.printTypeAccounts(this.g_Accounts);
		
		// total
		double ttl_all_debit = Arith.add(this.g_Ttl_bf_debit, this.g_Ttl_month_debit);
		double ttl_all_credit = Arith.add(this.g_Ttl_bf_credit, this.g_Ttl_month_credit);
		// Skipped accounts give their row back, so g_Row is the last account row and the total
		// lands directly below it.
		this.g_Row++;
		this.g_Printout.addCell(0, this.g_Row, Lang.set("總額(") + Config.getS(Config.currencyCode) + ")", this.g_Printout.AR);
		this.g_Printout.addCell(1, this.g_Row, this.g_Ttl_bf_debit, this.g_Printout.BTBD);
		this.g_Printout.addCell(2, this.g_Row, this.g_Ttl_bf_credit, this.g_Printout.BTBD);
		this.g_Printout.addCell(3, this.g_Row, this.g_Ttl_month_debit, this.g_Printout.BTBD);
		this.g_Printout.addCell(4, this.g_Row, this.g_Ttl_month_credit, this.g_Printout.BTBD);
		this.g_Printout.addCell(5, this.g_Row, ttl_all_debit, this.g_Printout.BTBD);
		this.g_Printout.addCell(6, this.g_Row, ttl_all_credit, this.g_Printout.BTBD);
		
		// print out
		this.g_Printout.genPrintout();
	}
	
	private void printTypeAccounts(ArrayList type_acs)
	{
		// get first level accounts
		ArrayList first_level_acs = ArrayUtil.getGroupItems(type_acs, "PARENT_AC_SEQ", new Integer(-1));
		// Leaves one blank row between the column titles and the first account.
		this.g_Row++;
		
		// type totals
		ArrayList type_totals = getNewEmptyTotals();
		
		// print all accounts
		this.printGroupAccounts(0, first_level_acs, type_totals);
	}
	
	private void printGroupAccounts(int level, ArrayList group_acs, ArrayList parent_totals)
	{
		// print out group accounts
		for(int i = 0; i < group_acs.size(); i++)
		{
			// get account information
			int ac_seq = ArrayUtil.getInt("AC_SEQ", i, group_acs);
			String is_parent = ArrayUtil.getString("IS_PARENT", i, group_acs);
			String id = ArrayUtil.getString("ID", i, group_acs);
			String name = ArrayUtil.getString("NAME", i, group_acs);
			// Each level adds two spaces, so a level-2 account with ID shown reads as four spaces,
			// the ID, a space, then the name.
			String id_name = getIndent(level) + (this.g_Show_id?id+" ":"") + name;
			boolean is_debit = isDebit(ArrayUtil.getString("TYPE", i, group_acs));
			String status = ArrayUtil.getString("STATUS", i, group_acs);
			
			// row
			this.g_Row++;
			// The row is captured before recursion, because children advance g_Row, so the
			// parent's line stays above its children.
			int row = this.g_Row;
			
			// get balance
			double bf_bal = 0.0d;
			double month_bal = 0.0d;
			double all_bal = 0.0d;
			
			// leaf node
			if(is_parent.equals("N"))
			{
				// get balance
				int index = ArrayUtil.indexOf("AC_SEQ", new Integer(ac_seq), this.g_Bf_balances);
				bf_bal = (index != -1) ? ArrayUtil.getDouble("BALANCE", index, this.g_Bf_balances) : 0.0d;
				index = ArrayUtil.indexOf("AC_SEQ", new Integer(ac_seq), this.g_Period_balances);
				month_bal = (index != -1) ? ArrayUtil.getDouble("BALANCE", index, this.g_Period_balances) : 0.0d;
				// Leaf balances are signed, so a credit leaf normally carries a negative balance
				// here.
				all_bal = Arith.add(bf_bal, month_bal);
				
				// sum total, credit balances are negative so they are subtracted
				if(is_debit)
				{
					this.g_Ttl_bf_debit = Arith.add(this.g_Ttl_bf_debit, bf_bal);
					this.g_Ttl_month_debit = Arith.add(this.g_Ttl_month_debit, month_bal);
				}
				else
				{
					this.g_Ttl_bf_credit = Arith.sub(this.g_Ttl_bf_credit, bf_bal);
					this.g_Ttl_month_credit = Arith.sub(this.g_Ttl_month_credit, month_bal);
				}
				
				// skip zero not showed account
				if(!this.g_Show_zero_ac && bf_bal == 0.0d && month_bal == 0.0d)
				{
					// Releasing the reserved row lets the next account reuse it; the totals above
					// were already updated, but with zeros, so they are unchanged.
					this.g_Row--;
					continue;
				}
				// A leaf with status STATUS__D and no balance is hidden even when zero accounts
				// are shown.
				if(status.equals(SystemCode.STATUS__D) && bf_bal == 0.0d && month_bal == 0.0d)
				{
					this.g_Row--;
					continue;
				}
			}
			// parent node
			else
			{
				// get next level group accounts
				ArrayList next_level_acs = ArrayUtil.getGroupItems(
						this.g_Accounts, "PARENT_AC_SEQ", new Integer(ac_seq));
				
				// get new empty parent total
				ArrayList self_totals = getNewEmptyTotals();
				
				// call print for next level
				this.printGroupAccounts(level+1, next_level_acs, self_totals);
				
				// total from sub
				bf_bal = ArrayUtil.getDouble("BF_BAL", 0, self_totals);
				month_bal = ArrayUtil.getDouble("MONTH_BAL", 0, self_totals);
				all_bal = Arith.add(bf_bal, month_bal);
				
				// has child ?
				String has_child = ArrayUtil.getString("HAS_CHILD", 0, self_totals);
				
				// skip zero not showed account
				if(!this.g_Show_zero_ac && has_child.equals("N"))
				{
					// HAS_CHILD stays "N" unless some descendant was actually printed.
					this.g_Row--;
					continue;
				}
				if(status.equals(SystemCode.STATUS__D) && has_child.equals("N"))
				{
					// A parent with status STATUS__D is dropped when none of its descendants was
					// printed, whatever the zero option.
					this.g_Row--;
					continue;
				}
			}
			
			// print id name
			this.g_Printout.addCell(0, row, id_name);
			
			// print out total amounts
			if(is_parent.equals("N") || this.g_Show_group_total)
			{
				// bf balance
				if(is_debit && bf_bal != 0.0d)
					this.g_Printout.addCell(1, row, bf_bal);
				// Credit amounts are negated for display, so a balance of -150 prints as 150 in
				// the credit column.
				if(!is_debit && bf_bal != 0.0d)
					this.g_Printout.addCell(2, row, Arith.mul(-1.0d, bf_bal));
				
				// month balance
				if(is_debit && month_bal != 0.0d)
					this.g_Printout.addCell(3, row, month_bal);
				if(!is_debit && month_bal != 0.0d)
					this.g_Printout.addCell(4, row, Arith.mul(-1.0d, month_bal));
				
				// all balance
				if(is_debit && all_bal != 0.0d)
					this.g_Printout.addCell(5, row, all_bal);
				if(!is_debit && all_bal != 0.0d)
					this.g_Printout.addCell(6, row, Arith.mul(-1.0d, all_bal));
			}
			
			// total to parent
			ArrayUtil.addDouble("BF_BAL", bf_bal, 0, parent_totals);
			ArrayUtil.addDouble("MONTH_BAL", month_bal, 0, parent_totals);
			ArrayUtil.setString("HAS_CHILD", "Y", 0, parent_totals);
		}	
	}
	
	private ArrayList getNewEmptyTotals()
	{
		// One-row table whose sums start at zero and whose child flag starts at "N", filled by
		// printGroupAccounts.
		ArrayListCreator creator = new ArrayListCreator(new String[] {"bf_bal", "month_bal", "has_child"});
		creator.add(new Object[] {new BigDecimal(0), new BigDecimal(0), "N"});
		return creator.getArrayList();
	}
	
	// asset and expense accounts are debit accounts
	private boolean isDebit(String type)
	{
		// Any other type is treated as credit, so its amounts go to the credit columns negated.
		if((type.equals(SystemCode.ACCOUNT_TYPE__ASSET) || type.equals(SystemCode.ACCOUNT_TYPE__EXPENSE)))
			return true;
		else
			return false;
	}
	
	private String getIndent(int level)
	{
		// Level 0 gives an empty string; level 3 gives six spaces.
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < level; i++)
			buffer.append(INDENT);
		return buffer.toString();
	}
}
