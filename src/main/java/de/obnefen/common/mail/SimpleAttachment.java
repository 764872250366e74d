package de.obnefen.common.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * An object of this class contains a binary data file.
 * It can be sent with {@link SimpleMail}.
 */
public class SimpleAttachment implements DataSource {
    /**
     * These defaults apply until the setters are called.
     */
    private String contentType = "text/plain";
    private String filename = "attachment.txt";
    private ByteArrayOutputStream content = null;

    /**
     * Creates a new SimpleAttachment object.
     */
    public SimpleAttachment() {
    }

    /**
     * Gives the content-type defined for this
     * attachment.
     *
     * @return the content-type
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Gives you an input stream for the attachments
     * contents, so it can be read.
     *
     * @return an input stream
     * @throws IOException if a problem occurs during result composition
     */
    public InputStream getInputStream() throws IOException {
        byte[] data;

        // Before getOutputStream() is first called, the attachment reads as empty. Each call
        // returns a new stream over a fresh copy, so readers do not affect each other.
        data = (content == null ? new byte[0] : content.toByteArray());
        return new ByteArrayInputStream(data);
    }

    /**
     * Gives the name set for the attachement
     *
     * @return the name
     */
    public String getName() {
        // Returns the same field as getFilename().
        return filename;
    }

    /**
     * Gives you a new output stream, so the attachement
     * can be filled up. Previous content is discarded.
     *
     * @return an output stream
     * @throws IOException if a problem occurs during result composition
     */
    public OutputStream getOutputStream() throws IOException {
        // Replaces the buffer. Streams handed out earlier are no longer connected to this
        // attachment.
        content = new ByteArrayOutputStream();
        return content;
    }

    /**
     * Sets the content type defined for this
     * attachment.
     *
     * @param contentType [in] the content-type to set
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Gives the file name of the attachment.
     *
     * @return the file
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Sets a file name for the attachment.
     *
     * @param filename [in] the file name
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }
}// SimpleAttachment
