/*
 * Wraps content in MaterialTheme using one fixed dark color scheme built from the Slate,
 * EmeraldPrimary and BlueAccent colors.
 */
package today.betters.artofgoodlife.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Content on the background and surface uses Slate100, and content on surfaceVariant uses the
 * dimmer Slate400.
 */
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
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content
    )
}
