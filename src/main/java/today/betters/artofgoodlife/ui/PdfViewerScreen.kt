/*
 * Shows a PDF artifact as a deck of slides, one rendered page at a time. The screen uses a
 * full-screen landscape layout with fading controls, or a portrait Scaffold with top and bottom
 * bars. Taps, swipes, buttons and hardware keys all call the top-level goToPage with the same
 * state holders. goToPage clamps the index, saves the position to PlaybackRepository and renders
 * the page through renderPdfPage into the shared bitmap holder. The saved page is read before
 * loading starts, loadPdfPage fills the holders on the IO dispatcher, and on disposal the position
 * is saved again and the renderer closed. The copy action turns the shown bitmap into a small JPEG
 * in the cache and puts its content URI on the clipboard.
 */
package today.betters.artofgoodlife.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import today.betters.artofgoodlife.GoodLifeApp
import today.betters.artofgoodlife.MainActivity
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.PlaybackRepository
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate800
import today.betters.artofgoodlife.ui.theme.Slate900
import java.io.ByteArrayOutputStream

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PdfViewerScreen(
    chapter: Chapter,
    artifact: Artifact,
    onClose: () -> Unit
) {
    // Context, activity and application are read on each composition, and the effects below
    // capture them.
    val context = LocalContext.current
    // Null when the composition's context is not an Activity; the window and key-handler effects
    // then do nothing, and copy uses the plain context.
    val activity = context as? Activity
    val configuration = androidx.compose.ui.platform.LocalConfiguration.current
    val isLandscape = configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
    // The cast requires the application class to be GoodLifeApp; any other class would throw here
    // on first composition.
    val app = context.applicationContext as GoodLifeApp
    val repository = app.playbackRepository

    // Keyed on artifact.id, so the saved position is read once per artifact and not on every
    // recomposition.
    val initialPage = remember(artifact.id) {
        repository.getSlidePosition(artifact.id)
    }

    // The holders are shared with goToPage and loadPdfPage; the delegates read and write the same
    // state.
    val currentPageIndexState = remember { mutableIntStateOf(initialPage) }
    var currentPageIndex by currentPageIndexState
    // Starts at 1 so that, before loading finishes, both bounds checks (index > 0 and index <
    // totalPages - 1) are false for index 0 and no navigation is offered.
    val totalPagesState = remember { mutableIntStateOf(1) }
    var totalPages by totalPagesState
    val currentBitmapState = remember { mutableStateOf<Bitmap?>(null) }
    var currentBitmap by currentBitmapState
    val rendererState = remember { mutableStateOf<PdfRenderer?>(null) }
    var renderer by rendererState
    // Changed only by a tap in the middle of the landscape layout; portrait ignores it.
    var areControlsVisible by remember { mutableStateOf(true) }
    // Starts true, so the spinner shows until the loader clears it.
    val isLoadingState = remember { mutableStateOf(true) }
    var isLoading by isLoadingState
    val focusRequester = remember { FocusRequester() }

    // runCatching keeps a failed focus request from throwing out of the effect; focus is what lets
    // onPreviewKeyEvent receive key presses.
    LaunchedEffect(Unit) {
        // Attach focus request to catch hardware keys
        runCatching { focusRequester.requestFocus() }
    }

    // Binds this screen's repository, artifact, chapter and holders, so the gesture and button
    // callers pass only the target index.
    fun goToPage(index: Int) = today.betters.artofgoodlife.ui.goToPage(
        repository, artifact, chapter, totalPagesState, currentPageIndexState, currentBitmapState, rendererState, index
    )

    // The key handler is remembered once, so it reads this holder at call time to reach the
    // goToPage built in the latest composition.
    val currentGoToPage = androidx.compose.runtime.rememberUpdatedState { index: Int ->
        goToPage(index)
    }

    val currentOnClose = androidx.compose.runtime.rememberUpdatedState(onClose)
    // Like latestPageIndex, this lets the long-lived key handler see the current counts instead of
    // the values from its first composition.
    val currentTotalPages = androidx.compose.runtime.rememberUpdatedState(totalPages)
    val latestPageIndex = androidx.compose.runtime.rememberUpdatedState(currentPageIndex)

    // Remembered without keys, so the same function instance is registered with the activity and
    // used by onPreviewKeyEvent. The navigator's Boolean result is returned, and for
    // onPreviewKeyEvent true means the event is consumed.
    val handleHardwareKeyEvent: (android.view.KeyEvent) -> Boolean = remember {
        { event: android.view.KeyEvent ->
            SlideKeyboardNavigator.handleKeyEvent(
                event = event,
                currentPageIndex = latestPageIndex.value,
                totalPages = currentTotalPages.value,
                onGoToPage = currentGoToPage.value,
                onClose = currentOnClose.value
            )
        }
    }

    // Keyed on activity: the handler is registered only when the activity is a MainActivity and
    // unregistered when the effect leaves or the activity changes.
    DisposableEffect(activity) {
        val mainActivity = activity as? MainActivity
        mainActivity?.registerPdfKeyHandler(handleHardwareKeyEvent)
        onDispose {
            mainActivity?.unregisterPdfKeyHandler()
        }
    }

    // Keyed on isLandscape. On rotation the old effect's onDispose shows the bars before the new
    // effect runs and hides them again for landscape; leaving the screen always ends with the bars
    // shown.
    DisposableEffect(isLandscape) {
        val window = activity?.window
        if (window != null) {
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            if (isLandscape) {
                // Bars hidden in landscape can still be pulled back briefly with a swipe from the
                // edge.
                insetsController.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                insetsController.hide(WindowInsetsCompat.Type.systemBars())
            } else {
                insetsController.show(WindowInsetsCompat.Type.systemBars())
            }
        }
        onDispose {
            activity?.window?.let { disposedWindow ->
                val insetsController = WindowCompat.getInsetsController(disposedWindow, disposedWindow.decorView)
                insetsController.show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    // Load slides on the IO dispatcher
    LaunchedEffect(artifact) {
        // Loading runs off the main thread; the loader writes into the Compose state holders from
        // the IO dispatcher.
        withContext(Dispatchers.IO) {
            // The state holders are passed instead of values, so the loader's writes reach the UI;
            // savedPage carries the position read above.
            loadPdfPage(
                context = context,
                chapter = chapter,
                artifact = artifact,
                savedPage = initialPage,
                renderer = rendererState,
                totalPages = totalPagesState,
                currentPageIndex = currentPageIndexState,
                currentBitmap = currentBitmapState,
                isLoading = isLoadingState
            )
        }
    }

    // Keyed on Unit, so the final position is saved and the current renderer closed only when the
    // screen leaves composition, not when artifact changes (setRenderer closes a replaced one).
    DisposableEffect(Unit) {
        onDispose {
            // The delegates are read when disposal runs, so the last page and count shown are what
            // get stored.
            repository.saveSlidePosition(
                artifactId = artifact.id,
                chapterNumber = chapter.chapterNumber,
                title = "Chapter ${chapter.chapterNumber}: ${chapter.title} (${artifact.title})",
                pageIndex = currentPageIndex,
                totalPages = totalPages
            )
            // The current renderer is closed here, once, when the screen leaves composition;
            // clearing the state afterwards stops later calls from using the closed instance.
            renderer?.close()
            renderer = null
        }
    }

    // Landscape fills the whole screen with overlaid controls; portrait uses app bars, so the two
    // branches repeat the gesture code with small differences.
    if (isLandscape) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .focusRequester(focusRequester)
                .focusable()
                .onPreviewKeyEvent { event -> handleHardwareKeyEvent(event.nativeKeyEvent) }
                .background(Slate900)
                .pointerInput(Unit) {
                    // Tap zones are quarters of the box width; with width 1000 px, x < 250 goes
                    // back, x > 750 goes forward, and anything between toggles the controls.
                    detectTapGestures { offset ->
                        val width = size.width
                        if (offset.x < width * 0.25f) {
                            // The bound checks here only stop calls at the ends; goToPage would
                            // clamp such targets anyway.
                            if (currentPageIndex > 0) {
                                goToPage(currentPageIndex - 1)
                            }
                        } else if (offset.x > width * 0.75f) {
                            if (currentPageIndex < totalPages - 1) {
                                goToPage(currentPageIndex + 1)
                            }
                        } else {
                            areControlsVisible = !areControlsVisible
                        }
                    }
                }
                .pointerInput(Unit) {
                    // The drag sum lives inside this pointerInput block and is reset at each drag
                    // start. Example: moving 30 px then 40 px left gives -70, past -50, so the
                    // next page opens.
                    var totalDrag = 0f
                    detectHorizontalDragGestures(
                        onDragStart = { totalDrag = 0f },
                        onDragEnd = {
                            if (totalDrag < -50f && currentPageIndex < totalPages - 1) {
                                goToPage(currentPageIndex + 1)
                            } else if (totalDrag > 50f && currentPageIndex > 0) {
                                goToPage(currentPageIndex - 1)
                            }
                        },
                        onHorizontalDrag = { _, dragAmount -> totalDrag += dragAmount }
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            // Three states: loading, a rendered page, or no bitmap after loading, which shows the
            // error text.
            if (isLoading) {
                CircularProgressIndicator(color = EmeraldPrimary)
            } else if (currentBitmap != null) {
                // The !! relies on the null check in the branch condition just above.
                Image(
                    bitmap = currentBitmap!!.asImageBitmap(),
                    contentDescription = "Slide page ${currentPageIndex + 1}",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            } else {
                Text(
                    text = "Unable to render slide deck.",
                    color = MaterialTheme.colorScheme.onBackground
                )
            }

            // Compact on-screen immersive controls in landscape mode
            AnimatedVisibility(
                visible = areControlsVisible,
                modifier = Modifier.align(Alignment.TopCenter),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = Slate900.copy(alpha = 0.88f)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // In landscape this bar is the only close button, and it is hidden while
                        // the controls are toggled off.
                        IconButton(onClick = onClose) {
                            Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
                        }
                        Text(
                            text = "Chapter ${chapter.chapterNumber} · Slide ${currentPageIndex + 1} of $totalPages",
                            color = Color.White,
                            modifier = Modifier.weight(1f)
                        )
                        // The activity is preferred when present; the page number is passed
                        // one-based, and it is used in the cache file name and the toast.
                        IconButton(onClick = {
                            copySlideToClipboard(activity ?: context, currentBitmap, chapter.chapterNumber, currentPageIndex + 1)
                        }) {
                            Icon(Icons.Default.Share, contentDescription = "Copy slide", tint = Color.White)
                        }
                    }
                }
            }

            // The back arrow shows only when the controls are visible and the current page is not
            // the first.
            AnimatedVisibility(
                visible = areControlsVisible && currentPageIndex > 0,
                modifier = Modifier.align(Alignment.CenterStart).padding(start = 12.dp),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Surface(
                    onClick = { goToPage(currentPageIndex - 1) },
                    shape = CircleShape,
                    color = Slate800.copy(alpha = 0.75f),
                    modifier = Modifier.size(44.dp)
                ) {
                    Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "Previous slide", tint = Color.White)
                }
            }

            // The forward arrow is hidden on the last page; with totalPages 1 it never shows.
            AnimatedVisibility(
                visible = areControlsVisible && currentPageIndex < totalPages - 1,
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = 12.dp),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Surface(
                    onClick = { goToPage(currentPageIndex + 1) },
                    shape = CircleShape,
                    color = Slate800.copy(alpha = 0.75f),
                    modifier = Modifier.size(44.dp)
                ) {
                    Icon(Icons.Default.KeyboardArrowRight, contentDescription = "Next slide", tint = Color.White)
                }
            }
        }
    } else {
        // Portrait keeps the title, close and copy actions in the top bar and the paging controls
        // in the bottom bar, so they are always visible.
        Scaffold(
            containerColor = Slate900,
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = "Chapter ${chapter.chapterNumber} · Slide ${currentPageIndex + 1} of $totalPages",
                            color = Color.White
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = onClose) {
                            Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
                        }
                    },
                    actions = {
                        IconButton(onClick = {
                            copySlideToClipboard(activity ?: context, currentBitmap, chapter.chapterNumber, currentPageIndex + 1)
                        }) {
                            Icon(Icons.Default.Share, contentDescription = "Copy slide", tint = Color.White)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Slate900)
                )
            },
            bottomBar = {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = Slate800
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // enabled mirrors the bounds, so a disabled button never sends an
                        // out-of-range index.
                        IconButton(
                            onClick = { goToPage(currentPageIndex - 1) },
                            enabled = currentPageIndex > 0
                        ) {
                            Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "Previous slide", tint = Color.White)
                        }
                        Text(
                            text = "${currentPageIndex + 1} / $totalPages",
                            color = Color.White
                        )
                        IconButton(
                            onClick = { goToPage(currentPageIndex + 1) },
                            enabled = currentPageIndex < totalPages - 1
                        ) {
                            Icon(Icons.Default.KeyboardArrowRight, contentDescription = "Next slide", tint = Color.White)
                        }
                    }
                }
            }
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .focusRequester(focusRequester)
                    .focusable()
                    .onPreviewKeyEvent { event -> handleHardwareKeyEvent(event.nativeKeyEvent) }
                    .background(Slate900)
                    .pointerInput(Unit) {
                        // Portrait has no middle-tap branch because its controls live in the fixed
                        // bars.
                        detectTapGestures { offset ->
                            val width = size.width
                            if (offset.x < width * 0.25f) {
                                if (currentPageIndex > 0) {
                                    goToPage(currentPageIndex - 1)
                                }
                            } else if (offset.x > width * 0.75f) {
                                if (currentPageIndex < totalPages - 1) {
                                    goToPage(currentPageIndex + 1)
                                }
                            }
                        }
                    }
                    .pointerInput(Unit) {
                        var totalDrag = 0f
                        detectHorizontalDragGestures(
                            onDragStart = { totalDrag = 0f },
                            onDragEnd = {
                                if (totalDrag < -50f && currentPageIndex < totalPages - 1) {
                                    goToPage(currentPageIndex + 1)
                                } else if (totalDrag > 50f && currentPageIndex > 0) {
                                    goToPage(currentPageIndex - 1)
                                }
                            },
                            onHorizontalDrag = { _, dragAmount -> totalDrag += dragAmount }
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                if (isLoading) {
                    CircularProgressIndicator(color = EmeraldPrimary)
                } else if (currentBitmap != null) {
                    // Here the image fills only the width with 16 dp padding, while landscape
                    // fills the whole box.
                    Image(
                        bitmap = currentBitmap!!.asImageBitmap(),
                        contentDescription = "Slide page ${currentPageIndex + 1}",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    Text(
                        text = "Unable to render slide deck.",
                        color = MaterialTheme.colorScheme.onBackground
                    )
                }
            }
        }
    }
}

