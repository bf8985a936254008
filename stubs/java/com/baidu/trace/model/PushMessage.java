// Stand-in for the Baidu trace SDK's PushMessage (never sent by the stand-in).
package com.baidu.trace.model;

public class PushMessage {
}
