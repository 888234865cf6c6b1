/*
 * Sends HTML mail over authenticated SMTP. The constructor stores the account and server settings
 * and fills this instance's props once. Each send builds a Session from those props, composes the
 * message, then opens, uses and closes a Transport. Messages without attachments carry the HTML as
 * their whole content; those with attachments are multipart/mixed, with the files first and the
 * HTML last.
 */
package org.dalrodex.utils;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Mail
{
	// 发件人电子邮箱
	String emailAccount=null;
	String emailPassword=null;
	String emailSMTPHost=null;
	String emailSMTPPort=null;
	/**
	 * Each Mail has its own props, set once by init, so another Mail's host, port and SSL keys
	 * never reach it.
	 */
	private Properties props = new Properties();
	private boolean notinited=true;
    boolean ssl=false;
    boolean debug=false;
    
    public Mail(String host,String port,String account,String password,boolean ssl,boolean debug)
    {
    	emailAccount=account;
    	emailPassword=password;
    	emailSMTPHost=host;
    	emailSMTPPort=port;
    	this.ssl=ssl;
    	this.debug=debug;
    	// notinited is true on every new object, so init runs once for each Mail.
    	if(notinited) init();
    }
    
    private void init()
    {
    	try
    	{
			props.setProperty("mail.transport.protocol", "smtp");
			// Properties.setProperty throws on a null value, so a null host or port ends init
			// early, drops the error and leaves notinited true.
			props.setProperty("mail.smtp.host", emailSMTPHost);
			props.setProperty("mail.smtp.auth", "true");
			props.setProperty("mail.smtp.port", emailSMTPPort);
			
			if(ssl)
			{
	            // With ssl, connections go through SSLSocketFactory on the SMTP port, and fallback
	            // false stops a retry over a plain socket.
	            props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
	            props.setProperty("mail.smtp.socketFactory.fallback", "false");
	            props.setProperty("mail.smtp.socketFactory.port", emailSMTPPort);
			}
			notinited = false;
    	}
    	catch(Exception e){}
    }
    
	public String send(String to, String subject, String content, String fromname)
	{
		return send(to,subject,content,fromname,new String[]{});
	}
	
	/**
	 * Returns "1" on success and the exception text otherwise. A null or empty attachments array
	 * takes the plain HTML path.
	 */
	public String send(String to, String subject, String content, String fromname,String... attachments)
	{
		String res="";
		try
    	{
			// A Session of this Mail's own props, not the JVM-wide default one, which keeps the
			// props of the first Mail that made it.
			Session session = Session.getInstance(props);
			session.setDebug(debug);
			MimeMessage message = null;
			
			if(attachments!=null && attachments.length>0)
			{
				message = createMimeMessage(session, emailAccount, fromname, to, subject, content, attachments);
			}
			else
			{
				message = createMimeMessage(session, emailAccount, fromname, to, subject, content);
			}
			Transport transport = session.getTransport();
			// mail.smtp.auth is true, so connect logs in with the account and password given to
			// the constructor.
			transport.connect(emailAccount, emailPassword);
			transport.sendMessage(message, message.getAllRecipients());
			transport.close();
			res="1";
    	}
    	catch(Exception e)
    	{
    		res=e.toString();
    	}
		return res;
	}
	
	private static MimeMessage createMimeMessage(Session session, String from, String fromname, String to, String subject, String content) throws Exception
	{
		MimeMessage message = new MimeMessage(session);
		int pos=0;
		message.setFrom(new InternetAddress(from, fromname, "UTF-8"));
		// Recipients are separated by commas, and each is a bare address or an address followed by
		// <Name>. The text after the last '<', with '>' removed, becomes the display name, and the
		// text before it becomes the address. A '<' at index 0 is not split, and spaces around
		// commas are kept.
		String[] receiveMails =to.split(",");
		String toName= "";
		InternetAddress[] addressTo = new InternetAddress[receiveMails.length];
		int i=0;
		for(String receiveMail: receiveMails)
		{
			pos=receiveMail.lastIndexOf("<");
			if(pos>0)
			{
				toName = receiveMail.substring(pos+1, receiveMail.length()).replace(">", "");
				receiveMail = receiveMail.substring(0, pos);
			}
			else toName = "";
			addressTo[i]= new InternetAddress(receiveMail, toName, "UTF-8");
			i++;
		}
		message.setRecipients(MimeMessage.RecipientType.TO, addressTo);
		message.setSubject(subject, "UTF-8");
		message.setContent(content, "text/html;charset=UTF-8");
		message.setSentDate(new Date());
		message.saveChanges();
		
		return message;
	}
	
	private static MimeMessage createMimeMessage(Session session, String from, String fromname, String to, String subject, String content, String... attachments) throws Exception
	{
		MimeMessage message = new MimeMessage(session);
		int pos=0;
		message.setFrom(new InternetAddress(from, fromname, "UTF-8"));
		String[] receiveMails =to.split(",");
		String toName= "";
		InternetAddress[] addressTo = new InternetAddress[receiveMails.length];
		int i=0;
		for(String receiveMail: receiveMails)
		{
			pos=receiveMail.lastIndexOf("<");
			if(pos>0)
			{
				toName = receiveMail.substring(pos+1, receiveMail.length()).replace(">","");
				receiveMail = receiveMail.substring(0, pos);
			}
			else toName = "";
			addressTo[i]= new InternetAddress(receiveMail, toName, "UTF-8");
			i++;
		}


		try
		{
			MimeBodyPart[] attchs = null;
			MimeBodyPart contents =null;
			MimeMultipart msgMultipart = new MimeMultipart("mixed");
			int attch_count=attachments.length;
			if(attch_count>0)
			{
				attchs = new MimeBodyPart[attch_count];
		
				int fi=0;
				// fi walks attachments in step with this loop, and each pass adds a new part
				// straight to msgMultipart.
				for(MimeBodyPart attch:attchs)
				{
					attch = new MimeBodyPart();
					File tf = new File(attachments[fi]);
					DataSource ds = new FileDataSource(tf);
					DataHandler dh = new DataHandler(ds);
					attch.setDataHandler(dh);
					// Only the file name, without its directories, is shown to the recipient.
					attch.setFileName(tf.getName());
					msgMultipart.addBodyPart(attch);
					tf=null;
					ds=null;
					dh=null;
					fi++;
				}
			}
			contents = new MimeBodyPart();
		
			MimeBodyPart htmlPart = new MimeBodyPart();
			// The HTML sits in its own multipart/related part, added after the attachments, so it
			// is the last part of the mixed message.
			MimeMultipart bodyMultipart= new MimeMultipart("related");
			htmlPart.setContent(content,"text/html;charset=UTF-8");
			bodyMultipart.addBodyPart(htmlPart);
			
			contents.setContent(bodyMultipart);
			msgMultipart.addBodyPart(contents);
	
			message.setRecipients(MimeMessage.RecipientType.TO, addressTo);
			message.setSubject(subject, "UTF-8");
			message.setContent(msgMultipart);
			message.setSentDate(new Date());
			message.saveChanges();
		}
		catch(Exception e)
		{
		}
		return message;
	}
}
