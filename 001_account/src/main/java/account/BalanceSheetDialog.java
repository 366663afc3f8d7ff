/*
 * Swing dialog that shows the chosen account-month range and three report options, then builds the
 * balance sheet when the export button is pressed. The constructor stores the month sequence
 * numbers, builds the components in setLayout, attaches listeners in setEventHandler and only then
 * shows itself. That order must hold, because setEventHandler uses the buttons that setLayout
 * creates.
 */
package account;

import ui.DataDialog;
import ui.TableLayout;

import util.TimeUtil;
import util.WinUtil;

public class BalanceSheetDialog extends DataDialog
{
	private javax.swing.JCheckBox show_idCB;
	private javax.swing.JCheckBox show_group_totalCB;
	private javax.swing.JCheckBox show_zero_acCB;
	private javax.swing.JButton printB;
	private javax.swing.JButton cancelB;
	/**
	 * Both stay -1 until the constructor assigns them, and they must be set before setLayout reads
	 * them.
	 */
	private int g_Start_acm_seq=-1;
	private int g_End_acm_seq=-1;
    
    public BalanceSheetDialog( DataDialog _parent, int start_acm_seq, int end_acm_seq )
    {
        super( _parent, "資產負債表", false );
        g_Start_acm_seq=start_acm_seq;
        g_End_acm_seq=end_acm_seq;
        setLayout();
        setEventHandler();
        setVisible( true );
    }

    public void setLayout()
    {
		// Month objects are built only to display the date range from the start month's first day
		// to the end month's last day.
		AccountMonth start_month=new AccountMonth( g_Start_acm_seq );
		AccountMonth end_month=new AccountMonth( g_End_acm_seq );
        TableLayout layout=new TableLayout( this, 295, 215, 5, 10 );
        layout.addTable( new int[]{ 60,0 }, new int[]{ 30, 30, 30, 30 } );

        javax.swing.JLabel lab=new javax.swing.JLabel( "時期" );
        layout.addCell( lab, 0, 0, 1, 0 );
        lab=new javax.swing.JLabel( TimeUtil.getStringByDate( start_month.getStart_date() )+" 至 "+TimeUtil.getStringByDate( end_month.getEnd_date() ) );
        layout.addCell( lab, 1, 0, 20, 0 );
        
        // All three options start checked.
        show_idCB=new javax.swing.JCheckBox( "顯示帳戶編號", true );
        show_group_totalCB=new javax.swing.JCheckBox( "顯示分層帳戶結餘", true );
        show_zero_acCB=new javax.swing.JCheckBox( "顯示期間沒有項目的帳戶", true );
        layout.addCell( show_idCB, 1, 1, 20, 0 );
        layout.addCell( show_group_totalCB, 1, 2, 20, 0 );
        layout.addCell( show_zero_acCB, 1, 3, 20, 0 );
        
        layout.addYSpace( 10 );

        layout.addTable( new int[]{ 130,15,0 }, new int[]{ 30 } );
        printB=new javax.swing.JButton( "匯出報表" );
        cancelB=new javax.swing.JButton( "取消" );
        layout.addCell( printB, 0, 0, 1, 0, 80, -1 );
        layout.addCell( cancelB, 2, 0, -1, 0, 80, -1 );
    }
    
    public void setEventHandler()
    {
        printB.addActionListener( new java.awt.event.ActionListener(){
            public void actionPerformed( java.awt.event.ActionEvent evt ){
                onPrint( evt );
            }
        } );
        cancelB.addActionListener( new java.awt.event.ActionListener(){
            public void actionPerformed( java.awt.event.ActionEvent evt ){
                onCancel( evt );
            }
        } );
    }

    /**
     * Shows a waiting dialog and runs the whole report synchronously, since BalanceSheet's
     * constructor builds and generates the printout, then closes the waiting dialog.
     */
    public void onPrint( java.awt.event.ActionEvent evt )
    {
    	DataDialog wait_dialog=WinUtil.getWaitingDialog( this, "報表處理中, 請等候..." );
    	new BalanceSheet( g_Start_acm_seq, g_End_acm_seq, show_idCB.isSelected(), show_group_totalCB.isSelected(), show_zero_acCB.isSelected() );
    	// This dialog itself stays open, so the report can be exported again with other options.
    	wait_dialog.dispose();
    }

    public void onCancel( java.awt.event.ActionEvent evt )
    {
        dispose();
    }

}
