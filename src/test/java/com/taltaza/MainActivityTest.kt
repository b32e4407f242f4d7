/*
 * Tests MainActivity through its two method channels: each test launches the activity from the
 * launcher intent, sometimes with a data URI, plays the Dart side's calls on the engine's
 * messenger and checks the answers. Handlers are looked up by channel name, so the names here must
 * match the ones the activity registers.
 */
package com.taltaza

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val notifications = "dexterx.dev/flutter_local_notifications_example"
    private val widget = "com.taltaza/widget"
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Robolectric resolves the launcher activity from the manifest; with the default argument,
     * setData(null) leaves the intent without data.
     */
    private fun launcherIntent(data: Uri? = null): Intent =
        context.packageManager.getLaunchIntentForPackage(context.packageName)!!.setData(data)

    private fun start(data: Uri? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, launcherIntent(data)).setup()

    /**
     * The answer is the value the handler passed to success, or the NOT_IMPLEMENTED marker; an
     * exception in the handler is not caught on the way, so it reaches the test.
     */
    private fun ActivityController<MainActivity>.call(channel: String, method: String, arguments: Any? = null) =
        get().flutterEngine.dartExecutor.binaryMessenger.invokeMethod(channel, MethodCall(method, arguments))

    @Test
    fun launcherStartsMainActivityWhoseChannelsAnswerOtherMethodsWithNotImplemented() {
        assertEquals(MainActivity::class.java.name, launcherIntent().component!!.className)
        val activity = start()
        // assertSame because NOT_IMPLEMENTED is one shared object, compared by identity.
        assertSame(BinaryMessenger.NOT_IMPLEMENTED, activity.call(notifications, "cancelAll"))
        assertSame(BinaryMessenger.NOT_IMPLEMENTED, activity.call(widget, "updateWidget"))
    }

    @Test
    fun drawableToUriNamesTheDrawableAndFailsOnAnUnknownName() {
        val activity = start()
        assertEquals("android.resource://com.taltaza/drawable/app_icon", activity.call(notifications, "drawableToUri", "app_icon"))
        // The Resources.NotFoundException reaches this call because invokeMethod has no error path
        // of its own.
        assertThrows(Resources.NotFoundException::class.java) { activity.call(notifications, "drawableToUri", "no_such_drawable") }
    }

    @Test
    fun getAlarmUriGivesTheDefaultAlarmSound() {
        assertEquals("content://settings/system/alarm_alert", start().call(notifications, "getAlarmUri"))
    }

    @Test
    fun getWidgetDataReadsTheDataUriWithPlaceholdersForWhatIsMissing() {
        // %20 and %3A decode to a space and a colon, so the reference read back is "Apocalypse
        // 22:21".
        val data = Uri.parse("taltaza://widget?verse=Amen&reference=Apocalypse%2022%3A21")
        assertEquals(mapOf("verse" to "Amen", "reference" to "Apocalypse 22:21"), start(data).call(widget, "getWidgetData"))
        assertEquals(mapOf("verse" to "Amen", "reference" to "No reference"),
            start(Uri.parse("taltaza://widget?verse=Amen")).call(widget, "getWidgetData"))
        // With no data URI at all, both keys get their placeholders.
        assertEquals(mapOf("verse" to "No verse", "reference" to "No reference"), start().call(widget, "getWidgetData"))
    }

    @Test
    fun aNewIntentChangesWhatGetWidgetDataAnswers() {
        val activity = start(Uri.parse("taltaza://widget?verse=Amen&reference=Apocalypse%2022%3A21"))
        // newIntent delivers a second intent to the running activity; the expected answer comes
        // from that intent, not from the launch one.
        activity.newIntent(launcherIntent(Uri.parse("taltaza://widget?verse=Gloire&reference=Luc%202%3A14")))
        assertEquals(mapOf("verse" to "Gloire", "reference" to "Luc 2:14"), activity.call(widget, "getWidgetData"))
    }
}
