/*
 * Declares the contract for a crash handler that takes the failing thread and throwable, and holds
 * a crash-file listener.
 */
package com.bridevel.xlog.crash;

import com.bridevel.xlog.crash.listener.XLogCrashHandleListener;

public interface CrashHandler {
    public void crashHandler(Thread thread, Throwable throwable);

    public void setCrashHandleListener(XLogCrashHandleListener impl);

    public XLogCrashHandleListener getCrashHandleListener();
}
