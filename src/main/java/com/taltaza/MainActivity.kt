/*
 * The Flutter host activity, built on the audio_service plugin's AudioServiceActivity. When the
 * engine is configured, it registers two method channels. The first turns a drawable name into an
 * android.resource URI string and returns the default alarm sound URI. The second returns the
 * "verse" and "reference" query parameters of the activity's current intent data. onCreate and
 * onNewIntent log those same parameters, and onNewIntent first replaces the stored intent so later
 * channel calls read the newest one.
 */
package com.taltaza

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Bundle
import android.util.Log
import com.ryanheise.audioservice.AudioServiceActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : AudioServiceActivity() {
    /**
     * The Dart side must use exactly these channel names for its calls to reach the handlers
     * below.
     */
    private val CHANNEL = "dexterx.dev/flutter_local_notifications_example"
    private val WIDGET_CHANNEL = "com.taltaza/widget"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Gérer les intents reçus depuis les widgets
        handleWidgetIntent()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
            .setMethodCallHandler { call, result ->
                if (call.method == "drawableToUri") {
                    // Looks up a drawable by the name the caller sent as the sole argument.
                    val resId = resources.getIdentifier(
                        call.arguments as String,
                        "drawable",
                        packageName
                    )
                    result.success(resourceToUriString(applicationContext, resId))
                } else if (call.method == "getAlarmUri") {
                    // Returns the system's default alarm sound URI as a string.
                    result.success(
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                            .toString()
                    )
                } else {
                    // Any other method name reports notImplemented back to Dart.
                    result.notImplemented()
                }
            }

        // Gestion des intents widget
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, WIDGET_CHANNEL)
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "getWidgetData" -> {
                        // Extraire les données de l'intent
                        val data = intent?.data
                        // The reply is always a two-key map. A missing data URI or a missing query
                        // parameter yields "No verse" or "No reference" for that field.
                        if (data != null) {
                            val verse = data.getQueryParameter("verse") ?: "No verse"
                            val reference = data.getQueryParameter("reference") ?: "No reference"
                            result.success(mapOf("verse" to verse, "reference" to reference))
                        } else {
                            result.success(mapOf("verse" to "No verse", "reference" to "No reference"))
                        }
                    }
                    else -> result.notImplemented()
                }
            }
    }

    /**
     * Reads the current intent, which onNewIntent keeps up to date, and only logs the parameters.
     */
    private fun handleWidgetIntent() {
        // Traiter l'intent reçu lors de l'ouverture de l'application
        val data = intent?.data
        if (data != null) {
            val verse = data.getQueryParameter("verse")
            val reference = data.getQueryParameter("reference")
            Log.i("WidgetClick", "Opened from widget: verse=$verse, reference=$reference")
        }
    }

    private fun resourceToUriString(context: Context, resId: Int): String {
        return (ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.resources.getResourcePackageName(resId)
                + '/' + context.resources.getResourceTypeName(resId)
                + '/' + context.resources.getResourceEntryName(resId))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        
        // Mettre à jour l'intent actuel et traiter le nouvel intent
        setIntent(intent)
        handleWidgetIntent()
    }
}
