package com.veldatix.app

import android.content.SharedPreferences
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

/**
 * Holds every piece of app state the page body needs, so the body can be rebuilt inside
 * AnimatedContent without new parameters.
 */
internal class PageContent(
    private val page: MutableState<Page>,
    private val savedIds: SnapshotStateList<String>,
    private val repo: MujaRepository,
    private val prefs: SharedPreferences,
    private val customer: CustomerDraft,
    private val isAuthenticated: Boolean,
    private val products: MutableState<List<Product>>,
    private val liveInfo: MutableState<String>,
    private val showSearch: MutableState<Boolean>,
    private val productsLoading: MutableState<Boolean>,
    private val productsRefreshing: MutableState<Boolean>,
    private val toast: MutableState<String>,
    private val refreshSignal: MutableState<Int>,
    private val currentUser: MutableState<MujaUser?>,
    private val adminWa: MutableState<String>,
    private val showAuth: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val email: MutableState<String>,
    private val wa: MutableState<String>,
    private val photo: MutableState<String>,
    private val light: MutableState<Boolean>,
    private val language: MutableState<String>,
    private val pendingPageAfterAuth: MutableState<Page>
) {
    // Fills the padded area and animates between pages when the current page changes.
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        val modifier = Modifier.fillMaxSize().padding(paddingValues)
        Box(modifier) {
            // Reading page.value during composition subscribes to it, so a page change recomposes
            // and starts the transition.
            val currentPage = page.value
            // Enter runs 220 ms and exit runs 120 ms, so the old page is gone well before the new
            // one settles. For a 1200 px width, the new page starts 100 px to the right (1200/12)
            // and the old one slides 66 px left (-1200/18, rounded toward zero).
            AnimatedContent(
                targetState = currentPage,
                transitionSpec = {
                    (fadeIn(tween(220)) + slideInHorizontally(tween(220)) { it / 12 }) togetherWith
                        (fadeOut(tween(120)) + slideOutHorizontally(tween(120)) { -it / 18 })
                },
                label = "page_content"
            ) {
                PageContentBody(savedIds, repo, prefs, customer, isAuthenticated, products, liveInfo, showSearch, productsLoading, productsRefreshing, toast, page, refreshSignal, currentUser, adminWa, showAuth, name, email, wa, photo, light, language, pendingPageAfterAuth)
            }
        }
    }
}
