package com.example

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.example.data.AppDatabase
import com.example.ui.MainViewModel
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app as the launcher does; each start is a new activity with a new MainViewModel. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun forgetPreviousTest() {
        // One sandbox serves all tests: these singletons would keep the previous test's app.
        val database = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (database.get(null) as AppDatabase?)?.close()
        database.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    fun launchIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    fun start(): MainViewModel =
        Robolectric.buildActivity(MainActivity::class.java, launchIntent()).setup().get().viewModel

    /** Runs the main looper until [done] holds, while Room works on its own threads. */
    fun waitFor(done: () -> Boolean) {
        val deadline = System.nanoTime() + 10_000_000_000
        while (!done()) {
            if (System.nanoTime() > deadline) fail("timed out")
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Logs in and returns the error message, or null when the login succeeded. */
    fun MainViewModel.loginError(email: String, password: String): String? {
        var result: String? = "no answer"
        login(email, password, { result = null }, { result = it })
        return result
    }
}
