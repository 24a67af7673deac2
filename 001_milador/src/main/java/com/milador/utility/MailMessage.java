package com.milador.utility;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * A mail message made of attachment parts; it is sent as any MimeMessage,
 * with javax.mail.Transport.
 */
public class MailMessage extends MimeMessage {

	private MimeMultipart body = new MimeMultipart();

	/**
	 * @param session the mail session the message is sent in
	 * @throws MessagingException
	 */
	public MailMessage(Session session) throws MessagingException {
		super(session);
		setContent(body);
	}

	/**
	 * Adds an attachment part read from the stream, which is closed.
	 *
	 * @param in the content of the attachment
	 * @param filename the file name of the attachment
	 * @param contentType its MIME type, e.g. "image/png"
	 * @throws MessagingException
	 * @throws IOException
	 */
	public void addBodyAttachmentFile(InputStream in, String filename, String contentType) throws MessagingException, IOException {
		MimeBodyPart part = new MimeBodyPart();
		try {
			part.setDataHandler(new DataHandler(new ByteArrayDataSource(in, contentType)));
		} finally {
			in.close();
		}
		part.setFileName(filename);
		body.addBodyPart(part);
	}
}
