/*
 * Builds and sends one UTF-8 email over SMTP, with an optional file attachment, from the sender,
 * recipient, subject, body and attachment given to the constructor and the server settings read
 * from Config at each send. When enableEmail equals SystemCode.YN__N, send returns true without
 * contacting any server, so callers cannot tell a skipped mail from a sent one. Credentials come
 * from the inner authenticator, which supplies the stored user and password only when a user is
 * set.
 */
package org.beldatec.common;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import util.Tools;
import system.SystemCode;

public class Mailer
{
	private String gSender;
	private String gReceipient;
	private String gSubject;
	private String gBody;
	private String gAttPath;
	private String gAttName;

	public Mailer(String pSender, String pReceipients, String pSubject, String pBody, String pAttPath, String pAttName) 
	{
		this.gSender = pSender;
		this.gReceipient = pReceipients;
		this.gSubject = pSubject;
		this.gBody = pBody;
		this.gAttPath = pAttPath;
		this.gAttName = pAttName;
	}

	/**
	 *
	 * @return false - fail, true- sucess
	 */
	public boolean send() 
	{
	  //check if email is really enabled
	  if(Config.getS(Config.enableEmail).equals(SystemCode.YN__N))
	    return true;

	  //configure host
		Properties props = new Properties();
		props.put("mail.smtp.localhost", "localhost");
		props.put("mail.smtp.host", Config.getS(Config.emailHost));
		// The port is read as an integer; if that setting is missing, Config.getI returns -1 and
		// the property becomes the string "-1".
		props.put("mail.smtp.port", String.valueOf(Config.getI(Config.emailPort)));
		
		// Authentication is requested only when a user name is configured, matching
		// SMTPAuthenticator, which returns null for an empty user.
		if(!Config.getS(Config.emailUser).isEmpty())
		  props.put("mail.smtp.auth", "true");

		//use ssl or tls
		if(Config.getS(Config.emailEncryption).equals(SystemCode.EMAIL_ENCRYPTION__SSL))
		  props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		else if(Config.getS(Config.emailEncryption).equals(SystemCode.EMAIL_ENCRYPTION__TLS))
		  props.put("mail.smtp.starttls.enable","true");

    SMTPAuthenticator authenticator = new SMTPAuthenticator();  
    Session session = Session.getInstance(props, authenticator);  

		try 
		{
			MimeMessage msg = new MimeMessage(session);

			msg.setFrom(new InternetAddress(this.gSender));

			// The whole gReceipient string is parsed as one InternetAddress and becomes the only
			// To recipient.
			InternetAddress address[] = {new InternetAddress(this.gReceipient)};
			msg.setRecipients(Message.RecipientType.TO, address);

			//prevent special character in body,subject or file name
			msg.setHeader("Content-Type","text/plain; charset=UTF-8");
			msg.setHeader("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-TW; rv:1.9.2.13) Gecko/20101207 Thunderbird/3.1.7MIME-Version: 1.0");
			msg.setSubject(this.gSubject,"UTF-8");

		  msg.setSentDate(new Date());

			//attach body
			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setText(this.gBody,"UTF-8");

			// The text part is added first and the attachment, if any, second.
			Multipart mp  = new MimeMultipart();
			mp.addBodyPart(mbp1);

			//attach file
			if(!this.gAttPath.isEmpty())
			{
			  MimeBodyPart mbp2 = new MimeBodyPart();
        // The file at gAttPath is read when the message is sent, and the part is labelled with
        // gAttName rather than the file's own name.
        FileDataSource fds = new FileDataSource(this.gAttPath);
        mbp2.setDataHandler(new DataHandler(fds));
        mbp2.setFileName(this.gAttName);
  			mp.addBodyPart(mbp2);
			}
			
			msg.setContent(mp);

			Transport.send(msg);

			return true;
		}
		catch(MessagingException e)
		{
		  // AuthenticationFailedException is a MessagingException, so a login failure logs an
		  // extra line before the exception itself; any messaging failure makes send return false.
		  if(e instanceof AuthenticationFailedException) 
		  {  
		    Tools.writeError("failed SMTP username or password");  
		  }  
			Tools.writeError(e);
			return false;
		}
	}

  /**
   * Its credentials are read from Config when the session asks for them, not when the Mailer is
   * built.
   */
  private class SMTPAuthenticator extends javax.mail.Authenticator   
  {  
    public PasswordAuthentication getPasswordAuthentication()   
    {  
      if(Config.getS(Config.emailUser).isEmpty())
        return null;  
      else
        return new PasswordAuthentication(Config.getS(Config.emailUser), Config.getS(Config.emailPwd));  
    }  
  } 
}
