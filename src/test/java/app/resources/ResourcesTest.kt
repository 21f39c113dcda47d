@file:OptIn(ExperimentalResourceApi::class)

package app.resources

import org.robolectric.annotation.Config
import android.app.Application
import android.graphics.BitmapFactory
import java.io.File
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.Resource
import org.jetbrains.compose.resources.getDrawableResourceBytes
import org.jetbrains.compose.resources.getFontResourceBytes
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import proposaic.composeapp.generated.resources.Res

/** Every accessor reads its file back from the apk's assets, where components-resources looks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResourcesTest {
    private val env get() = getSystemResourceEnvironment()

    /** Robolectric creates manifest providers only on first use; the library's one hands it the context. */
    @Before
    fun provideContext() {
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.nortarel.proposaic.resources.AndroidContextProvider")!!.close()
    }

    /** The accessors of one file, read off its compiled getters, by resource id ("drawable:ic_add"). */
    private fun <T : Resource> accessors(fileClass: String, group: Any): Map<String, T> {
        val id = Resource::class.java.getMethod("getId\$library_release")
        return Class.forName("app.resources.$fileClass").methods
            .filter { it.parameterTypes.singleOrNull() == group.javaClass }
            .map { @Suppress("UNCHECKED_CAST") (it.invoke(null, group) as T) }
            .associateBy { id.invoke(it) as String }
    }

    private fun shipped(id: String, ext: String) =
        File("src/main/composeResources/${id.replace(':', '/')}.$ext").readBytes()

    @Test
    fun everyImageReadsBackAsItsPng() = runBlocking {
        val images = accessors<org.jetbrains.compose.resources.DrawableResource>("DrawableResKt", Res.drawable)
        assertEquals(59, images.size)
        images.forEach { (id, image) ->
            val bytes = getDrawableResourceBytes(env, image)
            assertArrayEquals(id, shipped(id, "png"), bytes)
            assertNotNull(id, BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        }
        assertEquals("drawable:email_verification", images.entries.single { it.value == Res.drawable.emailVerification }.key)
        assertEquals("drawable:ic_settings_theme", images.entries.single { it.value == Res.drawable.settingsThemeIcon }.key)
    }

    @Test
    fun everyFontReadsBackAsItsFile() = runBlocking {
        val fonts = accessors<org.jetbrains.compose.resources.FontResource>("PoppinsFontsKt", Res.font)
        assertEquals(9, fonts.size)
        fonts.forEach { (id, font) -> assertArrayEquals(id, shipped(id, "ttf"), getFontResourceBytes(env, font)) }
    }

    @Test
    fun slideTextsReadBackWhole() = runBlocking {
        assertEquals(
            listOf(
                "Cover letters written in one minute",
                "Paste a job description and get a cover letter that fits the role.",
                "Keep your professional profiles in one place for reuse",
                "Add your experience, education and skills once, and every new letter is built on them.",
                "Refine every draft until it sounds just like you",
                "Tell the app what to change and get a revised draft.",
            ),
            listOf(
                Res.string.onboarding_slide1_title, Res.string.onboarding_slide1_description,
                Res.string.onboarding_slide2_title, Res.string.onboarding_slide2_description,
                Res.string.onboarding_slide3_title, Res.string.onboarding_slide3_description,
            ).map { getString(env, it) },
        )
    }
}
