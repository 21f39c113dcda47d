/*
 * Checks that the manifest's Application class is the one running and that a first launch, with
 * nothing stored, shows the first onboarding slide.
 */
package com.nortarel.proposaic

import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import testsupport.AppTest

class StartTest : AppTest() {
    @Test
    fun freshInstallOpensOnTheFirstOnboardingSlide() {
        assertTrue(RuntimeEnvironment.getApplication() is ProposaicApplication)
        launch()
        text("Cover letters written in one minute")
        text("Next")
        screenshot("onboarding-first-slide")
    }
}
