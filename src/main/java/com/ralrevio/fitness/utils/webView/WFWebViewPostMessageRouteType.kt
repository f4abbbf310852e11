/*
 * Maps route type strings from posted payloads to constants. The wire string does not always
 * follow the constant name: ADD_SENSOR matches "sensors" and SET_UP_SPECS matches "setupSpecs".
 * fromString needs an exact, case-sensitive match and returns null otherwise.
 */
package com.ralrevio.fitness.utils.webView

enum class WFWebViewPostMessageRouteType(val type: String) {
    ACTIVITY("activity"),
    ADD_SENSOR("sensors"),
    ATTRIBUTIONS("attributions"),
    HISTORY("history"),
    HOME("home"),
    LOBBY_WIZARD_CLOSED("lobbyWizardClosed"),
    ONBOARDING_COMPLETED("onboardingCompleted"),
    OUT_OF_BOX_COMPLETED("outOfBoxCompleted"),
    PLAYER("player"),
    SET_UP_SPECS("setupSpecs"),
    SETTINGS("settings"),
    SYSTM("WahooSYSTM");

    companion object {
        fun fromString(value: String): WFWebViewPostMessageRouteType? {
            entries.forEach {
                if (value == it.type) { return it }
            }
            return null
        }
    }

}
