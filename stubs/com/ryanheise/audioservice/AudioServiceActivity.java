// Stand-in for the audio_service plugin's AudioServiceActivity (not served by any registry here):
// a FlutterActivity; nothing of its own is called.
package com.ryanheise.audioservice;

import io.flutter.embedding.android.FlutterActivity;

public class AudioServiceActivity extends FlutterActivity {}
