/*
 * Updates the verse-only widget (widget_layout3) for each id: it sets the verse text and makes a
 * tap open MainActivity with a "from_widget" extra. The verse comes from the stored "verse" key,
 * or from VerseUtils.loadTodayVerseFromRaw when that key is empty. Each id has its own try block,
 * so one failure is logged and the rest still update.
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

class HomeWidgetThree : HomeWidgetProvider() {
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        for (widgetId in appWidgetIds) {
            try {
                // Only the verse is read here; a reference is neither loaded nor shown by this
                // widget.
                val verse = widgetData.getString("verse", "") ?: ""
                
                // Si le verset est vide, charger depuis VerseUtils
                val finalVerse = if (verse.isEmpty()) {
                    Log.d("HomeWidgetThree", "WidgetData is empty, loading from VerseUtils")
                    // A missing "verse" key in the raw-file map leaves the widget text empty.
                    val todayVerse = VerseUtils.loadTodayVerseFromRaw(context)
                    todayVerse["verse"] ?: ""
                } else {
                    Log.d("HomeWidgetThree", "Using data from widgetData: $verse")
                    verse
                }

                // NEW_TASK plus CLEAR_TASK starts MainActivity in a fresh task when the widget is
                // tapped.
                val intent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra("from_widget", true)
                }
                // The widgetId request code keeps one PendingIntent per widget, and
                // FLAG_UPDATE_CURRENT refreshes its extras on every update.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    widgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                val views = RemoteViews(context.packageName, R.layout.widget_layout3).apply {
                    setTextViewText(R.id.widget_verse, finalVerse)
                    setOnClickPendingIntent(R.id.widget_container, pendingIntent)
                }

                appWidgetManager.updateAppWidget(widgetId, views)
                Log.d("HomeWidgetThree", "Widget $widgetId updated successfully")
            } catch (e: Exception) {
                // Logs with the stack trace and moves on to the next id. The failed widget keeps
                // whatever it showed before.
                Log.e("HomeWidgetThree", "Error updating widget $widgetId", e)
            }
        }
    }
}
