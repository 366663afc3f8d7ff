/*
 * Cron job that emails each TBS receipt to its member as a PDF attachment. run fetches the pending
 * receipts and all their items once. For each receipt it builds a one-receipt ReceiptPrintout from
 * the rows grouped by receipt_seq and sends it through Mailer from the configured receipt address.
 * It then marks the receipt SENT on success and deletes the temporary PDF.
 */
package org.beldatec.account;

import java.io.File;

import org.beldatec.common.Config;
import org.beldatec.common.CronJob;
import system.Lang;
import org.beldatec.common.Mailer;
import util.RecordList;
import util.Tools;
import member.Member;

public class ReceiptMailer extends CronJob
{

    public ReceiptMailer(int interval)
    {
        super(interval);
    }

    @Override
    public void run()
    {
        RecordList receipts = Receipt.getEmailReceipts();
        RecordList receiptItems = Receipt.getEmailReceiptItems();
        for (int i=0; i<receipts.size(); i++)
        {
            // Although checked inside the loop, an unset address ends the whole run on the first
            // pass, so every receipt stays TBS; with no pending receipts nothing is logged.
            if (Config.getS(Config.receiptEmail).equals(""))
            {
                Tools.writeError("Account Admin Email is not set. Receipt email will not be sent.");
                break;
            }
            receipts.setCurrentRow(i);
            int receipt_seq = receipts.getI("receipt_seq");
            int member_seq = receipts.getI("member_seq");
            Member m = new Member(member_seq);
            ReceiptPrintout printout = new ReceiptPrintout(receipts.getGroupItems("receipt_seq",receipt_seq), receiptItems.getGroupItems("receipt_seq", receipt_seq));
            String attPath = printout.genFile();
            // Without the PDF nothing is sent, and the receipt stays TBS for the next run.
            if (attPath == null)
                continue;

            String body = Lang.set(m.getDisplayName()+",\n\n"+"你好, 現附上收據一張, 編號: "+receipts.getS("id")+"\n\n"+Config.getS(Config.churchName));
            Mailer mailer = new Mailer(Config.getS(Config.receiptEmail), m.getEmail(), Lang.set(Config.getS(Config.churchName)+"收據編號: "+receipts.getS("id")), body, attPath, receipts.getS("id")+".pdf");
            boolean success = mailer.send();
            // A failed send leaves the status TBS so a later run retries it, and the PDF is
            // deleted either way.
            if (success)
                Receipt.updateEmailStatus(receipt_seq); 
            
            new File(attPath).delete();
        }
    }

}
