/*
 * Runs the app's media playback as a Media3 library service: one ExoPlayer inside a
 * MediaLibrarySession that serves a browse tree of chapter artifacts to controllers such as the
 * phone UI and car hosts. Browse, search, item lookup and queue requests all go through the
 * session callback, which reads chapters from BookRepository and turns each artifact into a
 * playable item keyed by its artifact id. Position flows back the other way: a player listener and
 * a 4-second coroutine loop write the current item and position into PlaybackRepository, which the
 * callback later reads for Continue tiles and start positions. A custom volume-boost command
 * drives a LoudnessEnhancer on the player's audio session and persists the factor, which onCreate
 * re-applies. onCreate builds the player before the session, listener and boost, and onDestroy
 * saves the position before releasing the player.
 */
package today.betters.artofgoodlife.playback

import android.app.PendingIntent
import android.content.Intent
import android.media.audiofx.LoudnessEnhancer
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.google.common.util.concurrent.Futures
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import today.betters.artofgoodlife.GoodLifeApp
import today.betters.artofgoodlife.MainActivity
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.BookRepository
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.MediaResolver
import today.betters.artofgoodlife.data.PlaybackRepository
import today.betters.artofgoodlife.util.AppLogger

class GoodLifeMediaService : MediaLibraryService() {

    /**
     * The single player shared by the session, the position-saving code and the loudness effect;
     * it is set in onCreate, so no other member may touch it before that.
     */
    private lateinit var player: ExoPlayer
    /**
     * Returned to every controller by onGetSession and released in onDestroy after the player.
     */
    private lateinit var mediaLibrarySession: MediaLibrarySession
    private lateinit var bookRepository: BookRepository
    private lateinit var playbackRepository: PlaybackRepository

