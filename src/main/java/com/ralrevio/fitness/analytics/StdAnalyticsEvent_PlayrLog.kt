/*
 * Analytics event named "Playr_" followed by the log event's name, with no properties.
 */
package com.ralrevio.fitness.analytics

import com.ralrevio.playr.model.event.PlayrLogEvent
import com.ralrevio.support.analytics.StdAnalyticsEvent

class StdAnalyticsEvent_PlayrLog(playrLogEvent: PlayrLogEvent) :
    StdAnalyticsEvent("Playr_" + playrLogEvent.name)
