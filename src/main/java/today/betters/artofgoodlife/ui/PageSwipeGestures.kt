/*
 * Turns one horizontal drag on a page into at most one page step, chosen when the finger lifts.
 * The drag callbacks share a running total of horizontal movement. The end handler compares that
 * total to a fixed pixel threshold and, if a neighbouring page exists, passes the target index and
 * all page state to goToPage.
 */
package today.betters.artofgoodlife.ui

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.PlaybackRepository

/**
 * Handles horizontal swipes on a PDF or slide page.
 */
internal suspend fun PointerInputScope.detectPageSwipes(
    currentPageIndex: MutableIntState,
    totalPages: MutableIntState,
    playbackRepo: PlaybackRepository?,
    artifact: Artifact,
    chapter: Chapter,
    currentBitmap: MutableState<Bitmap?>,
    renderer: MutableState<PdfRenderer?>
) {
    // This total lives across the whole gesture loop, so each drag start resets it. Otherwise
    // movement from an earlier swipe would carry over into the next one.
    var totalDrag = 0f
    detectHorizontalDragGestures(
        onDragStart = { totalDrag = 0f },
        onDragEnd = {
            // Threshold in pixels
            val threshold = 60f
            if (totalDrag < -threshold && currentPage(currentPageIndex) < totalPage(totalPages) - 1) {
                // Leftward drags sum to a negative total: a total of -75 passes -60 and moves one
                // page forward, unless the current page is already the last index, totalPages - 1.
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
            } else if (totalDrag > threshold && currentPage(currentPageIndex) > 0) {
                // A total above 60 moves one page back unless the current page is 0. Totals from
                // -60 to 60 inclusive change nothing.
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
        },
        onHorizontalDrag = { _, dragAmount ->
            totalDrag += dragAmount
        }
    )
}
