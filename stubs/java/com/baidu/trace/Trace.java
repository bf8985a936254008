// Stand-in for the Baidu trace SDK's Trace: which service and entity a trace belongs to (unused here).
package com.baidu.trace;

public class Trace {
    public Trace(long serviceId, String entityName, boolean isNeedObjectStorage) {
    }
}
