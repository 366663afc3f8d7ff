/*
 * Builds a spreadsheet report of member group membership as soon as it is constructed. For one
 * given group, or for every group the user may read when the sequence is -1, it writes a title row
 * with the group's dates and active member count, then a header row and one row per member. Member
 * rows come from an SQL query per group, which includes memberships that have already ended only
 * when requested.
 */
package member;

import database.DBUtil;

import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import system.Lang;
import system.User;

import util.RecordList;
import util.TimeUtil;

public class MemberGroupReport {

    private static int gFixedColNum = 23;

    private int gMemberGroupSeq;
    private boolean gShowExpiredMember;

    public MemberGroupReport(int member_group_seq,boolean show_expired_member) {
        gMemberGroupSeq=member_group_seq;
        gShowExpiredMember=show_expired_member;
        genReport();
    }

    private void genReport() {
        // The seven column widths match the seven columns, 0 to 6, written for each member row.
        ExcelPrintout excel = new ExcelPrintout(ExcelFormat.PA4, new int[] {33,30,30,23,23,15,25});
        excel.addHeader(Lang.set("會眾群組報表"),
                new String[]{
                Lang.set("會眾群組: ") + MemberGroup.getName(gMemberGroupSeq),
                Lang.set("顯示在群組中失效會眾: "+(gShowExpiredMember?"是":"否"))
        });

        // Rows are counted from the end of the header, and each group adds two before its title,
        // so one blank row separates the groups.
        int row=excel.getRowNumAfterHeader();
        // group loop
        RecordList mgSeqs;
        // -1 means every group the user may read. A single seq is wrapped in a RecordList of the same
        // shape so that one loop handles both cases.
        if(gMemberGroupSeq==-1) mgSeqs=getMemberGroupSeqs();
        else {
            mgSeqs=new RecordList(new String[]{"member_group_seq"});
            mgSeqs.addItem(new Object[]{gMemberGroupSeq});
        }
        for(int i=0;i<mgSeqs.size();i++) {
            RecordList members=getMembers(mgSeqs.getI("member_group_seq",i));
            MemberGroup mg=new MemberGroup(mgSeqs.getI("member_group_seq",i));
            row+=2;
            excel.addCell(0, row, 7, 1, Lang.set("群組: ") + mg.getName()+
                    Lang.set(" 生效日期: ")+ TimeUtil.getStringByDate(mg.getStart_date())+
                    Lang.set(" 終止日期: ")+ TimeUtil.getStringByDate(mg.getEnd_date())+
                    Lang.set(" 生效人數: ")+ members.getGroupItems("active", "Y").size(), excel.TL);
            row++;
            excel.addCell(0, row, Lang.set("會眾編號"), excel.TL);
            excel.addCell(1, row, Lang.set("姓名1"), excel.TL);
            excel.addCell(2, row, Lang.set("姓名2"), excel.TL);
            excel.addCell(3, row, Lang.set("生效日期"), excel.TL);
            excel.addCell(4, row, Lang.set("終止日期"), excel.TL);
            excel.addCell(5, row, Lang.set("生效中"), excel.TL);
            excel.addCell(6, row, Lang.set("備註"), excel.TL);
            for(int j=0;j<members.size();j++) {
                // The getters below take no row index, so the current row has to be set first.
                members.setCurrentRow(j);
                row++;
                excel.addCell(0, row, members.getS("member_id"));
                excel.addCell(1, row, members.getS("name1"));
                excel.addCell(2, row, members.getS("name2"));
                excel.addCell(3, row, TimeUtil.getStringByDate(members.getT("start_date")));
                excel.addCell(4, row, TimeUtil.getStringByDate(members.getT("end_date")));
                excel.addCell(5, row, members.getS("active"));
                excel.addCell(6, row, members.getS("remark"));
            }
        }

        excel.genPrintout();
    }

    // helper
    private RecordList getMemberGroupSeqs() {
        // Uses the same privilege name as the dialog that offers the group choice.
        return User.getMGsByPrivilege("memberGroupRead", false);
    }
    private RecordList getMembers(int member_group_seq) {
        // A membership is active when its end date is today or later, so one that ends today still
        // counts. The group sequence is bound as a query parameter, and the display name and
        // ordering fragments come from Member.
        String sql="select mb.member_id,mb.name1,mb.name2"+Member.getSelectDisplayNameSQL()+
                ",mgm.start_date"+
                ",mgm.end_date"+
                ",case when mgm.end_date>=curdate() then 'Y' else 'N' end as active"+
                ",mgm.remark"+
                " from"+
                " member_group_member mgm"+
                ",member mb"+
                " where"+
                " mgm.member_seq=mb.member_seq"+(gShowExpiredMember?"":" and mgm.end_date>=curdate()")+
                " and mgm.member_group_seq=?"+
                Member.getOrderByDisplayNameSQL();
        return DBUtil.run(sql,member_group_seq);
    }
}