// Clamps the index, stores the position and renders the page unless it is already shown
internal fun goToPage(
    playbackRepo: PlaybackRepository?,
    artifact: Artifact,
    chapter: Chapter,
    totalPages: MutableIntState,
    currentPageIndex: MutableIntState,
    currentBitmap: MutableState<Bitmap?>,
    renderer: MutableState<PdfRenderer?>,
    targetPage: Int
) {
    // Example: totalPages 10 and target 12 gives 9, and target -1 gives 0; with totalPages 0 the
    // upper bound is lifted to 0, so every target becomes 0.
    val safeIndex = targetPage.coerceIn(0, (totalPage(totalPages) - 1).coerceAtLeast(0))
    // The same index is rendered again when no bitmap exists yet, so a call with the current page
    // can fill an empty view.
    if (safeIndex != currentPage(currentPageIndex) || currentBitmap.value == null) {
        // The index is set before rendering, so the counter changes at once even if no renderer is
        // available.
        setCurrentPage(currentPageIndex, safeIndex)

        // With a null repository the position is not stored, but the page still changes.
        playbackRepo?.saveSlidePosition(
            artifactId = artifact.id,
            chapterNumber = chapter.chapterNumber,
            title = "Chapter ${chapter.chapterNumber}: ${chapter.title} (${artifact.title})",
            pageIndex = safeIndex,
            totalPages = totalPage(totalPages)
        )

        // Rendering runs on the caller's thread; without a renderer the old bitmap stays on screen
        // under the new index.
        renderer.value?.let { pdfRenderer ->
            renderPdfPage(pdfRenderer, safeIndex) { bitmap ->
                setBitmap(currentBitmap, bitmap)
            }
        }
    }
}

