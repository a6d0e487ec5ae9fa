/*
 * Application subclass that builds the app's shared data objects once, in onCreate, and exposes
 * them as read-only properties and through a static instance. Other code reaches them via
 * GoodLifeApp.instance.
 */
package today.betters.artofgoodlife

import android.app.Application
import android.content.Context
import today.betters.artofgoodlife.data.BookRepository
import today.betters.artofgoodlife.data.MediaSyncManager
import today.betters.artofgoodlife.data.PlaybackRepository
import today.betters.artofgoodlife.data.ProgressSyncManager
import today.betters.artofgoodlife.util.AppLogger

class GoodLifeApp : Application() {
    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: GoodLifeApp
            private set
    }

    lateinit var bookRepository: BookRepository
        private set
    lateinit var mediaSyncManager: MediaSyncManager
        private set
    lateinit var playbackRepository: PlaybackRepository
        private set
    lateinit var progressSyncManager: ProgressSyncManager
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppLogger.init(this)
        playbackRepository = PlaybackRepository(this)
        bookRepository = BookRepository(this)
        // Both repositories must exist before this and the next line, which receive them as
        // constructor arguments.
        mediaSyncManager = MediaSyncManager(this, bookRepository)
        progressSyncManager = ProgressSyncManager(this, bookRepository, playbackRepository)
    }
}
