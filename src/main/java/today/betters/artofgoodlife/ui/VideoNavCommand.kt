/*
 * Commands produced by VideoKeyboardNavigator, where NONE marks an unmapped key.
 */
package today.betters.artofgoodlife.ui

enum class VideoNavCommand {
    SEEK_BACK, SEEK_FORWARD, TOGGLE_PLAY_PAUSE, CLOSE, NONE
}
