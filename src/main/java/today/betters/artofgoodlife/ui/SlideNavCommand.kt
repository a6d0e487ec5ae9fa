/*
 * Commands produced by SlideKeyboardNavigator, where NONE marks an unmapped key.
 */
package today.betters.artofgoodlife.ui

enum class SlideNavCommand {
    PREVIOUS, NEXT, CLOSE, NONE
}
