/*
 * Tests VerseUtils.loadTodayVerseFromRaw: a cache dated today that holds a verse is returned as a
 * five-key map; otherwise the result comes from the calendar's last entry.
 */
package com.taltaza

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class VerseUtilsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Formatted the way the cache stores dates, dd.MM.yyyy in the default time zone, so a cache
     * written with it counts as today's.
     */
    private val today = SimpleDateFormat("dd.MM.yyyy", Locale.US).format(Date())

    /**
     * commit() writes synchronously, so the load that follows sees all six keys.
     */
    private fun cache(date: String, verse: String) = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
        .putString("cached_verse_date", date).putString("cached_verse", verse)
        .putString("cached_reference", "Apocalypse 22:21").putString("cached_verse2", "")
        .putString("cached_reference2", "").putString("cached_share_text", "Amen!").commit()

    @Test
    fun aCacheDatedTodayIsUsed() {
        cache(today, "Amen")
        // An empty verse2 and reference2 are returned as they are; only the first verse decides
        // whether the cache is used.
        assertEquals(mapOf("verse" to "Amen", "reference" to "Apocalypse 22:21", "verse2" to "",
            "reference2" to "", "shareText" to "Amen!"), VerseUtils.loadTodayVerseFromRaw(context))
    }

    @Test
    fun aStaleOrEmptyVerseCacheFallsBackToTheCalendarsLastEntry() {
        // The two fallback cases are a date long past and today's date with an empty verse.
        for ((date, verse) in listOf("01.01.2000" to "Amen", today to "")) {
            cache(date, verse)
            val entry = VerseUtils.loadTodayVerseFromRaw(context)
            assertEquals("Psaumes 119:105", entry["reference"])
            assertEquals("Jean 14:6", entry["reference2"])
            // Only the start of shareText is fixed: verse, a space, the reference, a blank line,
            // the same for the second verse, then another blank line.
            assertTrue(entry["shareText"]!!.startsWith(
                "${entry["verse"]} Psaumes 119:105\n\n${entry["verse2"]} Jean 14:6\n\n"))
        }
    }
}
