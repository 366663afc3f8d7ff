/*
 * Lists voucher templates, filtered by template name and account id, and opens the template edit
 * dialog to add, view or modify one. The list is first filled by a field initializer that searches
 * with empty filters, so it holds data before the constructor builds the table on it. The search
 * button replaces the table contents, while double-click, Enter or the modify button pass the
 * selected row's sequence to the edit dialog. onSearch is public because the edit dialog calls it
 * after saving to refresh this list.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.User;

import ui.ListDialog;
import ui.ScrollList2;
import ui.TableLayout;

import util.RecordList;

/**
 * 傳票範本列表視窗, 以子視窗(JDialog)方式開發
 */
public class VouTemplateListDialog extends ListDialog {

    private JButton searchB,modifyB,addB;
    private JTextField idTF,ac_idTF;
    private ScrollList2 listSL;
    /**
     * Field initializers run before the constructor body, so this result is ready when setLayout
     * builds listSL on it.
     */
    private RecordList g_List=VouTemplate.search("",""); //查詢全部的記錄

    /**
     * 建構子, 初始化元件
     *
     * @param frame 父視窗
     */
    public VouTemplateListDialog(JFrame frame) {
        super(frame,"傳票範本列表",false);
        setLayout();
        setEventHandler();
        showDialog();
    }

    /**
     * 設定元件版面配置
     */
    private void setLayout() {
        idTF  =new JTextField();
        ac_idTF  =new JTextField();
        searchB=new JButton("搜尋");
        modifyB=new JButton("修改/檢視");
        addB=new JButton("新增");
        // Adding requires the modify privilege; modify/view needs only the read privilege.
        addB.setEnabled(User.hasPrivilege("vouTemplateModify"));
        modifyB.setEnabled(User.hasPrivilege("vouTemplateRead"));

        setDefaultButton(searchB);

        // Two read-only columns show the template name and status.
        listSL=new ScrollList2(560,410,g_List,
                               new int[] {370,50},
                               new String[] {"範本名稱","現況"},
                               new String[] {"id","status"},
                               new boolean[] {false,false});
        listSL.setSortCol("id",true);
        addResizeComp(listSL,true,true);

        TableLayout t=new TableLayout(this,600,570,5,10);
        t.addTable(new int[] {80,370,0},new int[] {30,30,30});
        // row steps through the three 30-pixel rows declared for the first table.
        int row=0;
        t.addCell(new JLabel("範本名稱"),0,row,1,0);
        t.addCell(idTF,1,row,20,0,200,-1);
        t.addCell(searchB,2,row,-1,0,115,-1);
        row++;
        t.addCell(new JLabel("帳戶編號"),0,row,1,0);
        t.addCell(ac_idTF,1,row,20,0,200,-1);
        t.addCell(addB,2,row,-1,0,115,-1);
        row++;
        t.addCell(modifyB,2,row,-1,0,115,-1);
        t.addYSpace(15);
        t.addTable(new int[] {0},new int[] {425});
        t.addCell(listSL,0,0,-1,-1);
    }

    /**
     * 擁有的元件註冊事件處理者 (event handler)
     */
    private void setEventHandler() {
        searchB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSearch(evt); //觸發按下搜尋鈕
            }
        });
        modifyB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onModify(evt); //觸發按下修改/檢視鈕
            }
        });
        addB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAdd(evt); //觸發按下新增鈕
            }
        });
        // The listeners go on the component inside the scroll pane's viewport, so clicks and keys
        // on the list rows reach them.
        listSL.getViewport().getView().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if(evt.getClickCount()==2)
                    onModify(null);
            }
        });
        listSL.getViewport().getView().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if(evt.getKeyCode()== KeyEvent.VK_ENTER)
                    onModify(null);
            }
        });
    }

    /**
     *按下搜尋鈕的事件處理者
     *
     * @param evt ActionEvent: 事件發生源的Object型態
     */
    public void onSearch(ActionEvent evt) {
        // Re-queries with the current text of both filter fields; evt is not used, so callers may
        // pass null, as the edit dialog does after saving.
        listSL.refreshTable(VouTemplate.search(idTF.getText(),ac_idTF.getText()));
    }

    /**
     * With no row selected (-1) nothing opens; otherwise the sequence is read from the selected
     * row of the table data.
     */
    private void onModify(ActionEvent evt) {
        int selrow=listSL.getSelectedRow();
        if(selrow!=-1) {
            int vou_template_seq=listSL.getTableData().getI(VouTemplate.VOU_TEMPLATE_SEQ,selrow);
            new VouTemplateInfoDialog(this,vou_template_seq);
        }
    }
    private void onAdd(ActionEvent evt) {
        // Passing -1 puts the edit dialog into add mode.
        new VouTemplateInfoDialog(this,-1);
    }

}
