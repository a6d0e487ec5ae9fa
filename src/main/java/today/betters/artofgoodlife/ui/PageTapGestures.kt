/*
 * Turns a single tap on a page into at most one page step, based on where across the page it
 * lands. The tap's x position is compared with fractions of the touch area's width. The left band
 * steps back, the right band steps forward, and the middle is ignored. Each step is checked
 * against the page bounds before goToPage gets the new index and the page state.
 */
package today.betters.artofgoodlife.ui

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.PlaybackRepository

/**
 * Handles taps on a PDF or slide page (left and right navigation).
 */
internal suspend fun PointerInputScope.detectPageTaps(
    currentPageIndex: MutableIntState,
    playbackRepo: PlaybackRepository?,
    artifact: Artifact,
    chapter: Chapter,
    totalPages: MutableIntState,
    currentBitmap: MutableState<Bitmap?>,
    renderer: MutableState<PdfRenderer?>
) {
    // The width is read on each tap, so the bands follow the touch area's current size.
    detectTapGestures { offset ->
        val width = size.width.toFloat()
        // Left third: previous page, right third: next page
        when {
            // With a width of 1000 px, taps with x below 300 land here; a tap at exactly x = 300
            // falls into the middle band.
            offset.x < width * 0.3f -> {
                // Page 0 has no previous page, so a left tap there does nothing.
                if (currentPage(currentPageIndex) > 0) {
                    goToPage(
                        playbackRepo = playbackRepo,
                        artifact = artifact,
                        chapter = chapter,
                        totalPages = totalPages,
                        currentPageIndex = currentPageIndex,
                        currentBitmap = currentBitmap,
                        renderer = renderer,
                        targetPage = currentPage(currentPageIndex) - 1
                    )
                }
            }
            // With a width of 1000 px, taps with x above 700 land here. Taps from 300 to 700
            // inclusive match neither branch and are dropped.
            offset.x > width * 0.7f -> {
                // The last page is at index totalPages - 1, so a right tap on it does nothing.
                if (currentPage(currentPageIndex) < totalPage(totalPages) - 1) {
                    goToPage(
                        playbackRepo = playbackRepo,
                        artifact = artifact,
                        chapter = chapter,
                        totalPages = totalPages,
                        currentPageIndex = currentPageIndex,
                        currentBitmap = currentBitmap,
                        renderer = renderer,
                        targetPage = currentPage(currentPageIndex) + 1
                    )
                }
            }
        }
    }
}
