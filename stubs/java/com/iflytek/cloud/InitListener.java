// Stand-in for the iFlytek SDK's InitListener: code 0 means ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
