/*
 * Sends mail through the inherited mail helpers, using server, sender, recipients and login read
 * from the configuration given to init. init must run before either send method, since both read
 * mConfiguration. The two sendAndCc overloads differ only in that one also attaches a file. Each
 * chains its setters with short-circuit &&, so the first setter that returns false stops the rest
 * and no send is attempted.
 */
package com.bridevel.xlog.mall;

import com.bridevel.xlog.XLogConfiguration;

import java.io.File;

public class XLogMail extends AbstractMail {

    private XLogConfiguration mConfiguration;

    public void init(XLogConfiguration configuration) {
        mConfiguration = configuration;
    }

    /**
     * Returns false when any setter fails or when sendOut reports failure, and true only after a
     * send that succeeds. setNamePass runs only once every header setter has succeeded.
     */
    public boolean sendAndCc(String subject, String content) {
        boolean isSendOk = true;

        String smtp = mConfiguration.getMailParames().mSmtp;
        String from = mConfiguration.getMailParames().mFrom;
        String to = mConfiguration.getMailParames().mTo;
        String copyto = mConfiguration.getMailParames().mCopyto;
        String user = mConfiguration.getMailParames().mUser;
        String password = mConfiguration.getMailParames().mPassword;
        boolean debug = mConfiguration.getMailParames().mDebug;

        initMail(smtp);
        setNeedAuth(true);

        if (!(setSubject(subject) && setBody(content) && setTo(to) && setCopyTo(copyto) && setFrom(from))) {
            isSendOk = false;
        } else {
            setNamePass(user, password);
            if (!sendOut(debug)) {
                isSendOk = false;
            }
        }

        return isSendOk;
    }

    /**
     * Same flow as the two-argument overload, with addAttachment(file) as the last link of the
     * chain, so a failed attachment also skips sending.
     */
    public boolean sendAndCc(String subject, String content, File file) {
        boolean isSendOk = true;

        String smtp = mConfiguration.getMailParames().mSmtp;
        String from = mConfiguration.getMailParames().mFrom;
        String to = mConfiguration.getMailParames().mTo;
        String copyto = mConfiguration.getMailParames().mCopyto;
        String user = mConfiguration.getMailParames().mUser;
        String password = mConfiguration.getMailParames().mPassword;
        boolean debug = mConfiguration.getMailParames().mDebug;

        initMail(smtp);
        setNeedAuth(true);

        if (!(setSubject(subject) && setBody(content) && setTo(to) && setCopyTo(copyto) && setFrom(from) && addAttachment(file))) {
            isSendOk = false;
        } else {
            setNamePass(user, password);
            if (!sendOut(debug)) {
                isSendOk = false;
            }
        }

        return isSendOk;
    }
}
