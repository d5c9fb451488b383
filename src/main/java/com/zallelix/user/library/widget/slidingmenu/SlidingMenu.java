package com.zallelix.user.library.widget.slidingmenu;

/**
 * Type named by SlidingActivityBase.getSlidingMenu(); no screen of the app uses a sliding menu.
 */
public class SlidingMenu {
}
