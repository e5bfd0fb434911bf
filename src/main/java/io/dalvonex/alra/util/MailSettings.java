/*
 * Holds one SMTP account and sends mail through it with JavaMail. send builds a fresh Session from
 * the host, port and credentials, assembles a multipart message of text and attached files, and
 * blocks in Transport.send. The outcome is kept in sendResult, and getSendResult reports it
 * afterwards, giving a caller-chosen answer until a send has finished. Because send blocks on the
 * network, on Android it has to be called off the main thread.
 */
package io.dalvonex.alra.util;

import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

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

/**
 * The SMTP account reports are sent from. Port 465 is SMTP over SSL, any other port plain SMTP.
 */
public class MailSettings {

    private static final int SSL_PORT = 465;

    private final String host;
    private final int port;
    private final String senderAddress;
    private final String senderPassword;

    // null until a send has finished
    private Boolean sendResult;

    public MailSettings(String host, int port, String senderAddress, String senderPassword) {
        this.host = host;
        this.port = port;
        this.senderAddress = senderAddress;
        this.senderPassword = senderPassword;
    }

    /**
     * Sends one mail and blocks until the server has taken it or the send has failed; the outcome
     * is read with getSendResult.
     *
     * @param receivers   addresses the mail goes to
     * @param replyTo     reply-to addresses, none when empty
     * @param subject     subject
     * @param body        text of the mail
     * @param attachments paths of the files attached
     */
    public void send(List<String> receivers, List<String> replyTo, String subject, String body, List<String> attachments) {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", String.valueOf(port));
        // With auth on, the session asks the Authenticator below for the sender's address and
        // password when the server requires a login.
        props.put("mail.smtp.auth", "true");
        // Only 465 turns on implicit SSL; a port such as 587 or 25 is used as plain SMTP, without
        // this property.
        if (port == SSL_PORT) {
            props.put("mail.smtp.ssl.enable", "true");
        }
        // getInstance is used rather than the shared default session, so each send carries this
        // account's own settings.
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(senderAddress, senderPassword);
            }
        });

        // A bad address, a message or transport error, or a file that fails to attach all end up
        // here. The exception is logged and sendResult becomes false, so send never throws these
        // to its caller.
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(senderAddress));
            for (String receiver : receivers) {
                // Every receiver is a TO address; one address that cannot be parsed aborts the
                // whole send through the catch below.
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(receiver));
            }
            if (!replyTo.isEmpty()) {
                InternetAddress[] replyToAddresses = new InternetAddress[replyTo.size()];
                for (int i = 0; i < replyTo.size(); i++) {
                    replyToAddresses[i] = new InternetAddress(replyTo.get(i));
                }
                message.setReplyTo(replyToAddresses);
            }
            // The subject and the body are both given as UTF-8, so non-ASCII text survives.
            message.setSubject(subject, "UTF-8");

            // The text is always the first part and the attachments follow in list order; an empty
            // attachment list sends a multipart holding only the text.
            Multipart multipart = new MimeMultipart();
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(body, "UTF-8");
            multipart.addBodyPart(textPart);
            for (String attachment : attachments) {
                MimeBodyPart filePart = new MimeBodyPart();
                filePart.attachFile(attachment);
                multipart.addBodyPart(filePart);
            }
            message.setContent(multipart);

            Transport.send(message);
            // This is set only after Transport.send has returned, so true means the server
            // accepted the mail.
            sendResult = true;
        } catch (MessagingException | IOException e) {
            Log.e("MailSettings", "send failed", e);
            sendResult = false;
        }
    }

    /**
     * Whether the last send succeeded.
     *
     * @param defaultResult the answer while no send has finished
     */
    public boolean getSendResult(boolean defaultResult) {
        // Reports the last finished send. For example, getSendResult(true) returns true before any
        // send, and false after a failed send whatever the argument.
        return sendResult == null ? defaultResult : sendResult;
    }
}
