/*
 * Builds a balance sheet spreadsheet entirely inside its constructor. It loads every account plus
 * its brought-forward and period balances, and appends a profit-and-loss capital account. It then
 * writes the asset, capital and liability sections, followed by a combined capital-and-liability
 * row. Each section walks the account tree from top-level accounts (parent -1) through
 * printGroupAccounts, which recurses into children and rolls their balances into a one-row totals
 * list owned by the caller. The shared g_Row cursor decides where every cell lands, so a row is
 * reserved before recursing and released when an account is skipped.
 */
package account;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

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

public class BalanceSheet
{
	/**
	 * Account rows from Account.getAllAccounts, extended in place with the profit-and-loss entry
	 * (ac_seq 0).
	 */
	private ArrayList g_Accounts=null;
	private ExcelPrintout g_Printout=null;
	private ArrayList g_Bf_balances=null;
	private ArrayList g_Period_balances=null;
	/**
	 * Current output row; every print step increments it before writing, and skips decrement it to
	 * give a reserved row back.
	 */
	private int g_Row=0;

	private boolean g_Show_id=false;
	private boolean g_Show_group_total=false;
	private boolean g_Show_zero_ac=false;
	private static final String INDENT="  ";

	public BalanceSheet( int start_acm_seq, int end_acm_seq, boolean show_id,boolean show_group_total,boolean show_zero_ac )
	{		
		g_Show_id=show_id;
		g_Show_group_total=show_group_total;
		g_Show_zero_ac=show_zero_ac;
		AccountMonth start_month=new AccountMonth( start_acm_seq );
		AccountMonth end_month=new AccountMonth( end_acm_seq );
		g_Accounts=Account.getAllAccounts();
		ArrayList ac_seqs=ArrayUtil.getCol( g_Accounts, "AC_SEQ" );
		// Brought-forward balances are taken as of the day before the start month's first day.
		g_Bf_balances=AccountBalance.getBfBalances( TimeUtil.adjustDate( start_month.getStart_date(),-1 ), ac_seqs );
		g_Period_balances=AccountBalance.getPeriodBalances( start_month.getEnd_date(), end_month.getEnd_date(), ac_seqs );
		// Must run after both balance lists are loaded and before any section prints, because it
		// appends account 0 and its balances to those lists.
		addProfitAndLossAccount();
		g_Printout=new ExcelPrintout( ExcelFormat.PA4, new int[]{ 90,30,30,30 } );
		g_Printout.addHeader( Config.getS(Config.companyName), Lang.set("資產負債表"), new String[]{ Lang.set("時期: ")+TimeUtil.getStringByDate( start_month.getStart_date())+" - "+TimeUtil.getStringByDate( end_month.getEnd_date()) } );
		g_Row=g_Printout.getRowNumAfterHeader();
		g_Printout.addCell( 0, g_Row, Lang.set("帳戶"), g_Printout.TL );
		g_Printout.addCell( 1, g_Row, Lang.set("承上結餘(")+Config.getS(Config.currencyCode)+")", g_Printout.TR );
		g_Printout.addCell( 2, g_Row, Lang.set("本期結餘(")+Config.getS(Config.currencyCode)+")", g_Printout.TR );
		g_Printout.addCell( 3, g_Row, Lang.set("累積結餘(")+Config.getS(Config.currencyCode)+")", g_Printout.TR );
		String a_type=SystemCode.ACCOUNT_TYPE__ASSET;
		ArrayList a_type_acs=ArrayUtil.getGroupItems( g_Accounts, "TYPE", a_type );
		printTypeAccounts( getSign( a_type ), a_type_acs );
		double a_bf_bal=getBalanceSum( getSign( a_type ), a_type_acs, g_Bf_balances );
		double a_month_bal=getBalanceSum( getSign( a_type ), a_type_acs, g_Period_balances );
		// Accumulated balance is brought-forward plus period, e.g. 1000 and 250 give 1250.
		double a_all_bal=Arith.add( a_bf_bal, a_month_bal );
		g_Row++;
		g_Printout.addCell( 0, g_Row, Lang.set("總資產:"), g_Printout.AR );
		g_Printout.addCell( 1, g_Row, a_bf_bal, g_Printout.BTBD );
		g_Printout.addCell( 2, g_Row, a_month_bal, g_Printout.BTBD );
		g_Printout.addCell( 3, g_Row, a_all_bal, g_Printout.BTBD );
		
		String c_type=SystemCode.ACCOUNT_TYPE__CAPITAL;
		ArrayList c_type_acs=ArrayUtil.getGroupItems( g_Accounts, "TYPE", c_type );
		printTypeAccounts( getSign( c_type ), c_type_acs );
		double c_bf_bal=getBalanceSum( getSign( c_type ), c_type_acs, g_Bf_balances );
		double c_month_bal=getBalanceSum( getSign( c_type ), c_type_acs, g_Period_balances );
		double c_all_bal=Arith.add( c_bf_bal, c_month_bal );
		g_Row++;
		g_Printout.addCell( 0, g_Row, Lang.set("總資本:"), g_Printout.AR );
		g_Printout.addCell( 1, g_Row, c_bf_bal, g_Printout.BTBD );
		g_Printout.addCell( 2, g_Row, c_month_bal, g_Printout.BTBD );
		g_Printout.addCell( 3, g_Row, c_all_bal, g_Printout.BTBD );

		String l_type=SystemCode.ACCOUNT_TYPE__LIABILITY;
		ArrayList l_type_acs=ArrayUtil.getGroupItems( g_Accounts, "TYPE", l_type );
		printTypeAccounts( getSign( l_type ), l_type_acs );
		double l_bf_bal=getBalanceSum( getSign( l_type ), l_type_acs, g_Bf_balances );
		double l_month_bal=getBalanceSum( getSign( l_type ), l_type_acs, g_Period_balances );
		double l_all_bal=Arith.add( l_bf_bal, l_month_bal );
		g_Row++;
		g_Printout.addCell( 0, g_Row, Lang.set("總負債:"), g_Printout.AR );
		g_Printout.addCell( 1, g_Row, l_bf_bal, g_Printout.BTBD );
		g_Printout.addCell( 2, g_Row, l_month_bal, g_Printout.BTBD );
		g_Printout.addCell( 3, g_Row, l_all_bal, g_Printout.BTBD );
		
		// Leaves one blank row before the combined total.
		g_Row+=2;
		g_Printout.addCell( 0, g_Row, Lang.set("總資本及負債:"), g_Printout.AR );
		// Capital and liability sums already carry the -1 sign from getSign, so they are added
		// directly.
		g_Printout.addCell( 1, g_Row, Arith.add(c_bf_bal, l_bf_bal), g_Printout.BD );
		g_Printout.addCell( 2, g_Row, Arith.add(c_month_bal, l_month_bal), g_Printout.BD );
		g_Printout.addCell( 3, g_Row, Arith.add(c_all_bal, l_all_bal), g_Printout.BD );
		// Runs only after every cell has been added.
		g_Printout.genPrintout();
	}

