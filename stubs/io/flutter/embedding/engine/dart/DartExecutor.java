// Stand-in for Flutter's DartExecutor (not served by any registry here): no Dart VM, only the
// messenger through which the Dart side reaches the platform channels.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
