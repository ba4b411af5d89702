package com.veldatix.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start (README), not part of the test run: Robolectric is the host. It launches
 * MainActivity against the backend replacement, lets it load, and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun start() {
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasText("Server ", substring = true)).fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodes(hasText("Memuat produk…")).fetchSemanticsNodes().isEmpty()
        }
        println("==== VeldaTix: what the screen shows ====")
        print(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }

    private fun print(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.children.forEach { print(it) }
    }
}
