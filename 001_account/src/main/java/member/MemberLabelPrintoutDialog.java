/*
 * Collects label-printing options for a list of member sequence numbers and hands them to
 * MemberLabelPrintout, which writes the output file. The constructor builds a RecordList of
 * printable fields: six fixed fields plus one row per remark column. It then lays out the form,
 * fills grid size, padding, copies and border from a properties file, wires the events and shows
 * the dialog. On export, onPrint validates each number and each field row, maps the grouping radio
 * buttons to a print-group code and calls genFile. It reads the edited rows back from gInfos, the
 * same RecordList the table was built on.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import system.Lang;

import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.ScrollList2;
import ui.TableLayout;

import util.ArrayListCreator;
import util.RecordList;
import util.Tools;
import util.Validation;
import util.WinUtil;

@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class MemberLabelPrintoutDialog extends DataDialog {
	private JButton             printB, cancelB;

    private JRadioButton        printHorizontalRB, printVerticalRB;

    private JRadioButton        printGroupContRB, printGroupSingleRB,
                                printGroupParaRB, printGroupPageRB, printGroupParaCutRB;

    private JTextField          thresholdTF, emptyCellTF;
    
    private JCheckBox           useBorderCB;

    // Loaded once by getConfigValue; only read there, through getIntFromConfig and
    // getStringFromConfig.
    private Properties          g_Config = null;

	private JTextField          rowTF, columnTF, copyTF, vPaddingTF, hPaddingTF;

    private ComboBoxCN          sortingCN;
    // Holds one HashMap per sort choice, with the keys code, name and default_item, as ComboBoxCN
    // expects.
    private ArrayList 			sortingAL;
    private String cbcnCode[], cbcnName[];
	// Member sequence numbers passed from the owner and forwarded unchanged to
	// MemberLabelPrintout.
	private ArrayList gMemberSeqs;

	private ScrollList2 gInfoSL;

	// One row per printable field, with code, name, selected (Y/N), point size, align key and
	// order; all values are kept as strings.
	private RecordList gInfos;


    public MemberLabelPrintoutDialog(DataDialog owner, ArrayList member_seqs) {
    	super(owner,"列印會員標籤", false);

    	gMemberSeqs = member_seqs;

    	// Every row starts unselected, at size 8 and left-aligned, except the barcode row at 18.
    	// Order is a 1-based position string.
    	gInfos = new RecordList(new String[]{"code", "name", "selected", "point", "align", "order"});
    	
    	gInfos.addItem(new Object[]{
    			MemberLabelPrintout.INFO__NAME1,
    			Lang.set("姓名1"),
    			"N",
    			"8",
    			MemberLabelPrintout.ALIGN__LEFT,
    			"1"
    	});
    	gInfos.addItem(new Object[]{
    			MemberLabelPrintout.INFO__NAME2,
    			Lang.set("姓名2"),
    			"N",
    			"8",
    			MemberLabelPrintout.ALIGN__LEFT,
    			"2"
    	});
    	gInfos.addItem(new Object[]{
    			MemberLabelPrintout.INFO__OFFICIAL_NAME,
    			Lang.set("官方姓名"),
    			"N",
    			"8",
    			MemberLabelPrintout.ALIGN__LEFT,
    			"3"
    	});
    	gInfos.addItem(new Object[]{
    			MemberLabelPrintout.INFO__BARCODE,
    			Lang.set("會員編號條碼"),
    			"N",
    			"18",
    			MemberLabelPrintout.ALIGN__LEFT,
    			"4"
    	});
    	gInfos.addItem(new Object[]{
    			MemberLabelPrintout.INFO__MEMBER_ID,
    			Lang.set("會員編號"),
    			"N",
    			"8",
    			MemberLabelPrintout.ALIGN__LEFT,
    			"5"
    	});
    	gInfos.addItem(new Object[]{
    			MemberLabelPrintout.INFO__ADDRESS,
    			Lang.set("地址"),
    			"N",
    			"8",
    			MemberLabelPrintout.ALIGN__LEFT,
    			"6"
    	});
    	// Remark columns are appended after the six fixed rows, and their order carries on from
    	// gInfos.size()+1. With six fixed rows, the first remark gets "7" and the second "8".
    	RecordList remarkCols = MemberRemark.getRemarkCols();
    	for(int i=0; i< remarkCols.size(); i++){
    		remarkCols.setCurrentRow(i);
    		
    		gInfos.addItem(new Object[]{
    				remarkCols.getS("code"),
        			remarkCols.getS("name"),
        			"N",
        			"8",
        			MemberLabelPrintout.ALIGN__LEFT,
        			String.valueOf(gInfos.size() +1)
        	});
    	}
    	
        // The order matters: setLayout creates the text fields and buttons, which getConfigValue
        // fills and setEventHandler attaches listeners to.
        setLayout();

        getConfigValue();

        setEventHandler();

        setVisible(true);
    }

    public void setLayout()
    {        
		TableLayout t = new TableLayout(this, 420, 555, 5, 10);

		String[] columnHeader = {"內容", "選取", "大小", "對位", "排序"};
		boolean columnEditable[] = new boolean[columnHeader.length];
		// Column 0, the field name, stays read-only; only selected, size, align and order can be
		// edited.
		columnEditable[1] = true;
		columnEditable[2] = true;
		columnEditable[3] = true;
		columnEditable[4] = true;
		int columnWidth[] = {150, 45, 45, 75, 40};
		String columnVar[] = {"name", "selected", "point", "align", "order"};
		this.gInfoSL = new ScrollList2(380, 200, this.gInfos, columnWidth, columnHeader, columnVar, columnEditable);
		gInfoSL.setEditing_mode(true);
		// Shows the selected column as a checkbox that writes "Y" or "N" back into the row.
		gInfoSL.setCheckBoxYNColumn("selected", "Y", "N");
		ArrayListCreator alignAC = new ArrayListCreator(new String[]{"align_name", "align_key"});
		alignAC.add(new String[]{Lang.set("左"), MemberLabelPrintout.ALIGN__LEFT});
		alignAC.add(new String[]{Lang.set("中"), MemberLabelPrintout.ALIGN__CENTER});
		alignAC.add(new String[]{Lang.set("右"), MemberLabelPrintout.ALIGN__RIGHT});
		// Displays align_name but stores align_key in the row, defaulting to the left key;
		// hasNilItem(false) removes the blank choice.
		ComboBoxNV alignNV = new ComboBoxNV(alignAC.getArrayList(), "align_name", "align_key", MemberLabelPrintout.ALIGN__LEFT);
		alignNV.hasNilItem(false);
		gInfoSL.setComboxNVColumn("align", alignNV);
		t.addTable(new int[]{0}, new int[]{215});
		t.addCell(gInfoSL, 0, 0, -1, -1);

        this.columnTF = new JTextField("");
        this.rowTF = new JTextField("");
        this.vPaddingTF = new JTextField("");
        this.hPaddingTF = new JTextField("");
        this.useBorderCB = new JCheckBox("列印格線", false);

        sortingAL = new ArrayList();
        // cbcnCode and cbcnName are parallel arrays: index i pairs a sort code with its label, so
        // both must keep the same length and order.
        cbcnCode = new String[]{MemberLabelPrintout.SORT__NAME1,
        		MemberLabelPrintout.SORT__NAME2,
        		MemberLabelPrintout.SORT__OFFICIAL_NAME,
        		MemberLabelPrintout.SORT__MEMBER_ID
        };
        cbcnName = new String[]{"姓名1", "姓名2", "官方姓名", "會員編號"};
        for (int i = 0; i < cbcnName.length ; i ++ ) {
            HashMap item = new HashMap();     
            item.put("code", cbcnCode[i]);
            item.put("name", cbcnName[i]);       
            item.put("default_item", "N");
            sortingAL.add(item);
        }        
        sortingCN = new ComboBoxCN(sortingAL);
        sortingCN.hasNilItem(false);
        // Sorting starts on the first name unless the user changes it; the config file does not
        // set it.
        sortingCN.setSelectedCode(MemberLabelPrintout.SORT__NAME1);

        this.copyTF = new JTextField("");
        // The empty-cell count starts at "0", and onPrint checks it with a different rule (GEZ)
        // from the other numeric fields (GTZ).
        this.emptyCellTF = new JTextField("0");
        this.printHorizontalRB = new JRadioButton("橫向排列");
        this.printVerticalRB = new JRadioButton("直向排列");
        printHorizontalRB.setSelected(true);
        ButtonGroup bg = new ButtonGroup();
        bg.add(printHorizontalRB);
        bg.add(printVerticalRB);

        this.printGroupContRB = new JRadioButton("無分段");
        this.printGroupSingleRB = new JRadioButton("每頁一個(信件模式)");
        this.printGroupParaRB = new JRadioButton("按字首分段");
        this.printGroupPageRB = new JRadioButton("按字首分頁");

        this.printGroupParaCutRB = new JRadioButton("按字首分段,超過");
        printGroupContRB.setSelected(true);
        // The threshold starts at "1". It is not loaded from the config file.
        this.thresholdTF = new JTextField("1");

        ButtonGroup bg2 = new ButtonGroup();
        bg2.add(printGroupContRB);
        bg2.add(printGroupSingleRB);
        bg2.add(printGroupParaRB);
        bg2.add(printGroupPageRB);
        bg2.add(printGroupParaCutRB);

        t.addYSpace(10);
        t.addTable(new int[]{40, 60, 45, 40, 55, 0}, new int[]{30,30,30,30,30,30,30,30});
        int row = 0;
        t.addCell(new JLabel("格子"),                0,     row, 1, 0);
        t.addCell(this.columnTF,                      1,     row, 20, 0, 30, -1);
        t.addCell(new JLabel("直行"),                 2,     row, -1, 0);
        t.addCell(new JLabel("邊距"),                3,     row, 1, 0);
        t.addCell(this.hPaddingTF,                    4,     row, 10, 0, 30, -1);

        row += 1;
        t.addCell(this.rowTF,                         1,     row, 20, 0, 30, -1);
        t.addCell(new JLabel("橫行"),                 2,     row, -1, 0);
        t.addCell(new JLabel("邊距"),                 3,     row, 1, 0);
        t.addCell(this.vPaddingTF,                    4,     row, 10, 0, 30, -1);

        row += 1;
        t.addCell(this.printHorizontalRB,             1,     row, 20, 0);
        t.addCell(this.printVerticalRB,               3,     row, -1, 0);
        t.addCell(this.useBorderCB,                   5,     row, -1, 0);

        row += 1;
        t.addCell(new JLabel("排序"),         0,     row, 1, 0);
        t.addCell(sortingCN,                          1,     row, 20, 0);

        row += 1;
        t.addCell(this.printGroupContRB,              1,     row, 20, 0);
        t.addCell(this.printGroupSingleRB,            4,     row, -1, 0);

        row += 1;
        t.addCell(this.printGroupParaRB,              1,     row, 20, 0);
        t.addCell(this.printGroupPageRB,              4,     row, -1, 0);

        row += 1;
        t.addCell(this.printGroupParaCutRB,           1,     row, 20, 0);
        t.addCell(this.thresholdTF,                   4,     row, -1, 0, 30, -1);
        t.addCell(new JLabel("個,分頁"),              4,     row, 40, 0);

        row += 1;
        t.addCell(new JLabel("份數"),                 0,     row, 1, 0);
        t.addCell(this.copyTF,                        1,     row, 20, 0, 30, -1);
        t.addCell(new JLabel("空白格"),               3,     row, -1, 0);
        t.addCell(this.emptyCellTF,                   4,     row, 10, 0, 30, -1);

        t.addYSpace(15);
        t.addTable(new int[]{200, 20, 80}, new int[]{20});
        // The print button is labelled 匯出 and triggers onPrint, which generates a file.
        this.printB           		 = new JButton("匯出");
        this.cancelB           		 = new JButton("取消");
        t.addCell(this.printB,                 0,     0, 1, 0, 80, -1);
        t.addCell(this.cancelB,                2,     0, -1, 0, 80, -1);
    }

    public void setEventHandler() {
        printB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPrint(evt);
            }
        });

        cancelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });

        // Entering a non-blank threshold switches grouping to paragraph-cut. Clearing the field,
        // or passing through it without changing it, leaves the current choice unchanged.
        thresholdTF.addFocusListener(new FocusAdapter() {
            // Snapshot of the field text taken on focus gain, used to tell whether the user
            // actually changed it.
            private String text;
            public void focusGained(FocusEvent evt) {
                text = thresholdTF.getText();
            }
            public void focusLost(FocusEvent evt) {
                if (!thresholdTF.getText().trim().equals("") && !thresholdTF.getText().equals(text)) {
                    printGroupParaCutRB.setSelected(true);
                }
            }
        });
    }

    public void onPrint(ActionEvent evt)
    {
        Validation v = new Validation();
        v.add(columnTF.getText(), "直行", "R,I,GTZ");
        v.add(rowTF.getText(), "橫行", "R,I,GTZ");
        v.add(copyTF.getText(), "份數", "R,I,GTZ");
        v.add(vPaddingTF.getText(), "橫行邊距", "R,I,GTZ");
        v.add(hPaddingTF.getText(), "直行邊距", "R,I,GTZ");
        // The threshold is validated whatever grouping is selected, so it must hold a valid value
        // even when paragraph-cut grouping is not used.
        v.add(thresholdTF.getText(), "分段分頁界限", "R,I,GTZ");
        v.add(emptyCellTF.getText(), "空白格", "R,I,GEZ");
        
        int selnum = 0;
        // The row count comes from the table, but each index is read from gInfos, so both must
        // hold the same rows in the same order.
        for(int i=0; i< gInfoSL.getTableData().size(); i++){
        	gInfos.setCurrentRow(i);
        	// Messages number the rows from 1, so row index 0 is reported as 第1行.
        	v.add(gInfos.getS("point"), "第"+(i+1)+"行內容的字型大小", "R,I,GTZ");
        	v.add(gInfos.getS("order"), "第"+(i+1)+"行內容的排序", "R,I,GTZ");
        	
        	if(gInfos.getS("selected").equals("Y"))
        		selnum++;
        }
        // Adds one more check: the count of rows whose selected value is "Y" must be above zero.
        v.add(selnum>0, "必須選擇最少一項資料", "RT");
        
        // If any check fails, the method returns before the waiting dialog or the printout is
        // created.
        if (!v.isValid()) {return;}

        DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
        String printGroup;
        // The five grouping buttons share bg2 and one starts selected, so exactly one is on. The
        // final else therefore stands for printGroupParaCutRB.
        if (printGroupContRB.isSelected()) {
            printGroup = MemberLabelPrintout.PRINT_GROUP__CONT;
        } else if (printGroupSingleRB.isSelected()) {
            printGroup = MemberLabelPrintout.PRINT_GROUP__SINGLE;
        } else if (printGroupPageRB.isSelected()) {
            printGroup = MemberLabelPrintout.PRINT_GROUP__PAGE;
        } else if (printGroupParaRB.isSelected()) {
        	printGroup = MemberLabelPrintout.PRINT_GROUP__PARA;
        } else {
            printGroup = MemberLabelPrintout.PRINT_GROUP__PARACUT;
        }
        // Numeric settings are passed as the raw field text just validated. The true/false
        // orientation flag is true for horizontal and false for vertical.
        MemberLabelPrintout p = new MemberLabelPrintout(
        		this.gMemberSeqs,
        		this.gInfos,
            columnTF.getText(),
            rowTF.getText(),
            vPaddingTF.getText(),
            hPaddingTF.getText(),

            copyTF.getText(),
            emptyCellTF.getText(),
            thresholdTF.getText(),
            sortingCN.getSelectedCode(),
            printGroup,

            printHorizontalRB.isSelected(),
            this.useBorderCB.isSelected()
            );
        
        
        // The waiting dialog stays open while genFile runs and is disposed once it returns.
        p.genFile();
        wait_dialog.dispose();
        
    }

    public void onCancel(ActionEvent evt) {
        // Closes the dialog without writing anything back to the config file.
        dispose();
    }

    public void getConfigValue() {
        // Reads from a path relative to the working directory. If opening or loading fails, the
        // error is written and the properties stay empty, so every numeric field shows 0 and
        // border printing is on.
        g_Config = new Properties();
        try {
            try (FileInputStream in = new FileInputStream("config/member_label_config.txt")) {
                g_Config.load(in);
            }
        } catch (IOException e) {
            Tools.writeError(e.getMessage());
        }

        // h_cell_num fills the column field and v_cell_num the row field. The empty-cell count,
        // threshold and sorting keep their setLayout defaults.
        int h_cell_num = getIntFromConfig("h_cell_num");
        int v_cell_num = getIntFromConfig("v_cell_num");
        int copy = getIntFromConfig("copy");
        int v_padding = getIntFromConfig("v_padding");
        int h_padding = getIntFromConfig("h_padding");        
        // Border printing is on unless use_border is exactly "N"; a missing key gives "" and so
        // also turns it on.
        boolean border = !getStringFromConfig("use_border").equals("N");

        columnTF.setText(Integer.toString(h_cell_num));
        rowTF.setText(Integer.toString(v_cell_num));
        copyTF.setText(Integer.toString(copy));
        vPaddingTF.setText(Integer.toString(v_padding));
        hPaddingTF.setText(Integer.toString(h_padding));
        useBorderCB.setSelected(border);
    }

    private int getIntFromConfig(String param) {
        String value = g_Config.getProperty(param);
        if (value != null) {
            // A non-numeric value throws NumberFormatException, which is not caught here and
            // propagates out of the constructor.
            return Integer.valueOf(value).intValue();
        } else {
            return 0;
        }
    }

    private String getStringFromConfig(String param) {
        String value = g_Config.getProperty(param);
        if (value != null) {
            return value;
        } else {
            // A missing key returns "" rather than null, so callers can call equals on the result
            // directly.
            return "";
        }
    }
}
