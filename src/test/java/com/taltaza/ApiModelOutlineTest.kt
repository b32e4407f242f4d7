/*
 * Checks, under Robolectric, the platform objects and values that the imported helpers give back:
 * a performance point, an interfaceDescriptor, a built object, and reads through a hand-made
 * MediaParser.InputReader.
 */
package com.taltaza

import android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint
import android.media.MediaParser
import androidx.transition.`ImageViewUtils$$ExternalSyntheticApiModelOutline0` as Outline
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiModelOutlineTest {
    @Test
    fun theHelpersMakeThePlatformObjects() {
        // Under PerformancePoint.covers, 1920x1080 at 30 frames covers 1280x720 at 30, so the
        // assertion holds for a point built from those numbers.
        assertTrue(Outline.m(1920, 1080, 30).covers(PerformancePoint(1280, 720, 30)))
        assertEquals("com.taltaza.IVerse", Outline.m("com.taltaza.IVerse").interfaceDescriptor)
        assertNotNull(Outline.m().build())
    }

    @Test
    fun readAndLengthGoToTheGivenReaderAndANullCastGivesNull() {
        val reader = object : MediaParser.InputReader {
            override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
                // Copies the first readLength of the bytes 1, 2, 3 into buffer starting at offset,
                // and reports every requested byte as read.
                byteArrayOf(1, 2, 3).copyInto(buffer, offset, 0, readLength)
                return readLength
            }
            override fun getPosition() = 0L
            override fun getLength() = 3L
        }
        val buffer = ByteArray(4)
        assertEquals(2, Outline.m(reader, buffer, 1, 2))
        // With offset 1 and length 2, bytes 1 and 2 land at indices 1 and 2, so both ends of the
        // four-byte buffer stay zero.
        assertArrayEquals(byteArrayOf(0, 1, 2, 0), buffer)
        // 3L is the value the reader's getLength answers.
        assertEquals(3L, Outline.m(reader))
        assertNull(Outline.m(null as Any?))
    }
}
