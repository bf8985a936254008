/*
 * Callback that receives the path of a written crash file.
 */
package com.bridevel.xlog.crash.listener;

public interface XLogCrashHandleListener {
    public void crashHandle(String filePath);
}
