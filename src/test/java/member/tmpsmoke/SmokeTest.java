package member.tmpsmoke;
import java.util.*;
import javax.swing.*;
import org.junit.jupiter.api.Test;
import database.DBUtil;
import member.*;
import system.User;
import testutil.TestDB;
import ui.DataDialog;
import util.RecordList;
import util.TimeUtil;
class SmokeTest {
  @Test void dialogs() throws Exception {
    TestDB.init();
    User.login("admin","admin");
    DBUtil.run("insert into master_code(code,code_group,name,display_order,status) values ('R1','MEMBER_REMARK','服侍',1,'A')");
    RecordList rm = new RecordList(new String[]{"code","remark"}); rm.addItem(new Object[]{"R1","x"});
    int seq = Member.insert("M1","陳大文","","","","M",null,"","","","","","","","",null,null,"","amy","pw","P",null,null,rm);
    int g = MemberGroup.insert(1,"青年",TimeUtil.getCurrentDate(),TimeUtil.adjustDate(TimeUtil.getCurrentDate(),100));
    JFrame f = new JFrame();
    MemberListDialog l = new MemberListDialog(f);
    new MemberInfoDialog(l, seq);
    new MemberInfoDialog(l);
    new MemberGroupListDialog(l, seq);
    new MemberLabelPrintoutDialog(l, new ArrayList(Arrays.asList(seq)));
    MemberGroupDialog gd = new MemberGroupDialog(f, true);
    gd.onSelectTreeNode(g, 2);
    new MemberReportDialog(f);
    new MemberGroupReportDialog(f);
    new MemberImportDialog(f);
    new MemberGroupSelectComboBox("memberRead");
    new MemberGroupSelectDialog(new DataDialog(), new MemberGroupSelectComboBox("memberRead"), MemberGroup.getRootGroup(), "");
    new MemberAttendanceListDialog(l, seq);
    new MemberReceiptListDialog(l, seq);
    l.onSearch(null);
    Thread.sleep(500);
  }
}
