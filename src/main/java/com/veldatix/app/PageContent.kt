/*
 * Routes the app's current page to the screen that draws it, and wires each screen's callbacks to
 * shared state. PageContent reads the page state and hands it to AnimatedContent. For every page
 * being shown, it builds a PageContentBody from the same state objects and calls it with the
 * animation scope and that page. PageContentBody picks one screen by page type, passes it the
 * current state values, and builds its callbacks inside keyed remembered groups so they survive
 * recomposition. Callbacks here navigate by writing a new Page into the page state, and they write
 * theme and language changes to SharedPreferences as well as to state.
 */
package com.veldatix.app

import android.content.SharedPreferences
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.cache
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

/**
 * Holds references to the state holders rather than their values, so each body built from them
 * reads the current value at composition time, and a later write to a read state recomposes the
 * reader.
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
    private val pendingPageAfterAuth: MutableState<Page?>
) {
    // Fills the padded area and animates between pages when the current page changes.
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The insets from the enclosing layout are applied once here, so every page body, incoming
        // or outgoing, is laid out inside the same padded area.
        val modifier = Modifier.fillMaxSize().padding(paddingValues)
        Box(modifier) {
            // Reading page.value subscribes this composition to the page state, so assigning a new
            // Page from any callback below starts a new transition; whether two Page values count
            // as the same target follows their equals().
            val currentPage = page.value
            // Incoming content fades in over 220 ms while sliding in from one twelfth of its width
            // to the right; outgoing content fades out over 120 ms while sliding one eighteenth of
            // its width to the left. On a 1080 px wide area the new page starts 90 px to the right
            // and the old one ends 60 px to the left.
            AnimatedContent(
                targetState = currentPage,
                transitionSpec = {
                    (fadeIn(tween(220)) + slideInHorizontally(tween(220)) { it / 12 }) togetherWith
                        (fadeOut(tween(120)) + slideOutHorizontally(tween(120)) { -it / 18 })
                },
                label = "page_content"
            ) {
                // The lambda gets the page for its own content slot, not page.value, so during a
                // transition the outgoing body keeps drawing its old page while the incoming body
                // draws the new one. A fresh PageContentBody is built on each run and called with
                // 0 for $changed, which the Detail branch's onToggleSave check reads.
                PageContentBody(savedIds, repo, prefs, customer, isAuthenticated, products, liveInfo, showSearch, productsLoading, productsRefreshing, toast, page, refreshSignal, currentUser, adminWa, showAuth, name, email, wa, photo, light, language, pendingPageAfterAuth)(this, it, currentComposer, 0)
            }
        }
    }
}

/**
 * One page's body, shaped as a function of the animation scope, the target page, the composer and
 * change flags so it can be called directly from AnimatedContent's content slot. Its fields mirror
 * PageContent's state objects under *State names. isAuthenticated is a plain Boolean fixed when
 * the object is built, so the Account branch switches only when a body is built with a different
 * value.
 */
