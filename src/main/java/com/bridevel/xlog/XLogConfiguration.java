/*
 * Holds the logger's switches, the cache folder name and the crash-mail settings, filled in
 * through the nested Builder. The builder writes into one instance from the start and create hands
 * out that same instance, so setters called on the builder afterwards still change it. Every flag
 * is false and every string null until set.
 */
package com.bridevel.xlog;

import android.content.Context;

/**
 * Settings of XLog: what to do with a log (debug output, cache file, crash handler), the cache
 * folder below external storage and the mail settings for crash files.
 */
public class XLogConfiguration {

    /** Mail settings read by XLogMail. mSmtp may be "host" or "host:port". */
    public static class MailParames {
        public String mSmtp;
        public String mFrom;
        public String mTo;
        public String mCopyto;
        public String mUser;
        public String mPassword;
        /**
         * Set by setMailDebug; separate from the configuration's own mDebug, which only controls
         * Logcat output in XLog.e.
         */
        public boolean mDebug;
    }

    private boolean mCache;
    private boolean mCrash;
    /**
     * Read by XLog.e: when true, each message is also written to Logcat.
     */
    private boolean mDebug;
    /**
     * Must be set before XLog.init, which builds the cache folder from it.
     */
    private String mCacheDir;
    private MailParames mMailParames;

    public boolean isCache() {
        return mCache;
    }

    public boolean isCrash() {
        return mCrash;
    }

    public boolean isDebug() {
        return mDebug;
    }

    /** Folder below Environment.getExternalStorageDirectory() for log and crash files. */
    public String getCacheDir() {
        return mCacheDir;
    }

    public MailParames getMailParames() {
        return mMailParames;
    }

    public static class Builder {
        /**
         * Fields are written straight into this instance rather than copied at create time.
         */
        private XLogConfiguration mConfiguration = new XLogConfiguration();

        public Builder(Context context) {
            // Created here, so any configuration from the builder has a non-null MailParames that
            // the crash handler reads without a check.
            mConfiguration.mMailParames = new MailParames();
        }

        public Builder setCache(boolean cache) {
            mConfiguration.mCache = cache;
            return this;
        }

        public Builder setCrash(boolean crash) {
            mConfiguration.mCrash = crash;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mConfiguration.mDebug = debug;
            return this;
        }

        public Builder setCacheDir(String cacheDir) {
            mConfiguration.mCacheDir = cacheDir;
            return this;
        }

        public Builder setMailDebug(boolean debug) {
            mConfiguration.mMailParames.mDebug = debug;
            return this;
        }

        public Builder setMailSmtp(String smtp) {
            mConfiguration.mMailParames.mSmtp = smtp;
            return this;
        }

        public Builder setMailUser(String user) {
            mConfiguration.mMailParames.mUser = user;
            return this;
        }

        public Builder setMailPassword(String password) {
            mConfiguration.mMailParames.mPassword = password;
            return this;
        }

        public Builder setMailFrom(String from) {
            mConfiguration.mMailParames.mFrom = from;
            return this;
        }

        public Builder setMailTo(String to) {
            mConfiguration.mMailParames.mTo = to;
            return this;
        }

        public Builder setMailCopyto(String copyto) {
            mConfiguration.mMailParames.mCopyto = copyto;
            return this;
        }

        public XLogConfiguration create() {
            return mConfiguration;
        }
    }
}
