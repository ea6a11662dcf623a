// Stand-in for the chat SDK's EMCallBack: the result of a chat-service call.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);
}