	/**
	 * Starts one section from the accounts whose parent is -1; the totals list it passes is
	 * discarded, because section totals come from getBalanceSum.
	 */
	private void printTypeAccounts( int sign, ArrayList type_acs )
	{
		ArrayList first_level_acs=ArrayUtil.getGroupItems( type_acs, "PARENT_AC_SEQ", new Integer(-1) );
		g_Row++;
		ArrayList self_totals=getNewEmptyTotals();
		printGroupAccounts( 0, sign, first_level_acs, self_totals );
	}

	/**
	 * Prints each account of one tree level, recursing into parents first so that their totals are
	 * known. Balances are added unsigned into parent_totals, and the sign is applied only when
	 * cells are written.
	 */
	private void printGroupAccounts( int level, int sign, ArrayList group_acs, ArrayList parent_totals )
	{
		for ( int i=0; i<group_acs.size(); i++ ) {
			int ac_seq=ArrayUtil.getInt( "AC_SEQ", i, group_acs );
			String is_parent=ArrayUtil.getString( "IS_PARENT", i, group_acs );
			String id=ArrayUtil.getString( "ID", i, group_acs );
			String name=ArrayUtil.getString( "NAME", i, group_acs );
			String id_name=getIndent( level )+(!id.equals("") && g_Show_id ? id+" "+name : name );
			String status=ArrayUtil.getString( "STATUS", i, group_acs );
			g_Row++;
			// Captured before recursion so a parent's line sits above the rows its children
			// consume.
			int row=g_Row;
			double bf_bal=0;
			double month_bal=0;
			if ( is_parent.equals( "N" ) ) {
				int k=ArrayUtil.indexOf( "AC_SEQ", new Integer( ac_seq ), g_Bf_balances );
				// An account with no balance row counts as zero.
				bf_bal= k!=-1 ? ArrayUtil.getDouble( "BALANCE", k, g_Bf_balances ) : 0;
				k=ArrayUtil.indexOf( "AC_SEQ", new Integer( ac_seq ), g_Period_balances );
				month_bal= k!=-1 ? ArrayUtil.getDouble( "BALANCE", k, g_Period_balances ) : 0;
				if ( !g_Show_zero_ac && bf_bal==0 && month_bal==0 ) {
					g_Row--;
					continue;
				}
				else if ( status.equals( SystemCode.STATUS__D ) && bf_bal==0 && month_bal==0 ) {
					g_Row--;
					continue;
				}
			}
			else {
				// Children are looked up in all accounts, not only this type's list.
				ArrayList next_level_acs=ArrayUtil.getGroupItems( g_Accounts, "PARENT_AC_SEQ", new Integer(ac_seq) );
				ArrayList self_totals=getNewEmptyTotals();
				printGroupAccounts( level+1, sign, next_level_acs, self_totals );
				bf_bal=ArrayUtil.getDouble( "BF_BAL", 0, self_totals );
				month_bal=ArrayUtil.getDouble( "MONTH_BAL", 0, self_totals );
				String has_child=ArrayUtil.getString( "HAS_CHILD", 0, self_totals );
				// A parent none of whose children printed is dropped; its children already gave
				// back their rows, so g_Row equals row again and the decrement frees it.
				if ( !g_Show_zero_ac && has_child.equals( "N" ) ) {
					g_Row--;
					continue;
				}
				else if ( status.equals( SystemCode.STATUS__D ) && has_child.equals( "N" ) ) {
					g_Row--;
					continue;
				}
			}
			g_Printout.addCell( 0, row, id_name );
			// Parent balances appear only when group totals are requested, but are still rolled
			// upward below.
			if ( is_parent.equals( "N" ) || g_Show_group_total ) {
				// Sign flips capital and liability amounts for display, e.g. a raw balance of -500
				// with sign -1 prints 500.
				g_Printout.addCell( 1, row, Arith.mul( bf_bal, sign ) );
				g_Printout.addCell( 2, row, Arith.mul( month_bal, sign ) );
				g_Printout.addCell( 3, row, Arith.mul( Arith.add( bf_bal, month_bal ), sign ) );
			}
			ArrayUtil.addDouble( "BF_BAL", bf_bal, 0, parent_totals );
			ArrayUtil.addDouble( "MONTH_BAL", month_bal, 0, parent_totals );
			// Tells the caller that at least one child printed, so the parent line is kept.
			ArrayUtil.setString( "HAS_CHILD", "Y", 0, parent_totals );
		}
	}

