/*
 * Picks the verse of the day as a map with the keys verse, reference, verse2, reference2 and
 * shareText. loadTodayVerseFromRaw returns the values cached in the Flutter plugin's preferences
 * only when their date equals today's dd.MM.yyyy string and both verse and reference are
 * non-empty. Otherwise, or on any exception, it passes today's string to getFallbackVerseFromJson,
 * which scans the bundled calendar_data JSON array for a matching cal_date and then falls back to
 * the array's last entry. Each failure inside that lookup ends at getUltimateFallback's fixed
 * verse, so callers always receive all five keys.
 */
package com.taltaza

import android.content.Context
import android.util.Log
import org.json.JSONArray
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no state, so every call rereads preferences and the raw resource.
 */
object VerseUtils {
  
  /**
   * Load today's verse, first trying SharedPreferences, then the calendar_data raw resource
   */
  fun loadTodayVerseFromRaw(context: Context): Map<String, String> {
    // The early returns inside this try leave the method directly; only exceptions thrown here,
    // such as a ClassCastException when a key holds a non-String value, reach the catch below.
    return try {
      // Get today's date in dd.MM.yyyy format
      val todayDateString = getTodayDateString()
      
      // Try to load from Flutter SharedPreferences, but validate the date first
      val sharedPreferences = context.getSharedPreferences(
        "FlutterSharedPreferences", // Flutter's shared_preferences plugin uses this name
        Context.MODE_PRIVATE
      )
      
      // Check if cached date matches today's date
      val cachedDate = sharedPreferences.getString("cached_verse_date", "") ?: ""
      // The cache counts only when its stored date string equals today's string exactly, so
      // whatever writes "cached_verse_date" must use the same dd.MM.yyyy pattern in ASCII digits.
      if (cachedDate.isEmpty() || cachedDate != todayDateString) {
        Log.w("VerseUtils", "Cache is stale or empty (cached: $cachedDate, today: $todayDateString), fetching from JSON")
        return getFallbackVerseFromJson(context, todayDateString)
      }
      
      // Missing keys read as empty strings, and only verse and reference are required to be
      // non-empty, so verse2, reference2 and shareText may be returned empty.
      val verse = sharedPreferences.getString("cached_verse", "") ?: ""
      val reference = sharedPreferences.getString("cached_reference", "") ?: ""
      val verse2 = sharedPreferences.getString("cached_verse2", "") ?: ""
      val reference2 = sharedPreferences.getString("cached_reference2", "") ?: ""
      val shareText = sharedPreferences.getString("cached_share_text", "") ?: ""
      
      if (verse.isEmpty() || reference.isEmpty()) {
        Log.w("VerseUtils", "Cached verse or reference is empty, fetching from JSON")
        return getFallbackVerseFromJson(context, todayDateString)
      }
      
      Log.d("VerseUtils", "Loaded from Flutter SharedPreferences cache: $verse")
      return mapOf(
        "verse" to verse,
        "reference" to reference,
        "verse2" to verse2,
        "reference2" to reference2,
        "shareText" to shareText
      )
    } catch (e: Exception) {
      Log.e("VerseUtils", "Error loading verse from cache", e)
      try {
        // Use today's date for fallback
        val todayDateString = getTodayDateString()
        return getFallbackVerseFromJson(context, todayDateString)
      } catch (fallbackException: Exception) {
        Log.e("VerseUtils", "Error in fallback, using ultimate fallback", fallbackException)
        return getUltimateFallback()
      }
    }
  }
  
