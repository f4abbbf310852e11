/*
 * Defines the Logout analytics event, which carries only its name and sets no properties.
 */
package com.ralrevio.fitness.analytics

import com.ralrevio.support.analytics.StdAnalyticsEvent

class StdAnalyticsEvent_Logout : StdAnalyticsEvent("Logout")