internal class PageContentBody(
    private val savedIds: SnapshotStateList<String>,
    private val repo: MujaRepository,
    private val prefs: SharedPreferences,
    private val customer: CustomerDraft,
    private val isAuthenticated: Boolean,
    private val productsState: MutableState<List<Product>>,
    private val liveInfoState: MutableState<String>,
    private val showSearchState: MutableState<Boolean>,
    private val productsLoadingState: MutableState<Boolean>,
    private val productsRefreshingState: MutableState<Boolean>,
    private val toastState: MutableState<String>,
    private val pageState: MutableState<Page>,
    private val refreshSignalState: MutableState<Int>,
    private val currentUserState: MutableState<MujaUser?>,
    private val adminWaState: MutableState<String>,
    private val showAuthState: MutableState<Boolean>,
    private val nameState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val waState: MutableState<String>,
    private val photoState: MutableState<String>,
    private val lightState: MutableState<Boolean>,
    private val languageState: MutableState<String>,
    private val pendingPageAfterAuthState: MutableState<Page?>
) : Function4<AnimatedContentScope, Page, Composer, Int, Unit> {
    /**
     * Runs one branch of the when. Each branch wraps its screen in a replace group with its own
     * key, so moving to another page discards the previous screen's remembered values instead of
     * reusing their slots. The scope argument is not read.
     */
    override fun invoke(
        scope: AnimatedContentScope,
        targetPage: Page,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // Attaches source details to the current group for tooling; it does not change what is
        // drawn.
        sourceInformation(`$composer`, "C:MainActivity.kt#ld2mwq")
        // The trace start here and the trace end at the bottom are both guarded by
        // isTraceInProgress, so no trace section is opened when nothing is recording.
        if (isTraceInProgress()) {
            traceEventStart(
                942778341,
                `$changed`,
                -1,
                "com.veldatix.app.VeldaTixApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:477)"
            )
        }
        when {
            // Home and AllProducts get the same refresh, open and save callbacks; Home also
            // receives the live info text and the search shortcut flag.
            targetPage == Page.Home -> {
                // Every startReplaceGroup must be paired with an endReplaceGroup in the same
                // branch, or the composer's group structure becomes unbalanced.
                `$composer`.startReplaceGroup(1678226863)
                sourceInformation(`$composer`, "485@20079L21,486@20142L113,487@20295L13,478@19715L619")
                // Each .value read here subscribes this body to that state, so a refresh that
                // writes productsState or the loading flags recomposes the screen with the new
                // values.
                HomeScreen(
                    products = productsState.value,
                    liveInfo = liveInfoState.value,
                    showSearchShortcut = showSearchState.value,
                    productsLoading = productsLoadingState.value,
                    productsRefreshing = productsRefreshingState.value,
                    savedProductIds = savedIds,
                    onRefreshProducts = `$composer`.rememberInGroup(1678237913, { changedInstance(repo) }) {
                        // Rebuilt only when the repo instance changes. The state objects it
                        // captures are the ones present when the callback was first made.
                        RefreshHomeProductsFunction(
                            repo,
                            productsRefreshingState,
                            productsState,
                            productsLoadingState,
                            liveInfoState,
                            toastState
                        )
                    },
                    onOpen = `$composer`.rememberInGroup(1678240021) {
                        { product: Product ->
                            pageState.value =
                                if (product.productType ==
                                    "collection"
                                ) {
                                    // Only a productType equal to exactly "collection", with case
                                    // taken into account, opens a collection page, and the product
                                    // itself serves as the group; any other value opens Detail.
                                    Page.Collection(product)
                                } else {
                                    Page.Detail(
                                        product
                                    )
                                }
                        }
                    },
                    onToggleSave = `$composer`.rememberInGroup(1678244817, { changedInstance(prefs) }) {
                        // Rebuilt only when the prefs instance changes; the wrapper forwards each
                        // tapped product to toggleSaved together with the list, prefs and toast
                        // state.
                        ToggleSavedFunction(
                            savedIds,
                            prefs,
                            toastState
                        )
                    },
                    `$composer`,
                    12779520
                )
                `$composer`.endReplaceGroup()
            }

            // Same routing as Home but under its own group keys, so callbacks remembered for Home
            // are not shared with this screen.
            targetPage == Page.AllProducts -> {
                `$composer`.startReplaceGroup(1678248020)
                sourceInformation(`$composer`, "494@20652L21,495@20715L113,496@20868L13,489@20379L528")
                AllProductsScreen(
                    products = productsState.value,
                    productsLoading = productsLoadingState.value,
                    productsRefreshing = productsRefreshingState.value,
                    savedProductIds = savedIds,
                    onRefreshProducts = `$composer`.rememberInGroup(1678256249, { changedInstance(repo) }) {
                        RefreshHomeProductsFunction(
                            repo,
                            productsRefreshingState,
                            productsState,
                            productsLoadingState,
                            liveInfoState,
                            toastState
                        )
                    },
                    onOpen = `$composer`.rememberInGroup(1678258357) {
                        { product: Product ->
                            pageState.value =
                                if (product.productType ==
                                    "collection"
                                ) {
                                    Page.Collection(product)
                                } else {
                                    Page.Detail(
                                        product
                                    )
                                }
                        }
                    },
                    onToggleSave = `$composer`.rememberInGroup(1678263153, { changedInstance(prefs) }) {
                        ToggleSavedFunction(
                            savedIds,
                            prefs,
                            toastState
                        )
                    },
                    `$composer`,
                    199680
                )
                `$composer`.endReplaceGroup()
            }

            // targetPage.group is the product that was opened as a collection from Home,
            // AllProducts or Saved.
            targetPage is Page.Collection -> {
                `$composer`.startReplaceGroup(1678266362)
                sourceInformation(
                    `$composer`,
                    "502@21144L20,503@21206L26,504@21272L13,506@21384L14,498@20954L470"
                )
                // A product opened from inside a collection always goes to Detail, with no
                // collection check, and onBack returns to Home rather than to the page before.
                // refreshSignal is passed as a plain value, so an increment recomposes the screen
                // with the new number.
                CollectionScreen(
                    repo = repo,
                    group = targetPage.group,
                    savedProductIds = savedIds,
                    onBack = `$composer`.rememberInGroup(1678271992) { { pageState.value = Page.Home } },
                    onOpen = `$composer`.rememberInGroup(1678273982) {
                        { product: Product -> pageState.value = Page.Detail(product) }
                    },
                    onToggleSave = `$composer`.rememberInGroup(1678276081, { changedInstance(prefs) }) {
                        ToggleSavedFunction(
                            savedIds,
                            prefs,
                            toastState
                        )
                    },
                    refreshSignal = refreshSignalState.value,
                    onToast = `$composer`.rememberInGroup(1678279666) {
                        { message: String -> toastState.value = message }
                    },
                    `$composer`,
                    12610944
                )
                `$composer`.endReplaceGroup()
            }

            // Detail is the only branch whose callbacks depend on the page value itself.
            targetPage is Page.Detail -> {
                `$composer`.startReplaceGroup(1678283364)
                sourceInformation(
                    `$composer`,
                    "515@21821L20,516@21883L19,517@21942L26,518@22017L426,525@22483L14,508@21467L1056"
                )
                val product = targetPage.product
                // The user is read on each composition, so a login that sets currentUserState
                // recomposes the detail screen with the signed-in user.
                val currentUser = currentUserState.value
                // Reading savedIds during composition ties isSaved to the list, so a toggle
                // recomposes this branch with the new flag. The lookup is linear in the number of
                // saved ids.
                val isSaved = savedIds.contains(targetPage.product.id)
                val adminWa = adminWaState.value
                // onOpenStatus routes a paid product by its redirectPage. A value containing
                // "whatsapp" in any letter case, such as "WhatsApp", goes to StatusWhatsApp, and
                // every other value goes to StatusAktif. Both pages carry this object's customer
                // draft and the access token. That callback is rebuilt when customer compares
                // unequal to the remembered one. onBack always goes to Home.
                DetailScreen(
                    product = product,
                    customer = customer,
                    currentUser = currentUser,
                    isSaved = isSaved,
                    adminWhatsAppNumber = adminWa,
                    repo = repo,
                    onBack = `$composer`.rememberInGroup(1678293656) { { pageState.value = Page.Home } },
                    onLogin = `$composer`.rememberInGroup(1678295639) { { showAuthState.value = true } },
                    // Recreated when prefs or the shown page argument changed
                    onToggleSave = `$composer`.rememberInGroup(1678297534, {
                        // A non-short-circuit or joins the prefs check, so it runs on every pass.
                        // The page side then reads bits of $changed. With 0, as PageContent
                        // passes, (0 and 0x70) xor 0x30 is 48, above 32, so
                        // changedInstance(targetPage) decides. With 0x20 the last test alone
                        // recreates the callback. With 0x10 neither test looks at the page.
                        changedInstance(prefs) or
                            (((`$changed` and 0x70) xor 0x30) > 32 && changedInstance(targetPage) ||
                                (`$changed` and 0x30) == 32)
                    }) {
                        {
                            // Unlike the shared wrappers, this callback takes no argument and
                            // toggles the product captured from targetPage, which is why its
                            // validity check also covers the page.
                            toggleSaved(
                                savedIds,
                                prefs,
                                toastState,
                                targetPage.product
                            )
                        }
                    },
                    onOpenStatus = `$composer`.rememberInGroup(1678300334, { changed(customer) }) {
                        { paidProduct: Product, accessToken: String ->
                            pageState.value = if (paidProduct.redirectPage.contains("whatsapp", ignoreCase = true)) Page.StatusWhatsApp(paidProduct, customer, accessToken) else Page.StatusAktif(paidProduct, customer, accessToken)
                        }
                    },
                    onToast = `$composer`.rememberInGroup(1678314834) {
                        { message: String -> toastState.value = message }
                    },
                    `$composer`,
                    14155776,
                    6
                )
                `$composer`.endReplaceGroup()
            }

            // Points needs the current user and a login callback that only raises the auth flag;
            // refreshSignal is passed by value, so each new number recomposes the screen.
            targetPage == Page.Points -> {
                `$composer`.startReplaceGroup(1678317730)
                sourceInformation(`$composer`, "531@22755L19,533@22873L14,527@22563L350")
                PointsScreen(
                    repo = repo,
                    customer = customer,
                    currentUser = currentUserState.value,
                    onLogin = `$composer`.rememberInGroup(1678323543) { { showAuthState.value = true } },
                    refreshSignal = refreshSignalState.value,
                    onToast = `$composer`.rememberInGroup(1678327314) {
                        { message: String -> toastState.value = message }
                    },
                    `$composer`,
                    199680
                )
                `$composer`.endReplaceGroup()
            }

            // Arguments are positional: repo, the current refresh signal and a toast callback
            // built once for this group.
            targetPage == Page.TopBuyer -> {
                `$composer`.startReplaceGroup(1678330008)
                sourceInformation(`$composer`, "535@23024L14,535@22955L84")
                TopBuyerScreen(
                    repo,
                    refreshSignalState.value,
                    `$composer`.rememberInGroup(1678332146) {
                        { message: String -> toastState.value = message }
                    },
                    `$composer`,
                    0x180
                )
                `$composer`.endReplaceGroup()
            }

            // The admin WhatsApp number is read from state on each composition, so an update
            // reaches the chat screen without rebuilding its toast callback.
            targetPage == Page.Ai -> {
                `$composer`.startReplaceGroup(1678333834)
                sourceInformation(`$composer`, "536@23130L14,536@23075L70")
                AiChatScreen(
                    repo,
                    adminWaState.value,
                    `$composer`.rememberInGroup(1678335538) {
                        { message: String -> toastState.value = message }
                    },
                    `$composer`,
                    0x180
                )
                `$composer`.endReplaceGroup()
            }

            // The outer group holds one of two nested groups with different keys, so the signed-in
            // screen and the login-required screen never share remembered state.
            targetPage == Page.Account -> {
                `$composer`.startReplaceGroup(1678339016)
                sourceInformation(`$composer`, "")
                // isAuthenticated is not a state read, so this choice does not change by
                // recomposition alone.
                if (isAuthenticated) {
                    `$composer`.startReplaceGroup(488910223)
                    sourceInformation(
                        `$composer`,
                        "548@23760L22,549@23832L170,553@24055L180,557@24280L19,558@24347L41,559@24432L14,538@23237L1239"
                    )
                    // The theme, language, logout and profile callbacks capture prefs and are
                    // rebuilt only when the prefs instance changes; onOpenPoints jumps straight to
                    // Page.Points. On a profile save, persistUser receives photoState before the
                    // name, email and wa states, then the new values in name, email, wa, photo
                    // order.
                    AccountScreen(
                        nameState.value,
                        emailState.value,
                        waState.value,
                        photoState.value,
                        currentUserState.value,
                        repo,
                        lightState.value,
                        languageState.value,
                        "2.2 Edition",
                        onOpenPoints = `$composer`.rememberInGroup(1678355706) { { pageState.value = Page.Points } },
                        onThemeToggle = `$composer`.rememberInGroup(1678358158, { changedInstance(prefs) }) {
                            { toggleLightAndSave(prefs, lightState) }
                        },
                        onLanguageChange = `$composer`.rememberInGroup(1678365304, { changedInstance(prefs) }) {
                            { lang: String -> saveLanguage(prefs, languageState, lang) }
                        },
                        onLogout = `$composer`.rememberInGroup(1678372343, { changedInstance(prefs) }) {
                            {
                                // Logout hands logoutAccount the profile, user, toast and page
                                // states; this callback does nothing else.
                                logoutAccount(
                                    prefs,
                                    nameState,
                                    emailState,
                                    waState,
                                    photoState,
                                    currentUserState,
                                    toastState,
                                    pageState
                                )
                            }
                        },
                        onProfileSaved = `$composer`.rememberInGroup(1678374509, { changedInstance(prefs) }) {
                            { newName: String, newEmail: String, newWa: String, newPhoto: String ->
                                persistUser(
                                    prefs,
                                    photoState,
                                    nameState,
                                    emailState,
                                    waState,
                                    newName,
                                    newEmail,
                                    newWa,
                                    newPhoto
                                )
                            }
                        },
                        onToast = `$composer`.rememberInGroup(1678377202) {
                            { message: String -> toastState.value = message }
                        },
                        `$composer`,
                        0x36000000,
                        0x00006000
                    )
                    `$composer`.endReplaceGroup()
                } else {
                    `$composer`.startReplaceGroup(490172388)
                    sourceInformation(`$composer`, "563@24608L159,567@24810L20,562@24538L322")
                    AccountLoginRequiredScreen(
                        onLogin = `$composer`.rememberInGroup(1678382979) {
                            {
                                // Records Account as the page to return to, then raises the auth
                                // flag; the onOpenHome path leaves the pending page untouched.
                                pendingPageAfterAuthState.value =
                                    Page.Account
                                showAuthState.value = true
                            }
                        },
                        onOpenHome = `$composer`.rememberInGroup(1678389304) { { pageState.value = Page.Home } },
                        `$composer`,
                        0x36
                    )
                    `$composer`.endReplaceGroup()
                }
                `$composer`.endReplaceGroup()
            }

            // The saved list is drawn from the loaded products. A saved id with no matching
            // product in productsState is not shown, the list is empty while nothing is loaded,
            // and the order follows productsState rather than save order.
            targetPage == Page.Saved -> {
                `$composer`.startReplaceGroup(1678393263)
                sourceInformation(`$composer`, "572@25057L87,573@25185L13,570@24925L299")
                SavedScreen(
                    savedProducts = productsState.value.filter {
                        // The membership test is linear in savedIds for each product, so n
                        // products and m saved ids cost up to n×m comparisons on every
                        // composition.
                        it.id in savedIds
                    },
                    onOpen = `$composer`.rememberInGroup(1678397275) {
                        { product: Product ->
                            pageState.value =
                                if (product.productType == "collection") {
                                    Page.Collection(
                                        product
                                    )
                                } else {
                                    Page.Detail(
                                        product
                                    )
                                }
                        }
                    },
                    onToggleSave = `$composer`.rememberInGroup(1678401297, { changedInstance(prefs) }) {
                        ToggleSavedFunction(
                            savedIds,
                            prefs,
                            toastState
                        )
                    },
                    `$composer`,
                    0x30
                )
                `$composer`.endReplaceGroup()
            }

            // Only the page's kind is passed; this screen gets no callbacks and no state.
            targetPage is Page.Info -> {
                `$composer`.startReplaceGroup(1678403869)
                sourceInformation(`$composer`, "575@25265L25")
                InfoScreen(targetPage.kind, `$composer`, 0)
                `$composer`.endReplaceGroup()
            }

            // Product, customer and token come from the page value that onOpenStatus built, not
            // from this object's customer field.
            targetPage is Page.StatusAktif -> {
                `$composer`.startReplaceGroup(1678406538)
                sourceInformation(`$composer`, "581@25596L20,582@25656L14,576@25338L358")
                StatusAktifScreen(
                    product = targetPage.product,
                    customer = targetPage.customer,
                    accessToken = targetPage.accessToken,
                    repo = repo,
                    onBack = `$composer`.rememberInGroup(1678414456) { { pageState.value = Page.Home } },
                    onToast = `$composer`.rememberInGroup(1678416370) {
                        { message: String -> toastState.value = message }
                    },
                    `$composer`,
                    0x36000
                )
                `$composer`.endReplaceGroup()
            }

            // Same sources as StatusAktif, plus the admin WhatsApp number, which is read from
            // state on each composition.
            targetPage is Page.StatusWhatsApp -> {
                `$composer`.startReplaceGroup(1678419676)
                sourceInformation(`$composer`, "590@26055L20,591@26115L14,584@25747L408")
                StatusWhatsAppScreen(
                    product = targetPage.product,
                    customer = targetPage.customer,
                    accessToken = targetPage.accessToken,
                    adminWhatsAppNumber = adminWaState.value,
                    repo = repo,
                    onBack = `$composer`.rememberInGroup(1678429144) { { pageState.value = Page.Home } },
                    onToast = `$composer`.rememberInGroup(1678431058) {
                        { message: String -> toastState.value = message }
                    },
                    `$composer`,
                    1769472
                )
                `$composer`.endReplaceGroup()
            }

            else -> {
                // Any Page value that no branch above matches lands here. An empty group keeps the
                // group structure balanced before NoWhenBranchMatchedException is thrown.
                `$composer`.startReplaceGroup(1678231222)
                `$composer`.endReplaceGroup()
                throw NoWhenBranchMatchedException()
            }
        }
        // Closes the trace section opened at the start, under the same guard.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    // Remembers a value inside its own replace group; recomputed when invalid() reports a change
    private inline fun <T> Composer.rememberInGroup(
        key: Int,
        invalid: Composer.() -> Boolean = { false },
        block: () -> T
    ): T {
        // Wrapping the cache in a group with a fixed key pins its slot to this call site, so
        // callbacks in different branches or positions never read each other's cached value.
        startReplaceGroup(key)
        sourceInformation(this, "CC(remember):MainActivity.kt#9igjgp")
        // invalid() runs before cache is called, so its change checks update their slots on every
        // pass. cache returns the stored value unless that result is true or nothing is stored
        // yet; with the default check, the block runs only on the group's first composition.
        val value = cache(invalid(), block)
        endReplaceGroup()
        return value
    }

    /**
     * Flips the theme flag in state first, then persists the new value under "light". apply()
     * updates the in-memory prefs at once and writes to disk in the background, so a failed write
     * is not reported here.
     */
    private fun toggleLightAndSave(prefs: SharedPreferences, lightState: MutableState<Boolean>) {
        lightState.value = !lightState.value
        prefs.edit().putBoolean("light", lightState.value).apply()
    }

    /**
     * Stores the language in state and under "language" without checking it, so any string the
     * account screen passes is kept as is.
     */
    private fun saveLanguage(prefs: SharedPreferences, languageState: MutableState<String>, lang: String) {
        languageState.value = lang
        prefs.edit().putString("language", lang).apply()
    }
}
