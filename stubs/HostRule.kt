/*
 * The device's part for running the app here, under Robolectric (the Android host): the stand-in
 * servers run (StandInServer), and GoodLifeMediaService is created and bound as Android binds it.
 * Robolectric does not start a service on bindService(); without a registered binder it hands
 * media3's MediaController a null one. Order this rule before the activity's.
 */
package today.betters.artofgoodlife.stubs

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import java.util.UUID
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers
import today.betters.artofgoodlife.playback.GoodLifeMediaService

class HostRule : ExternalResource() {
    lateinit var service: ServiceController<GoodLifeMediaService>

    /** This run's progress-sync code: each run has its own progress on the stand-in server. */
    val syncCode = "run-${UUID.randomUUID()}"

    override fun before() {
        StandInServer.start()
        // Each run is a new process on a device; here FileProvider's static cache would keep the
        // previous run's cache folder.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.getSharedPreferences("good_life_playback", Context.MODE_PRIVATE).edit()
            .putString("sync_passcode", syncCode).commit()
        service = Robolectric.buildService(GoodLifeMediaService::class.java).create()
        val binder = service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, GoodLifeMediaService::class.java), binder)
    }

    override fun after() {
        service.destroy()
    }
}