	/**
	 * One-row accumulator holding zero balances and HAS_CHILD "N".
	 */
	private ArrayList getNewEmptyTotals()
	{
		ArrayListCreator creator=new ArrayListCreator( new String[]{ "bf_bal" , "month_bal", "has_child" } );
		creator.add( new Object[]{ new BigDecimal(0), new BigDecimal(0), "N" } );
		return creator.getArrayList();
	}

	/**
	 * Keeps the balance rows whose AC_SEQ matches an account in type_acs, sums their BALANCE and
	 * multiplies by sign, e.g. matches of 100 and 50 with sign 1 give 150.
	 */
	private double getBalanceSum( int sign, ArrayList type_acs, ArrayList balances )
	{
		ArrayListSet set=new ArrayListSet( type_acs, balances, new String []{ "AC_SEQ" } );
		return Arith.mul( sign, ArrayUtil.getDoubleSum( set.getIntersectOfRight(), "BALANCE" ) );
	}

	/**
	 * Capital and liability give -1, asset gives 1, and any other type gives 0.
	 */
	private int getSign( String type )
	{
		if ( type.equals( SystemCode.ACCOUNT_TYPE__CAPITAL ) || type.equals( SystemCode.ACCOUNT_TYPE__LIABILITY ) )
			return -1;
		else if ( type.equals( SystemCode.ACCOUNT_TYPE__ASSET ) )
			return 1;
		else
			return 0;
	}

	/**
	 * Adds a synthetic capital account whose balances are revenue and expense totals summed with
	 * sign 1, so it prints in the capital section.
	 */
	private void addProfitAndLossAccount()
	{
		HashMap map;
		//first create the pl account
		map=new HashMap();
		map.put( "ac_seq", new Integer( 0 ) );
		map.put( "id", "" );
		map.put( "name", Lang.set( "本期損益" ) );
		map.put( "type", SystemCode.ACCOUNT_TYPE__CAPITAL );
		map.put( "is_parent", "N" );
		// Parent -1 makes it a top-level account of its section.
		map.put( "parent_ac_seq", new Integer(-1) );
		g_Accounts.add( map );
		//calculate income total
		String r_type=SystemCode.ACCOUNT_TYPE__REVENUE;
		ArrayList r_type_acs=ArrayUtil.getGroupItems( g_Accounts, "TYPE", r_type );
		double r_bf_balance=getBalanceSum( 1, r_type_acs, g_Bf_balances );
		double r_month_balance=getBalanceSum( 1, r_type_acs, g_Period_balances );
		//calculate expenses total
		String e_type=SystemCode.ACCOUNT_TYPE__EXPENSE;
		ArrayList e_type_acs=ArrayUtil.getGroupItems( g_Accounts, "TYPE", e_type );
		double e_bf_balance=getBalanceSum( 1, e_type_acs, g_Bf_balances );
		double e_month_balance=getBalanceSum( 1, e_type_acs, g_Period_balances );
		//add the pl balances to the period and bf balances
		map=new HashMap();
		map.put( "ac_seq", new Integer( 0 ) );
		map.put( "balance", new BigDecimal(Arith.add( r_month_balance, e_month_balance )));
		g_Period_balances.add( map );
		map=new HashMap();
		map.put( "ac_seq", new Integer( 0 ) );
		map.put( "balance", new BigDecimal(Arith.add( r_bf_balance, e_bf_balance )));
		g_Bf_balances.add( map );
	}

	/**
	 * Two spaces per level, e.g. level 2 gives four spaces.
	 */
	private String getIndent( int level )
	{
		StringBuffer bf=new StringBuffer();
		for ( int i=0; i<level; i++ )
			bf.append( INDENT );
		return bf.toString();
	}

}