    /**
     * Created lazily by applyLoudnessGain on the first call that finds a usable audio session id,
     * then reused for every later boost change, so it stays bound to the session id seen at
     * creation.
     */
    private var loudnessEnhancer: LoudnessEnhancer? = null
    /**
     * Holds the running position-saving loop; at most one loop exists because a new start cancels
     * the old job first.
     */
    private var progressTrackingJob: Job? = null
    /**
     * Runs on the main dispatcher, so the position loop reads the player on the same thread that
     * built it, as ExoPlayer requires.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + Job())

    companion object {
        // Every browse node id is wrapped in square brackets; onGetChildren switches on these
        // exact strings.
        const val ROOT_ID = "[ROOT]"
        const val PINNED_ID = "[PINNED]"
        const val RECENT_ID = "[RECENT]"
        const val ALL_CHAPTERS_ID = "[ALL_CHAPTERS]"
        const val VIDEOS_ID = "[VIDEOS]"
        const val DEBATES_ID = "[DEBATES]"
        const val DEEP_DIVES_ID = "[DEEP_DIVES]"
        const val MEDITATIONS_ID = "[MEDITATIONS]"
        // A chapter node id is this prefix, the chapter number and a closing bracket, for example
        // "[CHAPTER_5]"; onGetChildren strips both ends to recover the number.
        const val CHAPTER_PREFIX = "[CHAPTER_"
        // Action string of the only custom session command; onConnect advertises it and
        // onCustomCommand handles it.
        const val CUSTOM_COMMAND_VOLUME_BOOST = "today.betters.artofgoodlife.VOLUME_BOOST"
        // Bundle key for the float boost factor sent with the volume-boost command.
        const val EXTRA_VOLUME_BOOST_FACTOR = "boost_factor"
    }

    override fun onCreate() {
        super.onCreate()

        // Initialize repositories from GoodLifeApp
        val app = application as GoodLifeApp
        // Both repositories come from the application object, so the service and the rest of the
        // app read and write the same bookmark, last-playback and position state.
        bookRepository = app.bookRepository
        playbackRepository = app.playbackRepository

        // Configure ExoPlayer
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            .setUsage(C.USAGE_MEDIA)
            .build()

        // Passing true with the audio attributes lets the player manage audio focus itself,
        // becoming-noisy handling pauses when audio output switches away (such as unplugged
        // headphones), and the local wake mode keeps the CPU awake while playing.
        player = ExoPlayer.Builder(this)
            .setAudioAttributes(audioAttributes, true)
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_LOCAL)
            .build()

        // PendingIntent to open activity when media notification is tapped
        val sessionActivityPendingIntent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Create the library session callback
        val sessionCallback = object : MediaLibrarySession.Callback {

            // Handles the volume boost command; any other custom action falls through to the
            // default handling.
            override fun onCustomCommand(
                session: MediaSession,
                controller: MediaSession.ControllerInfo,
                customCommand: SessionCommand,
                args: Bundle
            ): com.google.common.util.concurrent.ListenableFuture<SessionResult> {
                if (customCommand.customAction == CUSTOM_COMMAND_VOLUME_BOOST) {
                    // A missing factor defaults to 1.0, which applyLoudnessGain treats as "no
                    // boost" and uses to disable the effect.
                    val boostFactor = args.getFloat(EXTRA_VOLUME_BOOST_FACTOR, 1.0f)
                    applyLoudnessGain(boostFactor)
                    // Persisting after applying lets onCreate restore the same boost the next time
                    // the service starts.
                    playbackRepository.setVolumeBoost(boostFactor)
                    return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
                }
                return super.onCustomCommand(session, controller, customCommand, args)
            }

            // ─── Connection ──────────────────────────────────────
            override fun onConnect(
                session: MediaSession,
                controller: MediaSession.ControllerInfo
            ): MediaSession.ConnectionResult {
                // The flag only feeds the log line below; it is true when the caller's package
                // name contains either substring, and it does not change which commands are
                // granted.
                val isAutoCaller = controller.packageName.contains("gearhead") ||
                        controller.packageName.contains("auto")
                AppLogger.i("MEDIA_SVC", "onConnect: caller=${controller.packageName}, uid=${controller.uid}, isAuto=$isAutoCaller")
                // Starts from the default command sets and widens them, so every controller gets
                // the defaults plus the additions below.
                val result = super.onConnect(session, controller)
                // A controller can only send a custom command that appears in its available
                // session commands, so the boost command must be added here.
                val availableSessionCommands = result.availableSessionCommands
                    .buildUpon()
                    .add(SessionCommand(CUSTOM_COMMAND_VOLUME_BOOST, Bundle.EMPTY))
                    .build()
                
                // Adds seek back, seek forward and speed/pitch control to whatever player commands
                // the default result already allows.
                val availablePlayerCommands = result.availablePlayerCommands
                    .buildUpon()
                    .add(Player.COMMAND_SEEK_BACK)
                    .add(Player.COMMAND_SEEK_FORWARD)
                    .add(Player.COMMAND_SET_SPEED_AND_PITCH)
                    .build()
                
                // Every connection is accepted; no caller is rejected here.
                return MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                    .setAvailableSessionCommands(availableSessionCommands)
                    .setAvailablePlayerCommands(availablePlayerCommands)
                    .build()
            }

            // ─── Library Root ─────────────────────────────────────
            override fun onGetLibraryRoot(
                session: MediaLibrarySession,
                browser: MediaSession.ControllerInfo,
                params: LibraryParams?
            ): com.google.common.util.concurrent.ListenableFuture<LibraryResult<MediaItem>> {
                // Returns a fixed, browsable but not playable root item whose id is ROOT_ID; the
                // browser then asks onGetChildren for its tiles.
                AppLogger.i("MEDIA_SVC", "onGetLibraryRoot: caller=${browser.packageName}")
                return try {
                    Futures.immediateFuture(
                        LibraryResult.ofItem(
                            MediaItem.Builder()
                                .setMediaId(ROOT_ID)
                                .setMediaMetadata(
                                    MediaMetadata.Builder()
                                        .setTitle("The Art of the Good Life")
                                        .setSubtitle("Rolf Dobelli • Standalone Offline Edition")
                                        .setIsBrowsable(true)
                                        .setIsPlayable(false)
                                        .setExtras(Bundle().apply {
                                            // Size hints tell Android Auto how to render browse tiles
                                            putBoolean("android.media.browse.SEARCH_SUPPORTED", true)
                                            // A hint value of 1 asks the host to draw browsable
                                            // children as a list rather than a grid; the next line
                                            // does the same for playable children.
                                            putInt("android.media.extra.CONTENT_STYLE_BROWSABLE_HINT", 1) // list
                                            putInt("android.media.extra.CONTENT_STYLE_PLAYABLE_HINT", 1)  // list
                                        })
                                        .build()
                                )
                                .build(),
                            params
                        )
                    )
                } catch (t: Throwable) {
                    // Any failure while building the root is logged and reported as a bad-value
                    // error instead of being thrown to the session.
                    AppLogger.e("MEDIA_SVC", "Error in onGetLibraryRoot", t)
                    Futures.immediateFuture(
                        LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE)
                    )
                }
            }

            // ─── Children ─────────────────────────────────────────
            override fun onGetChildren(
                session: MediaLibrarySession,
                browser: MediaSession.ControllerInfo,
                parentId: String,
                page: Int,
                pageSize: Int,
                params: LibraryParams?
            ): com.google.common.util.concurrent.ListenableFuture<LibraryResult<com.google.common.collect.ImmutableList<MediaItem>>> {
                // Builds the full child list for the node, then slices out the requested page at
                // the end.
                AppLogger.i("MEDIA_SVC", "onGetChildren: parentId='$parentId', page=$page, pageSize=$pageSize, caller=${browser.packageName}")
                return try {
                val items = mutableListOf<MediaItem>()

                // Empty, "root" and ROOT_ID all map to the root node, so browsers that ask for
                // the root by different ids get the same tiles.
                val effectiveParentId = if (parentId.isEmpty() || parentId == "root" || parentId == ROOT_ID) ROOT_ID else parentId
                // Every branch only appends to items; an id that matches no case and no chapter
                // pattern yields an empty list.
                when (effectiveParentId) {
                    // The root holds up to seven tiles in a fixed order: an optional pinned tile,
                    // an optional continue tile, then five category tiles that are always present.
                    ROOT_ID -> {
                        // "Now Playing" / Priority track shortcuts
                        val bookmarked = playbackRepository.getBookmarkedChapter()
                        // The pinned tile appears only when a bookmark exists and the repository
                        // still has that chapter; otherwise it is silently left out.
                        if (bookmarked != null) {
                            // The tile is browsable and its id is PINNED_ID, so opening it returns
                            // the bookmarked chapter's artifacts from the PINNED_ID branch below.
                            bookRepository.getChapter(bookmarked)?.let { c ->
                            items.add(
                                MediaItem.Builder()
                                    .setMediaId(PINNED_ID)
                                    .setMediaMetadata(
                                        MediaMetadata.Builder()
                                            .setTitle("📌 Focus: #${c.chapterNumber} ${c.title}")
                                            .setSubtitle(c.bias)
                                            .setIsBrowsable(true)
                                            .setIsPlayable(false)
                                            .build()
                                    )
                                    .build()
                            )
                        }
                        }

                        // The continue tile opens RECENT_ID, whose children come from the same
                        // last-playback record.
                        val lastPlayback = playbackRepository.getLastPlayback()
                        if (lastPlayback != null) {
                            items.add(
                                MediaItem.Builder()
                                    .setMediaId(RECENT_ID)
                                    .setMediaMetadata(
                                        MediaMetadata.Builder()
                                            .setTitle("▶ Continue: ${lastPlayback.title}")
                                            .setSubtitle("Chapter ${lastPlayback.chapterNumber}")
                                            .setIsBrowsable(true)
                                            .setIsPlayable(false)
                                            .build()
                                    )
                                    .build()
                            )
                        }

                        // Get metadata to show dynamic counts!
                        val bookInfo = bookRepository.getBookData().bookInfo
                        // The chapter count comes from the book metadata rather than from counting
                        // chapters, so these titles show whatever number that metadata holds.
                        val totalChapters = bookInfo.totalChapters
                        val author = bookInfo.author

                        // Each of the five category tiles below is a browsable folder whose
                        // children are built by the matching case further down.
                        items.add(
                            MediaItem.Builder()
                                .setMediaId(ALL_CHAPTERS_ID)
                                .setMediaMetadata(
                                    MediaMetadata.Builder()
                                        .setTitle("📚 All $totalChapters Chapters")
                                        .setSubtitle("$author • Standalone Offline Edition")
                                        .setIsBrowsable(true)
                                        .setIsPlayable(false)
                                        .build()
                                )
                                .build()
                        )

                        // The subtitle reuses the total chapter count, even though the VIDEOS_ID
                        // branch lists only chapters that actually have a video.
                        items.add(
                            MediaItem.Builder()
                                .setMediaId(VIDEOS_ID)
                                .setMediaMetadata(
                                    MediaMetadata.Builder()
                                        .setTitle("🎬 Video Explainers")
                                        .setSubtitle("All $totalChapters Video Masterclasses & Summaries")
                                        .setIsBrowsable(true)
                                        .setIsPlayable(false)
                                        .build()
                                )
                                .build()
                        )

                        // The debates folder lists one item per chapter that has an audio debate.
                        items.add(
                            MediaItem.Builder()
                                .setMediaId(DEBATES_ID)
                                .setMediaMetadata(
                                    MediaMetadata.Builder()
                                        .setTitle("🎙️ Audio Debates")
                                        .setSubtitle("Conversational mental model debates")
                                        .setIsBrowsable(true)
                                        .setIsPlayable(false)
                                        .build()
                                )
                                .build()
                        )

                        // The deep dives folder lists one item per chapter that has an audio deep
                        // dive.
                        items.add(
                            MediaItem.Builder()
                                .setMediaId(DEEP_DIVES_ID)
                                .setMediaMetadata(
                                    MediaMetadata.Builder()
                                        .setTitle("🧠 Audio Deep Dives")
                                        .setSubtitle("Comprehensive mental model analysis")
                                        .setIsBrowsable(true)
                                        .setIsPlayable(false)
                                        .build()
                                )
                                .build()
                        )

                        // The meditations folder lists one item per chapter that has a guided
                        // meditation.
                        items.add(
                            MediaItem.Builder()
                                .setMediaId(MEDITATIONS_ID)
                                .setMediaMetadata(
                                    MediaMetadata.Builder()
                                        .setTitle("🧘 Guided Reflections")
                                        .setSubtitle("Contemplative Mindful Audio Meditations")
                                        .setIsBrowsable(true)
                                        .setIsPlayable(false)
                                        .build()
                                )
                                .build()
                        )
                    }

                    // Same four artifacts as a chapter node, in the same order (debate, deep dive,
                    // meditation, video), for the bookmarked chapter; no bookmark or an unknown
                    // chapter gives an empty list.
                    PINNED_ID -> {
                        val bookmarked = playbackRepository.getBookmarkedChapter()
                        if (bookmarked != null) {
                            // Each artifact field is optional, so a chapter yields zero to four
                            // playable items.
                            bookRepository.getChapter(bookmarked)?.let { c ->
                                c.audioDebate?.let { items.add(createPlayableMediaItem(c, it, "🎙️ Debate")) }
                                c.audioDeepDive?.let { items.add(createPlayableMediaItem(c, it, "🧠 Deep Dive")) }
                                c.guidedMeditation?.let { items.add(createPlayableMediaItem(c, it, "🧘 Meditation")) }
                                c.videoExplainer?.let { items.add(createPlayableMediaItem(c, it, "🎬 Video")) }
                            }
                        }
                    }

                    // Lists one browsable folder per chapter, in repository order, each with a
                    // "[CHAPTER_n]" id that the else branch resolves.
                    ALL_CHAPTERS_ID -> {
                        bookRepository.getChapters().forEach { chapter ->
                            items.add(
                                MediaItem.Builder()
                                    .setMediaId("$CHAPTER_PREFIX${chapter.chapterNumber}]")
                                    .setMediaMetadata(
                                        MediaMetadata.Builder()
                                            .setTitle("Ch ${chapter.chapterNumber}: ${chapter.title}")
                                            .setSubtitle(chapter.bias)
                                            .setIsBrowsable(true)
                                            .setIsPlayable(false)
                                            .build()
                                    )
                                    .build()
                            )
                        }
                    }

                    // The four category folders each scan every chapter and keep just one artifact
                    // kind, so chapters lacking it are skipped.
                    VIDEOS_ID -> {
                        bookRepository.getChapters().forEach { chapter ->
                            chapter.videoExplainer?.let {
                                items.add(createPlayableMediaItem(chapter, it, "🎬 Video"))
                            }
                        }
                    }

                    // Debate items carry the debate label prefix in their titles.
                    DEBATES_ID -> {
                        bookRepository.getChapters().forEach { chapter ->
                            chapter.audioDebate?.let {
                                items.add(createPlayableMediaItem(chapter, it, "🎙️ Debate"))
                            }
                        }
                    }

                    // Deep dive items carry the deep dive label prefix in their titles.
                    DEEP_DIVES_ID -> {
                        bookRepository.getChapters().forEach { chapter ->
                            chapter.audioDeepDive?.let {
                                items.add(createPlayableMediaItem(chapter, it, "🧠 Deep Dive"))
                            }
                        }
                    }

                    // Meditation items carry the meditation label prefix in their titles.
                    MEDITATIONS_ID -> {
                        bookRepository.getChapters().forEach { chapter ->
                            chapter.guidedMeditation?.let {
                                items.add(createPlayableMediaItem(chapter, it, "🧘 Meditation"))
                            }
                        }
                    }

                    // Yields at most one item, the last played artifact, and only if its stored
                    // artifact id is still found in the book data.
                    RECENT_ID -> {
                        playbackRepository.getLastPlayback()?.let { recent ->
                            bookRepository.findArtifact(recent.artifactId)?.let { (chapter, artifact) ->
                                items.add(createPlayableMediaItem(chapter, artifact, "▶ Resume"))
                            }
                        }
                    }

                    else -> {
                        // Look for deep navigation paths like [CHAPTER_5]
                        if (effectiveParentId.startsWith(CHAPTER_PREFIX)) {
                            // For "[CHAPTER_5]" this strips the prefix to "5]", then the bracket
                            // to "5", giving 5; a non-numeric part such as "[CHAPTER_x]" gives
                            // null and an empty list.
                            val chapNum = effectiveParentId.removePrefix(CHAPTER_PREFIX).removeSuffix("]").toIntOrNull()
                            // A valid number for a chapter the repository does not have also
                            // leaves the list empty.
                            if (chapNum != null) {
                                // Lists the chapter's artifacts in the order debate, deep dive,
                                // meditation, video.
                                bookRepository.getChapter(chapNum)?.let { chapter ->
                                    chapter.audioDebate?.let { items.add(createPlayableMediaItem(chapter, it, "🎙️ Debate")) }
                                    chapter.audioDeepDive?.let { items.add(createPlayableMediaItem(chapter, it, "🧠 Deep Dive")) }
                                    chapter.guidedMeditation?.let { items.add(createPlayableMediaItem(chapter, it, "🧘 Meditation")) }
                                    chapter.videoExplainer?.let { items.add(createPlayableMediaItem(chapter, it, "🎬 Video")) }
                                }
                            }
                        }
                    }
                }

                // The logged count is the size before paging, not the number sent back.
                AppLogger.i("MEDIA_SVC", "onGetChildren: returned ${items.size} items for '$effectiveParentId'")
                // Pages are zero-based slices: with 25 items, page 1 and pageSize 10 drops 10 and
                // takes 10, returning items 10 to 19; a page past the end returns an empty list.
                Futures.immediateFuture(
                    LibraryResult.ofItemList(
                        com.google.common.collect.ImmutableList.copyOf(items.drop(page * pageSize).take(pageSize)),
                        params
                    )
                )
                } catch (t: Throwable) {
                    // On failure the browser gets an empty list rather than an error, so it shows
                    // an empty folder.
                    AppLogger.e("MEDIA_SVC", "Error in onGetChildren for parentId='$parentId'", t)
                    Futures.immediateFuture(
                        LibraryResult.ofItemList(
                            com.google.common.collect.ImmutableList.of(),
                            params
                        )
                    )
                }
            }

            // ─── Single item lookups ──────────────────────────
            override fun onGetItem(
                session: MediaLibrarySession,
                browser: MediaSession.ControllerInfo,
                mediaId: String
            ): com.google.common.util.concurrent.ListenableFuture<LibraryResult<MediaItem>> {
                // Only artifact ids resolve here; folder ids such as ROOT_ID or "[CHAPTER_5]" are
                // not artifacts in the book data, so they end in the bad-value error.
                AppLogger.i("MEDIA_SVC", "onGetItem: mediaId='$mediaId', caller=${browser.packageName}")
                // The empty label prefix gives the long title form "Chapter n: title (artifact
                // title)".
                return try {
                    bookRepository.findArtifact(mediaId)?.let { (chapter, artifact) ->
                        Futures.immediateFuture(
                            LibraryResult.ofItem(createPlayableMediaItem(chapter, artifact, ""), null)
                        )
                    } ?: Futures.immediateFuture(
                        LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE)
                    )
                } catch (t: Throwable) {
                    // Lookup failures are logged and reported with the same bad-value code as an
                    // unknown id.
                    AppLogger.e("MEDIA_SVC", "Error in onGetItem for mediaId='$mediaId'", t)
                    Futures.immediateFuture(
                        LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE)
                    )
                }
            }

            // ─── Search ───────────────────────────────────────────
            override fun onSearch(
                session: MediaLibrarySession,
                browser: MediaSession.ControllerInfo,
                query: String,
                params: LibraryParams?
            ): com.google.common.util.concurrent.ListenableFuture<LibraryResult<Void>> {
                // The reported count is the number of items that onGetSearchResult returns.
                val itemCount = onGetSearchResult(session, browser, query, 0, Int.MAX_VALUE, params).get().value!!.size
                // Tells only the browser that searched how many results exist; it then fetches
                // them page by page through onGetSearchResult.
                session.notifySearchResultChanged(browser, query, itemCount, params)
                // The search itself has no payload; results travel through the notification and
                // later page requests.
                return Futures.immediateFuture(LibraryResult.ofVoid())
            }

            override fun onGetSearchResult(
                session: MediaLibrarySession,
                browser: MediaSession.ControllerInfo,
                query: String,
                page: Int,
                pageSize: Int,
                params: LibraryParams?
            ): com.google.common.util.concurrent.ListenableFuture<LibraryResult<com.google.common.collect.ImmutableList<MediaItem>>> {
                // The search runs again on every page request; the result is sliced to the page.
                val results = bookRepository.searchChapters(query)
                // Each matching chapter expands into its artifacts in the fixed order debate, deep
                // dive, meditation, video, so one chapter can add up to four items.
                val items = mutableListOf<MediaItem>()

                // A chapter that matches but has no artifacts adds nothing and is not shown.
                results.forEach { chapter ->
                    chapter.audioDebate?.let { items.add(createPlayableMediaItem(chapter, it, "🎙️ Debate")) }
                    chapter.audioDeepDive?.let { items.add(createPlayableMediaItem(chapter, it, "🧠 Deep Dive")) }
                    chapter.guidedMeditation?.let { items.add(createPlayableMediaItem(chapter, it, "🧘 Meditation")) }
                    chapter.videoExplainer?.let { items.add(createPlayableMediaItem(chapter, it, "🎬 Video")) }
                }

                // Paging works like onGetChildren: page 2 with pageSize 5 skips 10 items and
                // returns up to the next 5.
                return Futures.immediateFuture(
                    LibraryResult.ofItemList(
                        com.google.common.collect.ImmutableList.copyOf(items.drop(page * pageSize).take(pageSize)),
                        params
                    )
                )
            }

            // ─── Queue support ────────────────────────────────────
            override fun onAddMediaItems(
                mediaSession: MediaSession,
                controller: MediaSession.ControllerInfo,
                mediaItems: MutableList<MediaItem>
            ): com.google.common.util.concurrent.ListenableFuture<MutableList<MediaItem>> {
                // Resolve minimal stubs into full playable items from our repository
                val resolved = mediaItems.map { requested ->
                    bookRepository.findArtifact(requested.mediaId)?.let { (chapter, artifact) ->
                        createPlayableMediaItem(chapter, artifact, "")
                    } ?: requested
                }.toMutableList()

                // Ids that are not found pass through as the caller sent them, so the returned
                // list keeps the caller's length and order.
                return Futures.immediateFuture(resolved)
            }

            override fun onSetMediaItems(
                mediaSession: MediaSession,
                controller: MediaSession.ControllerInfo,
                mediaItems: MutableList<MediaItem>,
                startIndex: Int,
                startPositionMs: Long
            ): com.google.common.util.concurrent.ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
                // Restore the saved position of the first item when the caller gives no start (a
                // car playing an item by its id); a given start, such as the phone's, is kept.
                return Futures.transform(onAddMediaItems(mediaSession, controller, mediaItems), { resolved ->
                    if (startIndex == C.INDEX_UNSET && resolved.isNotEmpty()) {
                        // With no start given, playback begins at the first item and at the
                        // position the repository stored for its artifact id.
                        MediaSession.MediaItemsWithStartPosition(resolved, 0, playbackRepository.getPosition(resolved[0].mediaId))
                    } else {
                        // A start chosen by the caller is passed through unchanged, index and
                        // position alike.
                        MediaSession.MediaItemsWithStartPosition(resolved, startIndex, startPositionMs)
                    }
                }, com.google.common.util.concurrent.MoreExecutors.directExecutor())
            }

            // ─── Playback resumption ──────────────────────────────
            override fun onPlaybackResumption(
                mediaSession: MediaSession,
                controller: MediaSession.ControllerInfo
            ): com.google.common.util.concurrent.ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
                // Resumes the last played artifact at its saved position when a controller asks to
                // resume with no queue.
                val lastPlayback = playbackRepository.getLastPlayback()
                if (lastPlayback != null) {
                    // If the stored artifact id no longer matches any artifact, control falls
                    // through to the default resumption handling below.
                    bookRepository.findArtifact(lastPlayback.artifactId)?.let { (chapter, artifact) ->
                        val resolved = listOf(createPlayableMediaItem(chapter, artifact, ""))
                        return Futures.immediateFuture(
                            MediaSession.MediaItemsWithStartPosition(resolved, 0, lastPlayback.positionMs)
                        )
                    }
                }
                // Reached when there is no last-playback record or its artifact is gone.
                return super.onPlaybackResumption(mediaSession, controller)
            }
        }

        // Build the library-aware MediaSession
        mediaLibrarySession = MediaLibrarySession.Builder(this, player, sessionCallback)
            .setSessionActivity(sessionActivityPendingIntent)
            .build()

        // Setup listener to track periodic progress
        setupPlayerListener()

        // Apply the persisted volume boost factor
        applyLoudnessGain(playbackRepository.getVolumeBoost())
    }

    /**
     * Saving is tied to play state: a loop runs while playing, and every pause, stop or end saves
     * once more so the final position is not lost between ticks.
     */
    private fun setupPlayerListener() {
        player.addListener(object : Player.Listener {
            // Fires on each change between playing and not playing, including pauses caused by
            // focus loss or becoming noisy.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    startPeriodicProgressTracking()
                } else {
                    stopPeriodicProgressTracking()
                    // Saved after the loop is cancelled, so this is the last write for the paused
                    // position.
                    persistCurrentPosition()
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Idle and ended also save once, covering stops and the end of an item.
                if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                    persistCurrentPosition()
                }
            }
        })
    }

    /**
     * Called from onCreate with the stored factor and from the boost command; failures are printed
     * and ignored, so a boost request never throws into the session.
     */
    private fun applyLoudnessGain(factor: Float) {
        try {
            // When the id is unset or zero there is no session to attach to, and the call does
            // nothing at all, not even disabling an existing effect.
            val audioId = player.audioSessionId
            if (audioId != C.AUDIO_SESSION_ID_UNSET && audioId != 0) {
                if (loudnessEnhancer == null) {
                    loudnessEnhancer = LoudnessEnhancer(audioId)
                }

                // Factors at or below 1.0 turn the effect off rather than lowering volume.
                if (factor > 1.0f) {
                    // Map the boost factor to a target gain in millibels, capped at 3000 mB
                    val targetGain = ((factor - 1.0f) * 2000).toInt().coerceIn(0, 3000)
                    // The safe call on the field covers the case where construction above threw
                    // before assignment.
                    loudnessEnhancer?.setTargetGain(targetGain)
                    loudnessEnhancer?.setEnabled(true)
                } else {
                    loudnessEnhancer?.setEnabled(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancelling any old job first means repeated play events never leave two loops saving at
     * once.
     */
    private fun startPeriodicProgressTracking() {
        progressTrackingJob?.cancel()
        progressTrackingJob = serviceScope.launch {
            // The loop waits before its first save, so the first write comes 4 seconds after
            // playback starts; cancel stops it at the next delay.
            while (isActive) {
                delay(4_000) // record every 4 seconds to persist the exact playback state
                persistCurrentPosition()
            }
        }
    }

    /**
     * Clearing the field after cancelling marks that no loop is running.
     */
    private fun stopPeriodicProgressTracking() {
        progressTrackingJob?.cancel()
        progressTrackingJob = null
    }

    /**
     * Does nothing when the player has no current item; otherwise writes one record keyed by the
     * item's media id, which for items built here is the artifact id that findArtifact and
     * getPosition look up.
     */
    private fun persistCurrentPosition() {
        val currentItem = player.currentMediaItem ?: return
        val id = currentItem.mediaId
        // Position and duration are read from the player on the main thread, where every caller of
        // this method runs.
        val pos = player.currentPosition
        // An unknown duration is reported by the player as a negative constant, so clamping stores
        // 0 instead.
        val duration = player.duration.coerceAtLeast(0L)

        // The title is the display label built in createPlayableMediaItem, prefix included, so
        // that full label is what the Continue tile later shows.
        val title = currentItem.mediaMetadata.title?.toString() ?: "Audio Track"
        // The extras keys match those written by createPlayableMediaItem; items without those
        // extras are saved as chapter 1 and type AUDIO.
        val chapNum = currentItem.mediaMetadata.extras?.getInt("chapter_number", 1) ?: 1
        val type = currentItem.mediaMetadata.extras?.getString("media_type") ?: "AUDIO"

        playbackRepository.savePosition(
            artifactId = id,
            chapterNumber = chapNum,
            title = title,
            mediaType = type,
            positionMs = pos,
            durationMs = duration
        )
    }

    /**
     * Every controller, phone or car, gets the same single session.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession {
        return mediaLibrarySession
    }

    override fun onDestroy() {
        // Stops the loop and saves once before anything is released, because saving needs the
        // player's current item and position.
        stopPeriodicProgressTracking()
        persistCurrentPosition()
        try {
            // The effect is released before the player whose audio session it is attached to, and
            // a failure here is printed so the player and session are still released.
            loudnessEnhancer?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        player.release()
        // The session wraps the player and is released after it; the base service teardown runs
        // last.
        mediaLibrarySession.release()
        super.onDestroy()
    }

    /**
     * Creates a playable MediaItem for an artifact of a chapter.
     *
     * - MediaType distinguishes video from audio
     * - Extras carry chapter number, artifact id, concept and media type
     * - Subtitle shows the chapter's concept, or book title and author when it is empty
     */
    private fun createPlayableMediaItem(
        chapter: Chapter,
        artifact: Artifact,
        labelPrefix: String
    ): MediaItem {
        // These extras are read back by persistCurrentPosition, which is why chapter_number and
        // media_type must keep these key names.
        val extras = Bundle().apply {
            putInt("chapter_number", chapter.chapterNumber)
            putString("artifact_id", artifact.id)
            putString("concept", chapter.bias)
            putString("media_type", artifact.type)
        }

        // Book data is fetched for every item built, so listing many artifacts reads it once per
        // item.
        val bookData = bookRepository.getBookData()
        val bookTitle = bookData.bookInfo.title
        val bookAuthor = bookData.bookInfo.author

        // A non-empty prefix gives "🎙️ Debate: Ch 5 - title"; an empty prefix gives "Chapter 5:
        // title (artifact title)", the form used for lookups, queue items and resumption.
        val displayLabel = if (labelPrefix.isNotEmpty()) {
            "$labelPrefix: Ch ${chapter.chapterNumber} - ${chapter.title}"
        } else {
            "Chapter ${chapter.chapterNumber}: ${chapter.title} (${artifact.title})"
        }

        // The playable URI comes from MediaResolver using the chapter number, the artifact and the
        // book id.
        val resolvedUri = MediaResolver.resolveUri(this, chapter.chapterNumber, artifact, bookData.bookInfo.bookId)
        // Every item shows the app's launcher icon as artwork, addressed through an
        // android.resource URI under this package.
        val artworkUri = Uri.parse("android.resource://$packageName/mipmap/ic_launcher")

        // Classify media type for Android Auto
        val mediaType = if (artifact.type == "VIDEO") {
            // Only the exact type string "VIDEO" is classed as video; every other type, including
            // unknown ones, is treated as an audiobook chapter.
            MediaMetadata.MEDIA_TYPE_VIDEO
        } else {
            MediaMetadata.MEDIA_TYPE_AUDIO_BOOK_CHAPTER
        }

        // Track number is the chapter number, and artist and album come from the book info, so all
        // items of the book group under one album.
        val metadata = MediaMetadata.Builder()
            .setTitle(displayLabel)
            .setSubtitle(chapter.bias.ifEmpty { "$bookTitle • $bookAuthor" })
            .setArtist(bookAuthor)
            .setAlbumTitle(bookTitle)
            .setTrackNumber(chapter.chapterNumber)
            .setIsBrowsable(false)
            .setIsPlayable(true)
            .setArtworkUri(artworkUri)
            .setMediaType(mediaType)
            .setExtras(extras)
            .build()

        // The media id is the artifact id, the key that onAddMediaItems, onGetItem, position
        // saving and onSetMediaItems all use to find this item again.
        return MediaItem.Builder()
            .setMediaId(artifact.id)
            .setUri(resolvedUri)
            .setMediaMetadata(metadata)
            .build()
    }
}
