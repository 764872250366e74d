/*
 * Collects addressing, subject, text and attachments through setters, then sends them as one MIME
 * message through JavaMail's Transport inside a TimeoutRunner. The message is built inside the
 * runner's execute, so reading the SMTP host and port from Configuration, parsing addresses and
 * the SMTP exchange all run under the time limit. A new JavaMail Session is made for each message
 * from those two settings. Any exception from the runner is logged as a warning and turned into a
 * false result, so callers see no exception.
 */
package de.obnefen.common.mail;

import de.obnefen.common.config.Configuration;
import de.obnefen.common.util.TimeoutRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A plain text mail with optional {@link SimpleAttachment}s, sent over SMTP
 * with a timeout. The SMTP server is configured by the properties
 * <code>de.obnefen.common.mail.smtp.host</code> (default localhost) and
 * <code>de.obnefen.common.mail.smtp.port</code> (default 25).
 */
public class SimpleMail {
    public static final String KEY_SMTP_HOST = "de.obnefen.common.mail.smtp.host";
    public static final String KEY_SMTP_PORT = "de.obnefen.common.mail.smtp.port";

    private static Log log = LogFactory.getLog(SimpleMail.class);

    private String to;
    private String from;
    private String subject;
    private String text;
    /**
     * Untyped list of SimpleAttachment; their order is the order of the parts after the text part.
     */
    private List attachments = new ArrayList();

    public SimpleMail() {
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void addAttachment(SimpleAttachment attachment) {
        attachments.add(attachment);
    }

    /**
     * Sends the mail.
     *
     * @param timeoutMillis the longest time to wait for the delivery to the SMTP server
     * @return true if the mail was delivered in time, false on timeout or failure
     */
    public boolean send(long timeoutMillis) {
        // The protected execute has no result to give, so it returns null; only success or an
        // exception matters.
        TimeoutRunner runner = new TimeoutRunner() {
            protected Object execute() throws Exception {
                Transport.send(buildMessage());
                return null;
            }
        };
        try {
            // Any exception thrown here ends in the catch below; its message goes into the warning
            // with the recipient list.
            runner.execute(timeoutMillis);
            return true;
        } catch (Exception e) {
            log.warn("Mail to " + to + " not sent: " + e.getMessage());
            return false;
        }
    }

    private Message buildMessage() throws Exception {
        Configuration config = Configuration.instance();
        Properties props = new Properties();
        // The defaults localhost and 25 apply when the keys are missing from Configuration.
        props.setProperty("mail.smtp.host", config.getProperty(KEY_SMTP_HOST, "localhost"));
        props.setProperty("mail.smtp.port", config.getProperty(KEY_SMTP_PORT, "25"));
        // Session.getInstance makes a new session from these properties, so a changed host or port
        // takes effect on the next send.
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress(from));
        // InternetAddress.parse takes a comma-separated list, so the to field may name several
        // recipients; a malformed list throws and the mail is not sent.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject);
        // Without attachments the message is plain text; otherwise it is multipart with the text
        // as first part and one part per attachment.
        if (attachments.isEmpty()) {
            message.setText(text);
        } else {
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text);
            multipart.addBodyPart(body);
            for (Iterator it = attachments.iterator(); it.hasNext();) {
                SimpleAttachment attachment = (SimpleAttachment) it.next();
                MimeBodyPart part = new MimeBodyPart();
                // The attachment is the part's data source, supplying its content and content
                // type, while its filename names the part.
                part.setDataHandler(new DataHandler(attachment));
                part.setFileName(attachment.getFilename());
                multipart.addBodyPart(part);
            }
            message.setContent(multipart);
        }
        return message;
    }
}
