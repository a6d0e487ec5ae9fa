package today.betters.artofgoodlife.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

private val DarkColorScheme = darkColorScheme(
    primary = EmeraldPrimary,
    onPrimary = Slate900,
    secondary = BlueAccent,
    onSecondary = White,
    background = Slate900,
    onBackground = Slate100,
    surface = Slate800,
    onSurface = Slate100,
    surfaceVariant = Slate700,
    onSurfaceVariant = Slate400
)

@Composable
fun ArtOfGoodLifeTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // The dark scheme is always used; the darkTheme parameter has no effect on colours.
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content
    )
}

// Some screens import the palette under lower-case names; they are the same values.
val emeraldPrimary = EmeraldPrimary
val amberWarning = AmberWarning
val slate100 = Slate100
val slate400 = Slate400
val slate700 = Slate700
val slate800 = Slate800
val slate900 = Slate900
