/*
 * Tests SimpleMail delivery against an in-process GreenMail SMTP server, which is started before
 * each test on the configured host and port and stopped after it. Each test builds the same mail,
 * sends it, waits for the server to receive it and checks what arrived. The timeout test also
 * checks that a send allowed far too little time reports failure.
 */
package de.obnefen.common.mail;

import de.obnefen.common.config.Configuration;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Sends to an SMTP server on this machine, at the host and port that the test configuration
 * gives SimpleMail.
 */
public class TestSimpleMail extends TestCase {
    private GreenMail server;

    public TestSimpleMail() {
    }

    public TestSimpleMail(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        Configuration config = Configuration.instance();
        // The configured port must parse as a decimal integer, or setUp fails before any test
        // runs.
        server = new GreenMail(new ServerSetup(
            Integer.parseInt(config.getProperty(SimpleMail.KEY_SMTP_PORT)),
            config.getProperty(SimpleMail.KEY_SMTP_HOST), ServerSetup.PROTOCOL_SMTP));
        server.start();
    }

    protected void tearDown() throws Exception {
        server.stop();
    }

    public void testSendWithTimout() throws Exception {
        // Runs unless de.obnefen.common.mail.test is set to false; when skipped, the test passes
        // without checking anything.
        if (Configuration.instance().getBooleanProperty("de.obnefen.common.mail.test", true)) {
            SimpleMail mail;
            boolean ok;

            mail = buildSimpleMail();
            ok = mail.send(20000L);
            Assert.assertTrue(ok);
            // Waits up to five seconds for one message; false means nothing arrived in time.
            Assert.assertTrue(server.waitForIncomingEmail(5000L, 1));
            MimeMessage received = server.getReceivedMessages()[0];
            Assert.assertEquals("SimpleMail Test", received.getSubject());
            Assert.assertEquals("mail.recipient@recipient.example",
                received.getAllRecipients()[0].toString());

            mail = buildSimpleMail();
            // One millisecond is too short for the send to finish, so it must report false.
            ok = mail.send(1L);
            Assert.assertFalse(ok);
            // the timed out delivery goes on in the background: let it end here
            server.waitForIncomingEmail(5000L, 2);
        }
    }

    public void testSendWithAttachment() throws Exception {
        SimpleMail mail = buildSimpleMail();
        SimpleAttachment attachment = new SimpleAttachment();
        attachment.setFilename("report.csv");
        attachment.setContentType("text/plain");
        // The text is written after setting name and type; a later getOutputStream call would
        // discard it.
        attachment.getOutputStream().write("a;b;1;2".getBytes("US-ASCII"));
        mail.addAttachment(attachment);

        Assert.assertTrue(mail.send(20000L));
        Assert.assertTrue(server.waitForIncomingEmail(5000L, 1));
        // With an attachment, part 0 holds the body text and part 1 the file.
        Multipart parts = (Multipart) server.getReceivedMessages()[0].getContent();
        Assert.assertEquals(2, parts.getCount());
        Assert.assertEquals("Testing simple mail delivery", parts.getBodyPart(0).getContent());
        Assert.assertEquals("report.csv", parts.getBodyPart(1).getFileName());
        Assert.assertTrue(parts.getBodyPart(1).isMimeType("text/plain"));
        Assert.assertEquals("a;b;1;2", parts.getBodyPart(1).getContent());
    }

    /**
     * The assertions in both tests rely on these exact addresses, subject and text.
     */
    private SimpleMail buildSimpleMail() {
        SimpleMail mail = new SimpleMail();

        mail.setTo("mail.recipient@recipient.example");
        mail.setFrom("mail.sender@sender.example");
        mail.setSubject("SimpleMail Test");
        mail.setText("Testing simple mail delivery");
        return mail;
    }

}