/**
 * These helpers read and write the holders' values; a write to a snapshot state recomposes
 * whatever read that value.
 */
internal fun currentPage(currentPageIndex: MutableIntState): Int = currentPageIndex.intValue

internal fun totalPage(totalPages: MutableIntState): Int = totalPages.intValue

internal fun setCurrentPage(currentPageIndex: MutableIntState, page: Int) {
    currentPageIndex.intValue = page
}

internal fun setTotalPages(totalPages: MutableIntState, count: Int) {
    totalPages.intValue = count
}

internal fun setRenderer(renderer: MutableState<PdfRenderer?>, pdfRenderer: PdfRenderer?) {
    // A renderer replaced by another artifact's is closed, so its file is not left open.
    val previous = renderer.value
    // The new renderer is published before the old one is closed, so the holder never points at a
    // closed renderer.
    renderer.value = pdfRenderer
    previous?.close()
}

internal fun setBitmap(currentBitmap: MutableState<Bitmap?>, bitmap: Bitmap?) {
    currentBitmap.value = bitmap
}

internal fun setLoading(isLoading: MutableState<Boolean>, loading: Boolean) {
    isLoading.value = loading
}

/**
 * Opens one page, draws it into a new bitmap at twice the page's size, closes the page and then
 * hands the bitmap to the callback.
 */
