/*
 * Prints what each step answers instead of asserting, so the run only fails when a step throws,
 * such as a missing launch intent.
 */
package com.taltaza

import android.appwidget.AppWidgetManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.flutter.plugin.common.MethodCall
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start, with Robolectric as the phone: the launcher opens MainActivity, the Dart side calls
 * both channels, and a home screen places one of each widget. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            .setData(Uri.parse("taltaza://widget").buildUpon()
                .appendQueryParameter("verse", "Je puis tout par celui qui me fortifie.")
                .appendQueryParameter("reference", "Philippiens 4:13").build())
        // setup() runs onCreate, where configureFlutterEngine registers the channel handlers on
        // the engine's messenger, so the calls below find them.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        val notifications = "dexterx.dev/flutter_local_notifications_example"
        // invokeMethod returns the handler's success value or BinaryMessenger.NOT_IMPLEMENTED, and
        // null if the handler answers neither way before returning.
        println("getWidgetData: " + messenger.invokeMethod("com.taltaza/widget", MethodCall("getWidgetData", null)))
        println("drawableToUri(app_icon): " + messenger.invokeMethod(notifications, MethodCall("drawableToUri", "app_icon")))
        println("getAlarmUri: " + messenger.invokeMethod(notifications, MethodCall("getAlarmUri", null)))

        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        listOf(
            HomeWidgetOne::class.java to R.layout.widget_layout,
            HomeWidgetTwo::class.java to R.layout.widget_layout2,
            HomeWidgetThree::class.java to R.layout.widget_layout3
        ).forEach { (provider, layout) ->
            val view = widgets.getViewFor(widgets.createWidget(provider, layout))
            println(provider.simpleName + ": " + texts(view).joinToString(" | "))
        }
    }

    /**
     * Collects texts depth-first in child order; visibility is checked before anything else, so a
     * hidden group drops all its descendants and a hidden second verse is left out of the printed
     * line.
     */
    private fun texts(view: View): List<CharSequence> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text)
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
