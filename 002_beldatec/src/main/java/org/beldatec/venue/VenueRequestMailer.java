/*
 * A scheduled job that mails each member whose venue request has a queued status-change notice.
 * Each run reads the TBS rows from VenueRequest.getEmailRequests and builds a message from the
 * venue, date with weekday, times, group, user count, purpose, remark and status label. The
 * message goes from the configured venue-request address to the member's email. Only a send
 * reported as successful marks the request SENT, so a failed send stays TBS and is tried again on
 * the next run.
 */
package org.beldatec.venue;

import org.beldatec.common.Config;
import org.beldatec.common.CronJob;
import system.Lang;
import org.beldatec.common.Mailer;
import util.RecordList;
import util.TimeUtil;
import util.Tools;
import member.Member;

public class VenueRequestMailer extends CronJob
{

  public VenueRequestMailer( int interval )
  {
    super( interval );
  }

  @Override
  public void run()
  {
    RecordList requests = VenueRequest.getEmailRequests();

    for ( int i = 0; i < requests.size(); i ++ )
    {
      requests.setCurrentRow( i );
      // The date is followed by its weekday in brackets, and the status code is turned into its
      // label through VenueRequest.STATUS_MAP.
      String rbody = Lang.set( "你的場地申請現況已更改:\n" )
                     + Lang.set( "\n場地: " ) + requests.getS( "venue" )
                     + Lang.set( "\n使用日期: " ) + TimeUtil.getStringByDate( requests.getT( "start_time" ) ) + "(" + TimeUtil.getWeekByDate( requests.getT( "start_time" ) ) + ")" + " "
                     + TimeUtil.getStringByTime( requests.getT( "start_time" ) ) + Lang.set( " 至 " )
                     + TimeUtil.getStringByTime( requests.getT( "end_time" ) )
                     + Lang.set( "\n使用群組: " ) + requests.getS( "member_group" )
                     + Lang.set( "\n使用人數: " ) + requests.getI( "user_num" )
                     + Lang.set( "\n用途: " ) + requests.getS( "purpose" )
                     + Lang.set( "\n備註: " ) + requests.getS( "remark" )
                     + Lang.set( "\n現況: " ) + Tools.getStatusName( VenueRequest.STATUS_MAP, requests.getS( "status" ) );

      // Greets the member by display name and signs the message with the configured church name.
      String body = Lang.set( requests.getS( Member.DISPLAY_NAME ) + ",\n\n" + rbody + "\n\n" + Config.getS( Config.churchName ) );
      Mailer mailer = new Mailer( Config.getS( Config.venueRequestEmail ), requests.getS( "email" ), Lang.set( "申請場地提示訊息" ), body, "", "" );
      boolean success = mailer.send();
      // A failed send leaves email_status at TBS, so the next run picks the request up again.
      if ( success )
      {
        VenueRequest.updateEmailStatus( requests.getI( "venue_request_seq" ) );
      }
    }

  }
}
