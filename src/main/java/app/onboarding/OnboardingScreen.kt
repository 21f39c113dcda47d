/*
 * Shows a three-slide onboarding flow using two horizontal pagers that both read PAGES: an upper
 * pager for illustrations and a lower pager for each slide's title and description.
 * SynchronizePagers watches each pager's current page and scrolls the other one to match, so a
 * swipe on either pager moves both. The page indicator and the Back/Next buttons read the text
 * pager's current page. The buttons scroll the text pager first and then the illustration pager.
 * On the last slide the forward button becomes "Get started", which only calls onFinish.
 */
package app.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.illustrationSlide1
import app.resources.illustrationSlide2
import app.resources.illustrationSlide3
import app.resources.onboarding_slide1_description
import app.resources.onboarding_slide1_title
import app.resources.onboarding_slide2_description
import app.resources.onboarding_slide2_title
import app.resources.onboarding_slide3_description
import app.resources.onboarding_slide3_title
import app.ui.theme.bottomSheetBackground
import app.ui.theme.horizontalGradientBackground
import app.ui.theme.mainBackground
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import proposaic.composeapp.generated.resources.Res

@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    // Both pagers take their count from PAGES.size, so every page index is valid in PAGES and the
    // two pagers' indices line up one to one.
    val pagerState = rememberPagerState(pageCount = { PAGES.size })
    val textPagerState = rememberPagerState(pageCount = { PAGES.size })
    // The scope is tied to this composition, so button-started scroll animations are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()

    /** synchronize the pager */
    SynchronizePagers(pagerState, textPagerState)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .mainBackground()
    ) {
        // The weights 474 and 389 split the height in proportion, so the illustration area gets
        // about 474/863 ≈ 55% and the bottom sheet about 45%.
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            /** Pager for illustrations */
            Box(
                modifier = Modifier
                    .weight(474f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // Each image is laid out at a fixed 375×474 dp. Padding comes after the size, so
                // the drawable is fitted inside roughly 365×464 dp with its aspect ratio kept.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxSize(),
                ) { page ->
                    Image(
                        painter = painterResource(PAGES[page].illustration),
                        contentDescription = null,
                        modifier = Modifier
                            .width(375.dp)
                            .height(474.dp)
                            .padding(5.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }

            Column(
                modifier = Modifier
                    .weight(389f)
                    .fillMaxWidth()
                    .bottomSheetBackground()
                    .navigationBarsPadding()
            ) {
                // The four 0.05 spacers and the pager's weight of 1 share the height left after
                // the unweighted indicator and button rows are measured. The pager gets 1/1.2 ≈
                // 83% of that leftover height.
                Spacer(modifier = Modifier.weight(0.05f))

                /** Pager for text - slide content */
                HorizontalPager(
                    state = textPagerState,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                ) { page ->
                    Box(
                        contentAlignment = Alignment.TopCenter
                    ) {
                        // SpaceAround spreads any spare height evenly around the title, the gap
                        // and the description. The 56 dp bottom padding keeps the text clear of
                        // the indicator below.
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(start = 32.dp,
                                        end = 32.dp,
                                        bottom = 56.dp,
                                        top = 8.dp
                                ),
                            verticalArrangement = Arrangement.SpaceAround
                        ) {
                            Text(
                                text = stringResource(PAGES[page].title),
                                style = MaterialTheme.typography.headlineMedium,
                                color = MaterialTheme.colorScheme.onSurface,
                                textAlign = TextAlign.Start
                            )
                            // This gap is a fixed 16 dp minimum. SpaceAround can add more space on
                            // top of it.
                            Spacer(modifier = Modifier.height(16.dp))

                            Text(
                                text = stringResource(PAGES[page].description),
                                style = MaterialTheme.typography.bodyLarge,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Start
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.05f))

                /** Progress indicator at the bottom */
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // One pill is drawn per slide. The selected pill is 40 dp wide and the others
                    // 20 dp, so with three slides the row is 40+20+20 plus 6×4 dp of padding, 104
                    // dp in all.
                    PAGES.forEachIndexed { index, _ ->
                        val isSelected = index == textPagerState.currentPage
                        // A 100 dp corner radius on a 10 dp tall box rounds the ends fully. The
                        // background is chained after clip, so it is drawn inside the pill shape.
                        val indicatorModifier = Modifier
                            .padding(horizontal = 4.dp)
                            .height(10.dp)
                            .width((if (isSelected) 40 else 20).dp)
                            .clip(RoundedCornerShape(100.dp))
                        Box(
                            modifier = if (isSelected) {
                                indicatorModifier.horizontalGradientBackground()
                            } else {
                                indicatorModifier.background(MaterialTheme.colorScheme.primary)
                            },
                        )
                    }
                }

                Spacer(modifier = Modifier.weight(0.05f))

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Back is only clickable from the second slide on, so the target page computed
                    // below is never negative.
                    if (textPagerState.currentPage > 0) {
                        TextButton(
                            onClick = {
                                scope.launch {
                                    // The target is read from the text pager at click time.
                                    // animateScrollToPage suspends until it finishes, so the
                                    // illustration pager only starts after the text pager has
                                    // arrived.
                                    val targetPage = textPagerState.currentPage - 1
                                    textPagerState.animateScrollToPage(targetPage)
                                    pagerState.animateScrollToPage(targetPage)
                                }
                            },
                        ) {
                            Text(
                                text = "Back",
                                fontSize = 22.sp
                            )
                        }
                    } else {
                        // Placeholder that keeps the next button on the right side
                        Text(
                            text = "Back",
                            color = Color.White,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }

                    // With three slides lastIndex is 2, so the finish button appears only on the
                    // third slide.
                    if (textPagerState.currentPage == PAGES.lastIndex) {
                        TextButton(
                            onClick = onFinish,
                        ) {
                            Text(
                                text = "Get started",
                                fontSize = 22.sp
                            )
                        }
                    } else {
                        // This branch only runs while currentPage is below lastIndex, so
                        // currentPage + 1 never goes past the last slide.
                        TextButton(
                            onClick = {
                                scope.launch {
                                    val targetPage = textPagerState.currentPage + 1
                                    textPagerState.animateScrollToPage(targetPage)
                                    // Same order as Back: the text pager animates fully before the
                                    // illustration pager is asked to follow.
                                    pagerState.animateScrollToPage(targetPage)
                                }
                            },
                        ) {
                            Text(
                                text = "Next",
                                fontSize = 22.sp
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.05f))
            }
        }
    }
}

/** Synchronize the pager */
@Composable
fun SynchronizePagers(
    pagerState: PagerState,
    textPagerState: PagerState
) {
    // Animations are launched in their own coroutines rather than awaited inside collect. This way
    // the collector keeps receiving page changes while a scroll is still running.
    val scope = rememberCoroutineScope()

    // Keyed on the state object, so the collector restarts only if a different PagerState is
    // passed in.
    LaunchedEffect(textPagerState) {
        // snapshotFlow emits only when currentPage actually changes. The inequality check stops
        // the two collectors from bouncing scrolls back and forth. Example: swiping the
        // illustrations to page 1 makes this pair's twin collector see text on 0 and scroll it.
        // When text reaches 1, this collector sees the illustrations already on 1 and does
        // nothing.
        snapshotFlow {
            textPagerState.currentPage
        }
            .collect { page ->
                if (pagerState.currentPage != page) {
                    scope.launch {
                        pagerState.animateScrollToPage(page)
                    }
                }
            }
    }

    // Mirror of the effect above, with the illustration pager leading and the text pager
    // following.
    LaunchedEffect(pagerState) {
        snapshotFlow {
            pagerState.currentPage
        }
            .collect { page ->
                if (textPagerState.currentPage != page) {
                    scope.launch {
                        textPagerState.animateScrollToPage(page)
                    }
                }
            }
    }
}

/**
 * List order sets slide order, and its size drives both pagers, the indicator count and the
 * last-page check. Title and description are passed by position, and the illustration is passed by
 * name.
 */
val PAGES = listOf(
    OnboardingSlide(
        Res.string.onboarding_slide1_title,
        Res.string.onboarding_slide1_description,
        illustration = Res.drawable.illustrationSlide1
    ),
    OnboardingSlide(
        Res.string.onboarding_slide2_title,
        Res.string.onboarding_slide2_description,
        illustration = Res.drawable.illustrationSlide2
    ),
    OnboardingSlide(
        Res.string.onboarding_slide3_title,
        Res.string.onboarding_slide3_description,
        illustration = Res.drawable.illustrationSlide3
    )
)
