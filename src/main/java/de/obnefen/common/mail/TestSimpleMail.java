package de.obnefen.common.mail;

import de.obnefen.common.config.Configuration;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestSimpleMail extends TestCase {
    public TestSimpleMail() {
    }

    public TestSimpleMail(String name) {
        super(name);
    }

    public void testSendWithTimout() throws Exception {
        // Runs by default. Set the property to false to skip it.
        if (Configuration.instance().getBooleanProperty("de.obnefen.common.mail.test", true)) {
            SimpleMail mail;
            boolean ok;

            mail = buildSimpleMail();
            // Twenty seconds is expected to be enough for delivery.
            ok = mail.send(20000L);
            Assert.assertTrue(ok);

            mail = buildSimpleMail();
            // One millisecond is expected to be too short, so send must report failure.
            ok = mail.send(1L);
            Assert.assertFalse(ok);
        }
    }

    private SimpleMail buildSimpleMail() {
        SimpleMail mail = new SimpleMail();

        mail.setTo("mail.recipient@recipient.example");
        mail.setFrom("mail.sender@sender.example");
        mail.setSubject("SimpleMail Test");
        mail.setText("Testing simple mail delivery");
        return mail;
    }

}