internal fun renderPdfPage(
    renderer: PdfRenderer,
    pageIndex: Int,
    onRendered: (Bitmap) -> Unit
) {
    // An index outside the page range renders nothing and never calls onRendered.
    if (pageIndex in 0 until renderer.pageCount) {
        val page = renderer.openPage(pageIndex)
        // Example: a 612 x 792 page gives a 1224 x 1584 bitmap, which in ARGB_8888 at 4 bytes per
        // pixel takes 7,755,264 bytes.
        val bitmap = Bitmap.createBitmap(
            page.width * 2,
            page.height * 2,
            Bitmap.Config.ARGB_8888
        )
        // With null clip and transform, the whole page is scaled to fill the bitmap.
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        // PdfRenderer allows only one open page at a time, so the page is closed before the
        // callback, and the next openPage can succeed.
        page.close()
        onRendered(bitmap)
    }
}

/**
 * Scales a slide bitmap to at most 1280 px wide, flattens it onto white, then lowers JPEG quality
 * and finally the size until the bytes fit maxSizeBytes, or until the fallback has run once.
 */
private fun compressSlideToJpeg(sourceBitmap: Bitmap, maxSizeBytes: Long = 256_000L): ByteArray {
    // 1. Scale down high-resolution PdfRenderer bitmaps (which are double sized) to standard slide dimensions
    val targetWidth = minOf(sourceBitmap.width, 1280)
    // Example: a 2560 x 1440 bitmap gives scale 0.5 and a 1280 x 720 target; a bitmap 1280 px wide
    // or narrower keeps scale 1.
    val scale = targetWidth.toFloat() / sourceBitmap.width.toFloat()
    val targetHeight = (sourceBitmap.height * scale).toInt()

    // When no scaling is needed, the source bitmap itself is used and nothing is copied.
    val scaledBitmap = if (sourceBitmap.width != targetWidth || sourceBitmap.height != targetHeight) {
        Bitmap.createScaledBitmap(sourceBitmap, targetWidth, targetHeight, true)
    } else {
        sourceBitmap
    }

    // 2. Flatten transparency by drawing on a solid white background
    val whiteBitmap = Bitmap.createBitmap(scaledBitmap.width, scaledBitmap.height, Bitmap.Config.ARGB_8888)
    // JPEG has no alpha, so transparent areas are painted white first instead of being left to the
    // encoder.
    val canvas = android.graphics.Canvas(whiteBitmap)
    canvas.drawColor(android.graphics.Color.WHITE)
    canvas.drawBitmap(scaledBitmap, 0f, 0f, null)

    // 3. Iteratively compress to JPEG under maximum byte constraints
    var quality = 85
    // Each attempt writes to a fresh stream, so size() measures only the latest encoding.
    var outputStream = ByteArrayOutputStream()
    whiteBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)

    // Qualities tried are 85, 70, 55, 40, 25 and then 10, since the loop keeps going while quality
    // is above 20; the last value is kept for the fallback.
    while (outputStream.size() > maxSizeBytes && quality > 20) {
        quality -= 15
        outputStream = ByteArrayOutputStream()
        whiteBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
    }

    // Fallback if still oversized: shrink to 75% and compress once more
    if (outputStream.size() > maxSizeBytes) {
        // The last resort is a single 75% shrink at the loop's last quality, whose result is
        // returned even if still over the limit.
        val downscaledBitmap = Bitmap.createBitmap(
            (scaledBitmap.width * 0.75f).toInt(),
            (scaledBitmap.height * 0.75f).toInt(),
            Bitmap.Config.ARGB_8888
        )
        // The 75% canvas is also cleared to white, so a rounded-down edge pixel does not stay
        // transparent.
        val downCanvas = android.graphics.Canvas(downscaledBitmap)
        downCanvas.drawColor(android.graphics.Color.WHITE)
        
        // The matrix draws the full flattened bitmap at 75% size, for example 1280 x 720 into 960
        // x 540.
        val matrix = android.graphics.Matrix()
        matrix.setScale(0.75f, 0.75f)
        downCanvas.drawBitmap(whiteBitmap, matrix, null)

        outputStream = ByteArrayOutputStream()
        // This single fallback encoding uses the quality the loop ended on, often 10.
        downscaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
    }

    // Returns the last encoding made, whether or not it met maxSizeBytes.
    return outputStream.toByteArray()
}

