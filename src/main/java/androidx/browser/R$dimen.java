/*
 * Holds two integer resource identifiers for browser actions context-menu dimensions.
 */
package androidx.browser;

public final class R$dimen {
    public static int browser_actions_context_menu_max_width = 2131166028;
    public static int browser_actions_context_menu_min_padding = 2131166029;

    private R$dimen() {
    }
}
