// Stand-in for Flutter's BinaryMessenger (not served by any registry here): it keeps each
// channel's handler by the channel's name, and invokeMethod plays the Dart side's call.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** What invokeMethod answers when the handler calls notImplemented(). */
    public static final Object NOT_IMPLEMENTED = new Object();

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Delivers the call to the handler of the channel and returns what it answers. */
    public Object invokeMethod(String channel, MethodCall call) {
        Object[] answer = new Object[1];
        handlers.get(channel).onMethodCall(call, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        return answer[0];
    }
}
