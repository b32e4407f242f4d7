/*
 * Tests the three home-screen widget providers: each test writes widget data into
 * HomeWidgetPreferences, places a widget through the shadow AppWidgetManager, and reads the texts,
 * visibilities and click intents of the view that its update produced. The providers' base class
 * reads that same preferences file on every update, so what is stored before placing is what the
 * widget shows.
 */
package com.taltaza

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val application = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(application))
    private val widgetData = application.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)

    /**
     * clear() runs first, so each call replaces all the data and any key left out is absent;
     * commit() makes the write visible before the widget is placed.
     */
    private fun store(vararg strings: Pair<String, String>) =
        widgetData.edit().clear().apply { strings.forEach { (key, value) -> putString(key, value) } }.commit()

    private fun place(provider: Class<out AppWidgetProvider>, layout: Int): View =
        widgets.getViewFor(widgets.createWidget(provider, layout))

    /**
     * The !! fails the test at once if the layout has no view with that id.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    private fun View.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    /**
     * The click fires the intent the widget attached; nextStartedActivity takes the next activity
     * intent started since the last call, so each tap uses up one.
     */
    private fun View.tap(id: Int): Intent {
        findViewById<View>(id)!!.performClick()
        return shadowOf(application).nextStartedActivity
    }

    /**
     * The extra defaults to false, so an intent without it fails the check.
     */
    private fun assertOpensTheApp(intent: Intent) {
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("from_widget", false))
    }

    @Test
    fun widgetOneShowsStoredDataOpensTheAppAndSharesTheShareText() {
        store("verse" to "Amen", "reference" to "Apocalypse 22:21", "verse2" to "Gloire",
            "reference2" to "Luc 2:14", "shareText" to "Amen Apocalypse 22:21")
        val view = place(HomeWidgetOne::class.java, R.layout.widget_layout)
        assertEquals("Amen", view.text(R.id.widget_verse))
        assertEquals("Apocalypse 22:21", view.text(R.id.widget_reference))
        assertEquals("Gloire", view.text(R.id.widget_second_verse))
        assertEquals("Luc 2:14", view.text(R.id.widget_second_reference))
        assertOpensTheApp(view.tap(R.id.widget_container))
        val share = view.tap(R.id.widget_share_button)
        // Sharing goes through a chooser; the intent to share sits inside it as EXTRA_INTENT and
        // carries shareText as EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val send = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Amen Apocalypse 22:21", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun widgetOneTakesTheCalendarWhenNothingIsStoredAndHidesAnEmptySecondPart() {
        // An empty store leaves every key absent, which is the case where the calendar is used.
        store()
        val fromCalendar = place(HomeWidgetOne::class.java, R.layout.widget_layout)
        // Today is not in calendar_data.json, so its last entry is shown.
        assertEquals("Psaumes 119:105", fromCalendar.text(R.id.widget_reference))
        assertEquals("Jean 14:6", fromCalendar.text(R.id.widget_second_reference))

        // With neither verse2 nor reference2 stored, the second part is hidden.
        store("verse" to "Amen", "reference" to "Apocalypse 22:21")
        val alone = place(HomeWidgetOne::class.java, R.layout.widget_layout)
        assertEquals("Amen", alone.text(R.id.widget_verse))
        assertTrue(!alone.shown(R.id.widget_second_verse) && !alone.shown(R.id.widget_second_reference))
    }

    @Test
    fun widgetTwoShowsAndOnlyWithASecondReference() {
        store("verse" to "Amen", "reference" to "Apocalypse 22:21", "verse2" to "Gloire", "reference2" to "Luc 2:14")
        val both = place(HomeWidgetTwo::class.java, R.layout.widget_layout2)
        assertEquals("Luc 2:14", both.text(R.id.widget_second_reference))
        // The "and" view is shown only together with a second verse and reference.
        assertTrue(both.shown(R.id.and) && both.shown(R.id.widget_second_verse))

        store("verse" to "Amen", "reference" to "Apocalypse 22:21")
        val alone = place(HomeWidgetTwo::class.java, R.layout.widget_layout2)
        assertEquals("Amen", alone.text(R.id.widget_verse))
        assertTrue(!alone.shown(R.id.and) && !alone.shown(R.id.widget_second_reference))
    }

    @Test
    fun widgetTwoShowsItsFixedVerseWhenAStoredValueIsNotAString() {
        // SharedPreferences.getString throws ClassCastException for a key that holds an int; the
        // expected result is the widget's fixed verse and reference, with "and" hidden.
        widgetData.edit().clear().putInt("verse", 7).commit()
        val view = place(HomeWidgetTwo::class.java, R.layout.widget_layout2)
        assertEquals("Car Dieu a tant aimé le monde...", view.text(R.id.widget_verse))
        assertEquals("Jean 3:16", view.text(R.id.widget_reference))
        assertTrue(!view.shown(R.id.and))
    }

    @Test
    fun widgetThreeShowsTheVerseOpensTheAppAndFollowsAnUpdateBroadcast() {
        store("verse" to "Amen")
        // The id is kept so the same widget's view can be fetched again after the update.
        val id = widgets.createWidget(HomeWidgetThree::class.java, R.layout.widget_layout3)
        assertEquals("Amen", widgets.getViewFor(id).text(R.id.widget_verse))
        assertOpensTheApp(widgets.getViewFor(id).tap(R.id.widget_container))

        // Robolectric hands the broadcast to every widget receiver of the manifest in its order, and
        // only widget three's, the last, shows a verse stored without a reference.
        store("verse" to "Gloire")
        // setClass makes the broadcast explicit, and EXTRA_APPWIDGET_IDS names the widget to
        // update, which AppWidgetProvider reads for ACTION_APPWIDGET_UPDATE.
        application.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setClass(application, HomeWidgetThree::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        // Broadcasts are delivered on the main looper, so it is idled before the view is read.
        shadowOf(application.mainLooper).idle()
        // getViewFor returns the view from the latest update, so it shows the newly stored verse.
        assertEquals("Gloire", widgets.getViewFor(id).text(R.id.widget_verse))
    }
}
