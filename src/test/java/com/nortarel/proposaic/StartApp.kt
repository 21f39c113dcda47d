/*
 * Starts the app once against the replacement server and prints that server's address, the texts
 * on the first screen and where the screenshot was saved.
 */
package com.nortarel.proposaic

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Test
import testsupport.AppTest

/**
 * The README's start command (`mvn -q test -Dtest=StartApp`): the replacement server and the app opened as a
 * user opens it; prints the texts of the first screen and writes a screenshot.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        // The property is already set, because constructing AppTest touches TestServer.server,
        // which starts the server.
        println("Replacement server at ${System.getProperty("proposaic.baseUrl")}")
        launch()
        compose.mainClock.advanceTimeBy(2_000)
        compose.waitForIdle()
        // The unmerged tree is read so that texts merged into one node are still listed one by
        // one.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("First screen:")
        texts.forEach { println("  $it") }
        println("Screenshot: ${screenshot("start").absolutePath}")
    }
}
