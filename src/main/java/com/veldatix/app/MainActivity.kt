/*
 * Holds the system splash screen for roughly 320 ms, then shows the Compose App.
 * installSplashScreen runs before super.onCreate, and a lifecycle coroutine releases the splash.
 */
package com.veldatix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.regionmod.mujahiid.Upd8Chck
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Written by the coroutine and polled by the splash condition, so volatile keeps it visible.
     */
    @Volatile
    private var splashFinished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        val splash = installSplashScreen()
        splash.setKeepOnScreenCondition { !splashFinished }
        super.onCreate(savedInstanceState)
        Upd8Chck.chk(this)
        lifecycleScope.launch {
            delay(320)
            splashFinished = true
        }
        setContent {
            App()
        }
    }
}
