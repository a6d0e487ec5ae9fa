package today.betters.artofgoodlife.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import java.io.File
import java.io.FileOutputStream
import java.net.URL

import today.betters.artofgoodlife.GoodLifeApp
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.MediaResolver

/**
 * Gets the PDF (local file, cache or download), opens the PdfRenderer, restores the saved page
 * and renders it.
 */
internal fun loadPdfPage(
    context: Context,
    chapter: Chapter,
    artifact: Artifact,
    savedPage: Int,
    renderer: MutableState<PdfRenderer?>,
    totalPages: MutableIntState,
    currentPageIndex: MutableIntState,
    currentBitmap: MutableState<Bitmap?>,
    isLoading: MutableState<Boolean>
) {
    try {
        // A local file wins when it exists. Otherwise the cache file of this chapter's artifact is
        // reused or downloaded.
        val localFile = MediaResolver.getLocalFile(context, chapter.chapterNumber, artifact.filename)
            ?.takeIf { it.exists() }
            ?: File(context.cacheDir, "temp_slide_${chapter.chapterNumber}_${artifact.id}.pdf").also { file ->
                if (!file.exists() || file.length() <= 1024) {
                    val bookId = (context.applicationContext as GoodLifeApp).bookRepository.getBookData().bookInfo.bookId
                    val uri = MediaResolver.resolveUri(context, chapter.chapterNumber, artifact, bookId)
                    // The download goes to a .tmp file first, so a failed or partial download
                    // never overwrites the cached PDF.
                    val tempFile = File(context.cacheDir, "temp_slide_${chapter.chapterNumber}_${artifact.id}.pdf.tmp")
                    URL(uri.toString()).openStream().use { input ->
                        FileOutputStream(tempFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                    // A file of 1024 bytes or less is treated as a failed download and is deleted.
                    // The same size check on the cache file above forces a new download.
                    if (tempFile.exists() && tempFile.length() > 1024) {
                        // The old file is removed before the rename, which may fail if the target
                        // exists.
                        if (file.exists()) file.delete()
                        tempFile.renameTo(file)
                    } else {
                        tempFile.delete()
                    }
                }
            }

        val fd = ParcelFileDescriptor.open(localFile, ParcelFileDescriptor.MODE_READ_ONLY)
        // A file that isn't a PDF fails here; the descriptor is closed before the error goes on.
        val pdfRenderer = try { PdfRenderer(fd) } catch (e: Exception) { fd.close(); throw e }
        setRenderer(renderer, pdfRenderer)
        setTotalPages(totalPages, pdfRenderer.pageCount)

        // Restore the saved page
        val targetPage = savedPage.coerceIn(0, (pdfRenderer.pageCount - 1).coerceAtLeast(0))
        // The saved page is clamped to the document's page range before use. For example, saved
        // page 12 in a 5-page PDF becomes 4.
        setCurrentPage(currentPageIndex, targetPage)

        renderPdfPage(pdfRenderer, targetPage) { bmp ->
            setBitmap(currentBitmap, bmp)
            // The loading flag is cleared only once the bitmap is ready.
            setLoading(isLoading, false)
        }
    } catch (e: Exception) {
        // Any failure, whether in the download, opening or rendering, still clears the loading
        // flag so the UI does not stay stuck.
        e.printStackTrace()
        setLoading(isLoading, false)
    }
}
