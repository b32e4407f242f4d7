/*
 * Updates widgets that use widget_layout2. Each shows a verse and reference, plus an optional
 * second verse and reference joined by an "and" view. Data comes from the stored preference keys,
 * or from VerseUtils.loadTodayVerseFromRaw when either the verse or the reference is empty. When
 * building or pushing a widget throws, that widget gets a fixed fallback verse and reference
 * instead. The loop then continues with the next id.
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
class HomeWidgetTwo : HomeWidgetProvider() {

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
                // Charger les données du widget
                val verse = widgetData.getString("verse", "") ?: ""
                val reference = widgetData.getString("reference", "") ?: ""
                val secondVerse = widgetData.getString("verse2", "") ?: ""
                val secondReference = widgetData.getString("reference2", "") ?: ""
                
                // Si le verset est vide, charger depuis VerseUtils
                val finalVerse: String
                val finalReference: String
                val finalSecondVerse: String
                val finalSecondReference: String
                
                // The switch is all-or-nothing. If either the verse or the reference is empty, all
                // four values come from the raw file, even when verse2 and reference2 are stored.
                if (verse.isEmpty() || reference.isEmpty()) {
                    Log.d("HomeWidgetTwo", "WidgetData is empty, loading from VerseUtils")
                    val todayVerse = VerseUtils.loadTodayVerseFromRaw(context)
                    finalVerse = todayVerse["verse"] ?: ""
                    finalReference = todayVerse["reference"] ?: ""
                    finalSecondVerse = todayVerse["verse2"] ?: ""
                    finalSecondReference = todayVerse["reference2"] ?: ""
                } else {
                    Log.d("HomeWidgetTwo", "Using data from widgetData: $verse")
                    finalVerse = verse
                    finalReference = reference
                    finalSecondVerse = secondVerse
                    finalSecondReference = secondReference
                }

                // The same launch setup as the other widgets: a fresh task for MainActivity with
                // the "from_widget" extra.
                val intent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra("from_widget", true)
                }
                // The widgetId request code gives each widget its own PendingIntent, and
                // FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    widgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                val views = RemoteViews(context.packageName, R.layout.widget_layout2).apply {
                    setTextViewText(R.id.widget_verse, finalVerse)
                    setTextViewText(R.id.widget_reference, finalReference)
                    setOnClickPendingIntent(R.id.widget_container, pendingIntent)
                    
                    // Gestion de la deuxième partie
                    if (finalSecondVerse.isEmpty()) {
                        setViewVisibility(R.id.widget_second_verse, android.view.View.GONE)
                        setInt(R.id.widget_verse, "setMaxLines", 5)
                    } else {
                        setViewVisibility(R.id.widget_second_verse, android.view.View.VISIBLE)
                        setTextViewText(R.id.widget_second_verse, finalSecondVerse)
                        setInt(R.id.widget_verse, "setMaxLines", 2)
                        setInt(R.id.widget_second_verse, "setMaxLines", 2)
                    }
                    
                    // The "and" view only joins two references, so it is hidden and shown together
                    // with the second reference.
                    if (finalSecondReference.isEmpty()) {
                        setViewVisibility(R.id.widget_second_reference, android.view.View.GONE)
                        setViewVisibility(R.id.and, android.view.View.GONE)
                    } else {
                        setViewVisibility(R.id.and, android.view.View.VISIBLE)
                        setViewVisibility(R.id.widget_second_reference, android.view.View.VISIBLE)
                        setTextViewText(R.id.widget_second_reference, finalSecondReference)
                    }
                }

                appWidgetManager.updateAppWidget(widgetId, views)
                Log.d("HomeWidgetTwo", "Widget $widgetId updated successfully")
            } catch (e: Exception) {
                Log.e("HomeWidgetTwo", "Error updating widget $widgetId", e)
                // A nested try keeps a failure of the fallback from escaping onUpdate and stopping
                // the remaining ids.
                try {
                    // Fallback values en cas d'erreur
                    val views = RemoteViews(context.packageName, R.layout.widget_layout2).apply {
                        setTextViewText(R.id.widget_verse, "Car Dieu a tant aimé le monde...")
                        setTextViewText(R.id.widget_reference, "Jean 3:16")
                        setViewVisibility(R.id.widget_second_verse, android.view.View.GONE)
                        setViewVisibility(R.id.widget_second_reference, android.view.View.GONE)
                        setViewVisibility(R.id.and, android.view.View.GONE)
                    }
                    appWidgetManager.updateAppWidget(widgetId, views)
                } catch (e: Exception) {
                    // If even the fallback fails, the widget is left unchanged and only the error
                    // is logged.
                    Log.e("HomeWidgetTwo", "Error updating widget with fallback", e)
                }
            }
        }
    }
}
