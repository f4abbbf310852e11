// Mapbox common (com.mapbox.common.logger), not served by any registry: a plain stand-in for the
// type that the first commit's own LoggerObserver names.
package com.mapbox.common.logger;

public final class LogEntry {
}
