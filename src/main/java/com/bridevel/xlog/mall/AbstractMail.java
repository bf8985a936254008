/*
 * Builds and sends one SMTP message through JavaMail, keeping the session, message and multipart
 * body as state between calls. initMail must run first, since every other method uses the objects
 * it creates; it also clears any earlier message and credentials, so one instance can send several
 * mails in turn. Text and attachments accumulate in the multipart until sendOut installs it as the
 * content and delivers to the TO and CC addresses. Failures are logged through the XLog singleton
 * and reported as false instead of being thrown.
 */
package com.bridevel.xlog.mall;

import com.bridevel.xlog.XLog;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * One mail over JavaMail SMTP. initMail starts a new mail; the setters return false on an empty
 * or bad value; sendOut sends it.
 */
public abstract class AbstractMail {
    private Properties mProps;
    private Session mSession;
    private MimeMessage mMessage;
    private MimeMultipart mMultipart;
    private String mUser;
    private String mPassword;

    /** smtp is "host" or "host:port". */
    public void initMail(String smtp) {
        mProps = new Properties();
        // Split at the last colon: mailhost:587 gives host mailhost and port 587. A colon at index
        // 0, as in :587, fails i > 0 and the whole string becomes the host; with null no host is
        // set.
        int i = smtp == null ? -1 : smtp.lastIndexOf(':');
        if (i > 0) {
            mProps.put("mail.smtp.host", smtp.substring(0, i));
            mProps.put("mail.smtp.port", smtp.substring(i + 1));
        } else if (smtp != null) {
            mProps.put("mail.smtp.host", smtp);
        }
        mSession = Session.getInstance(mProps);
        mMessage = new MimeMessage(mSession);
        mMultipart = new MimeMultipart();
        mUser = null;
        mPassword = null;
    }

    public void setNeedAuth(boolean need) {
        mProps.put("mail.smtp.auth", need ? "true" : "false");
    }

    public void setNamePass(String user, String password) {
        mUser = user;
        mPassword = password;
    }

    public boolean setSubject(String subject) {
        if (subject == null || subject.isEmpty()) {
            return false;
        }
        try {
            mMessage.setSubject(subject, "UTF-8");
            return true;
        } catch (MessagingException e) {
            XLog.makeLog().e(e);
            return false;
        }
    }

    public boolean setBody(String body) {
        if (body == null || body.isEmpty()) {
            return false;
        }
        try {
            MimeBodyPart part = new MimeBodyPart();
            part.setText(body, "UTF-8");
            // Each call adds another text part, so calling twice gives two bodies; parts keep the
            // order of the calls.
            mMultipart.addBodyPart(part);
            return true;
        } catch (MessagingException e) {
            XLog.makeLog().e(e);
            return false;
        }
    }

    public boolean setTo(String to) {
        return setRecipients(Message.RecipientType.TO, to);
    }

    public boolean setCopyTo(String copyto) {
        return setRecipients(Message.RecipientType.CC, copyto);
    }

    private boolean setRecipients(Message.RecipientType type, String addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return false;
        }
        try {
            // InternetAddress.parse accepts a comma-separated list; a badly formed one throws, is
            // logged and yields false, and a new list replaces the earlier one of that type.
            mMessage.setRecipients(type, InternetAddress.parse(addresses));
            return true;
        } catch (MessagingException e) {
            XLog.makeLog().e(e);
            return false;
        }
    }

    public boolean setFrom(String from) {
        if (from == null || from.isEmpty()) {
            return false;
        }
        try {
            mMessage.setFrom(new InternetAddress(from));
            return true;
        } catch (MessagingException e) {
            XLog.makeLog().e(e);
            return false;
        }
    }

    public boolean addAttachment(File file) {
        // isFile is false for a missing path and for a folder, so neither gets attached.
        if (file == null || !file.isFile()) {
            return false;
        }
        try {
            MimeBodyPart part = new MimeBodyPart();
            part.attachFile(file);
            mMultipart.addBodyPart(part);
            return true;
        } catch (Exception e) {
            XLog.makeLog().e(e);
            return false;
        }
    }

    public boolean sendOut(boolean debug) {
        try {
            mSession.setDebug(debug);
            mMessage.setContent(mMultipart);
            mMessage.setSentDate(new Date());
            // saveChanges updates the headers for the new content before sending.
            mMessage.saveChanges();
            Transport transport = mSession.getTransport("smtp");
            transport.connect(mUser, mPassword);
            try {
                transport.sendMessage(mMessage, mMessage.getAllRecipients());
            } finally {
                // Closed in finally so a failed send still releases the connection; a failed
                // connect never reaches this and goes straight to the catch.
                transport.close();
            }
            return true;
        } catch (Exception e) {
            XLog.makeLog().e(e);
            return false;
        }
    }
}