  /**
   * Get today's date as string in dd.MM.yyyy format
   */
  private fun getTodayDateString(): String {
    return try {
      // Locale.US keeps the digits ASCII, so the result can match both the cached date and each
      // entry's cal_date string. A new formatter is built on each call.
      val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.US)
      val today = Date()
      dateFormat.format(today)
    } catch (e: Exception) {
      Log.e("VerseUtils", "Error formatting date", e)
      ""
    }
  }

  /**
   * Get the hardcoded ultimate fallback verse as last resort
   */
  private fun getUltimateFallback(): Map<String, String> {
    // Has only the first verse, with empty second fields, and its shareText follows the same
    // layout that the JSON path builds.
    return mapOf(
      "verse" to "Car Dieu a tant aimé le monde qu'il a donné son Fils unique, afin que quiconque croit en lui ne périsse point, mais qu'il ait la vie éternelle.",
      "reference" to "Jean 3:16",
      "verse2" to "",
      "reference2" to "",
      "shareText" to "Car Dieu a tant aimé le monde qu'il a donné son Fils unique, afin que quiconque croit en lui ne périsse point, mais qu'il ait la vie éternelle. Jean 3:16\n\npartagé depuis l'application PAUSE BIBLE - https://app.pausebible.example"
    )
  }

  /**
   * Get today's verse from the calendar_data raw resource
   * Falls back to the last entry if today's entry is not found
   */
  private fun getFallbackVerseFromJson(context: Context, todayDateString: String): Map<String, String> {
    return try {
      Log.d("VerseUtils", "Fetching fallback verse for date: $todayDateString")
      
      // Load JSON from res/raw/calendar_data
      if (context.resources == null) {
        Log.e("VerseUtils", "Context resources is null")
        return getUltimateFallback()
      }

      // This inner catch returns the fixed verse from the whole method, so the outer catch below
      // is never reached for an open failure.
      val inputStream = try {
        context.resources.openRawResource(R.raw.calendar_data)
      } catch (e: Exception) {
        Log.e("VerseUtils", "Error opening raw resource", e)
        return getUltimateFallback()
      }

      val jsonString = try {
        // use closes the stream even when reading throws, and Kotlin's bufferedReader decodes as
        // UTF-8 by default.
        inputStream.use { input ->
          input.bufferedReader().readText()
        }
      } catch (e: Exception) {
        Log.e("VerseUtils", "Error reading JSON file", e)
        return getUltimateFallback()
      }
      
      if (jsonString.isEmpty()) {
        Log.w("VerseUtils", "JSON file is empty")
        return getUltimateFallback()
      }
      
      // Malformed text, or a top-level value that is not an array, throws a JSONException that is
      // caught at the end of the method and yields the fixed verse.
      val jsonArray = JSONArray(jsonString)
      
      if (jsonArray.length() == 0) {
        Log.w("VerseUtils", "JSON array is empty")
        return getUltimateFallback()
      }
      
      // Try to find today's entry
      for (i in 0 until jsonArray.length()) {
        try {
          // A non-object element throws here and is skipped by the catch below, without stopping
          // the scan.
          val entry = jsonArray.getJSONObject(i)
          // The comparison is exact, so leading zeros matter: the fifth day of the third month
          // must be stored as 05.03, not 5.3.
          if (entry.optString("cal_date", "") == todayDateString) {
            val verse = entry.optString("cal_msg", "")
            val reference = entry.optString("cal_ref", "")
            val verse2 = entry.optString("cal_msg2", "")
            val reference2 = entry.optString("cal_ref2", "")
            
            if (verse.isNotEmpty() && reference.isNotEmpty()) {
              // The layout is "verse reference", a blank line, an optional "verse2 reference2"
              // with its own blank line, then the attribution.
              val shareText = buildString {
                append("$verse $reference\n\n")
                if (verse2.isNotEmpty()) {
                  append("$verse2 $reference2\n\n")
                }
                append("partagé depuis l'application PAUSE BIBLE - https://app.pausebible.example")
              }
              Log.d("VerseUtils", "Found today's verse in JSON: $verse")
              return mapOf(
                "verse" to verse,
                "reference" to reference,
                "verse2" to verse2,
                "reference2" to reference2,
                "shareText" to shareText
              )
            } else {
              Log.w("VerseUtils", "Today's entry has empty verse or reference")
            }
          }
        } catch (e: Exception) {
          Log.w("VerseUtils", "Error parsing entry at index $i", e)
          // Continue to next iteration
        }
      }
      
      // If today's entry not found, return the last entry as fallback
      Log.w("VerseUtils", "Today's entry not found, using last entry as fallback")
      try {
        // The fallback uses the last entry by array position, not the latest date, so once today
        // falls outside the calendar the final element is shown.
        val lastEntry = jsonArray.getJSONObject(jsonArray.length() - 1)
        val verse = lastEntry.optString("cal_msg", "")
        val reference = lastEntry.optString("cal_ref", "")
        val verse2 = lastEntry.optString("cal_msg2", "")
        val reference2 = lastEntry.optString("cal_ref2", "")
        
        if (verse.isNotEmpty() && reference.isNotEmpty()) {
          val shareText = buildString {
            append("$verse $reference\n\n")
            if (verse2.isNotEmpty()) {
              append("$verse2 $reference2\n\n")
            }
            append("partagé depuis l'application PAUSE BIBLE - https://app.pausebible.example")
          }
          // As the value of the try expression, this map becomes the method's result.
          mapOf(
            "verse" to verse,
            "reference" to reference,
            "verse2" to verse2,
            "reference2" to reference2,
            "shareText" to shareText
          )
        } else {
          Log.w("VerseUtils", "Last entry has empty verse or reference")
          getUltimateFallback()
        }
      } catch (e: Exception) {
        Log.e("VerseUtils", "Error parsing last entry", e)
        getUltimateFallback()
      }
    } catch (e: Exception) {
      // Catches what the inner handlers do not, such as the JSONArray parse failure.
      Log.e("VerseUtils", "Error fetching fallback from JSON", e)
      getUltimateFallback()
    }
  }
}