/**
 * Copies the shown slide as a JPEG content URI to the clipboard and reports the result with a
 * toast; any exception ends in a failure toast instead of being thrown.
 */
internal fun copySlideToClipboard(context: Context, bitmap: Bitmap?, chapterNumber: Int, page: Int) {
    // A null bitmap means nothing is rendered yet, so the user is told to wait and nothing is
    // written.
    if (bitmap == null) {
        Toast.makeText(context, "Slide is still loading...", Toast.LENGTH_SHORT).show()
        return
    }
    try {
        // 1. Compress slide under 256KB and un-alpha transparent regions
        val compressedBytes = compressSlideToJpeg(bitmap, maxSizeBytes = 256_000L)
        // Integer division rounds down: 200,000 bytes shows as 195 KB.
        val sizeKb = compressedBytes.size / 1024

        // 2. Write to cache directory
        val cacheDir = java.io.File(context.cacheDir, "slides")
        // mkdirs returns false when the folder already exists; the result is ignored and
        // writeBytes below throws if the folder is still missing.
        cacheDir.mkdirs()
        // The name depends only on chapter and page, so copying the same slide again overwrites
        // the earlier file.
        val file = java.io.File(cacheDir, "slide_ch${chapterNumber}_${page}.jpg")
        // The authority built next must match a FileProvider declared for the app that covers this
        // cache folder, or getUriForFile throws.
        file.writeBytes(compressedBytes)

        // 3. Securely serve via FileProvider
        val contentUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )

        // 4. Copy the URI to the primary system clipboard
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip holds a content URI, not image bytes; the content resolver supplies the type
        // information for the clip.
        val clip = ClipData.newUri(context.contentResolver, "Slide Image", contentUri)
        clipboard.setPrimaryClip(clip)

        Toast.makeText(context, "📋 Slide $page copied to clipboard ($sizeKb KB)", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // The error is printed and shown with its message; the clipboard and any file already
        // written stay as they are.
        e.printStackTrace()
        Toast.makeText(context, "Failed to copy slide: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
