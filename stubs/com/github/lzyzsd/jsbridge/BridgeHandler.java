// Stand-in for JsBridge (not served): handles a message the page sends to Java.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
