/*
 * Draws the main verse widget for every id passed to onUpdate, using the widget_layout layout. The
 * text comes from the widgetData preferences that HomeWidgetProvider passes in. If the stored
 * verse or reference is empty, all five values come from VerseUtils.loadTodayVerseFromRaw instead.
 * Each widget gets two actions: tapping the container opens MainActivity with a "from_widget"
 * extra, and a share button opens a chooser that sends the share text. The second verse and second
 * reference rows appear only when their text is non-empty. Errors are logged, and an exception
 * while building one widget ends the loop for the ids after it.
 */
package com.taltaza

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.RemoteViews
import es.antonborri.home_widget.HomeWidgetProvider

/**
 * Implementation of Biblical verse home screen widget.
 */
class HomeWidgetOne : HomeWidgetProvider() {

    override fun onEnabled(context: Context) {
         super.onEnabled(context)
    }

    /**
     * Runs once per update broadcast and builds a separate RemoteViews for each id in
     * appWidgetIds. An empty array leaves every widget as it was.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        Log.d("HomeWidgetOne", "onUpdate: Home Widget Update triggered")
        try {
            for (widgetId in appWidgetIds) {
                try {
                    // Charger les données du widget
                    val verse = widgetData.getString("verse", "") ?: ""
                    val reference = widgetData.getString("reference", "") ?: ""
                    val secondVerse = widgetData.getString("verse2", "") ?: ""
                    val secondReference = widgetData.getString("reference2", "") ?: ""
                    // shareText is not part of the emptiness check below. A stored verse and
                    // reference with no stored shareText therefore shares an empty string.
                    val shareText = widgetData.getString("shareText", "") ?: ""
                    
                    // Each branch of the if assigns each of these exactly once, so they can stay
                    // vals without initial values.
                    val finalVerse: String
                    val finalReference: String
                    val finalSecondVerse: String
                    val finalSecondReference: String
                    val finalShareText: String
                    
                    // The fallback is all-or-nothing. For example, verse="…" with reference=""
                    // replaces every field with the raw-file values, including a non-empty stored
                    // verse2.
                    if (verse.isEmpty() || reference.isEmpty()) {
                        Log.d("HomeWidgetOne", "WidgetData is empty, loading from VerseUtils")
                        // Keys missing from the returned map become "" below, so the fields are
                        // never null.
                        val todayVerse: Map<String, String> = VerseUtils.loadTodayVerseFromRaw(context)
                        finalVerse = todayVerse["verse"] ?: ""
                        finalReference = todayVerse["reference"] ?: ""
                        finalSecondVerse = todayVerse["verse2"] ?: ""
                        finalSecondReference = todayVerse["reference2"] ?: ""
                        finalShareText = todayVerse["shareText"] ?: ""
                    } else {
                        Log.d("HomeWidgetOne", "Using data from widgetData: $verse")
                        finalVerse = verse
                        finalReference = reference
                        finalSecondVerse = secondVerse
                        finalSecondReference = secondReference
                        finalShareText = shareText
                    }

                    // NEW_TASK is required to start an activity from a widget's PendingIntent.
                    // Combined with CLEAR_TASK, it clears any existing task so MainActivity starts
                    // as the only activity.
                    val intent = Intent(context, MainActivity::class.java).apply {
                        flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        putExtra("from_widget", true)
                    }
                    // Using widgetId as the request code gives each widget its own PendingIntent.
                    // FLAG_UPDATE_CURRENT swaps in the latest extras when it is reissued, and
                    // FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
                    val pendingIntent = PendingIntent.getActivity(
                        context,
                        widgetId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )                    // Intent pour le partage
                    // A plain-text ACTION_SEND carrying finalShareText; NEW_TASK lets it start
                    // outside an activity context.
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, finalShareText)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    // This uses the same widgetId request code as the open-app intent. The chooser
                    // intent differs in action and component, though, so the system keeps the two
                    // PendingIntents apart rather than merging them.
                    val sharePendingIntent = PendingIntent.getActivity(
                        context,
                        widgetId,
                        Intent.createChooser(shareIntent, "Share Text"),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )

                    val views = RemoteViews(context.packageName, R.layout.widget_layout)

                    Log.d("verse", finalVerse)

                    // Mise à jour du texte
                    views.setTextViewText(R.id.widget_verse, finalVerse)
                    // The verse may take 7 lines when it stands alone. The second-verse branch
                    // below reduces this to 2 lines, so with two verses each gets 2 lines.
                    views.setInt(R.id.widget_verse, "setMaxLines", 7)
                    views.setTextViewText(R.id.widget_reference, finalReference)
                    
                    // Gestion de la deuxième partie
                    if (!finalSecondVerse.isNullOrEmpty()) {
                        // Both branches set visibility explicitly, so the row always matches the
                        // current data.
                        views.setViewVisibility(R.id.widget_second_verse, android.view.View.VISIBLE)
                        views.setTextViewText(R.id.widget_second_verse, finalSecondVerse)
                        views.setInt(R.id.widget_verse, "setMaxLines", 2)
                        views.setInt(R.id.widget_second_verse, "setMaxLines", 2)
                    } else {
                        views.setViewVisibility(R.id.widget_second_verse, android.view.View.GONE)
                    }
                    
                    // The second reference is handled separately from the second verse, so either
                    // one can show without the other.
                    if (!finalSecondReference.isNullOrEmpty()) {
                        views.setViewVisibility(R.id.widget_second_reference, android.view.View.VISIBLE)
                        views.setTextViewText(R.id.widget_second_reference, finalSecondReference)
                    } else {
                        views.setViewVisibility(R.id.widget_second_reference, android.view.View.GONE)
                    }
                    views.setTextViewText(R.id.widget_share_button, "Partager")                    // Configuration des PendingIntent
                    // The whole container opens the app, and the share button has its own click
                    // target layered on top of it.
                    views.setOnClickPendingIntent(R.id.widget_container, pendingIntent)
                    views.setOnClickPendingIntent(R.id.widget_share_button, sharePendingIntent)
                    // Mettre à jour le widget
                    Log.d("WidgetUpdate", "Updating Widget with data "+ finalVerse)
                    // A failure in updateAppWidget is logged at debug level only, and the loop
                    // moves on to the next id.
                    try {
                        Log.d("WidgetUpdate", "Inside the update method")
                        appWidgetManager.updateAppWidget(widgetId, views)
                    } catch (e: Exception) {
                        Log.d("WidgetUpdate", "onUpdate: $e")
                    }
                } catch (e: Exception) {
                    // Any exception from reading data up to building the views lands here, and
                    // break skips every remaining id in this update.
                    Log.e("HomeWidgetOne", "onUpdate: $e")
                    break
                }
            }
        } catch (e: Exception) {
            // Catches anything thrown outside the per-widget try, so onUpdate itself never throws.
            Log.e("HomeWidgetOne", "onUpdate: $e")
        }
    }
}
