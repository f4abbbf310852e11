/*
 * Lists the export formats and maps each to its file extension, with or without a leading dot,
 * e.g. GPX gives "gpx" or ".gpx".
 */
package com.ralrevio.support.export;

import com.ralrevio.common.log.Log;

public enum StdExportType {
	TCX_STRAVA,
	CSV,
	GPX,
	PWX,
	;
	
	public String getExtension(boolean withDot) {
		final String dot = withDot ? "." : "";
		
		switch (this) {
		case CSV:        return dot + "csv";
		case GPX:        return dot + "gpx";
		case PWX:        return dot + "pwx";
		case TCX_STRAVA: return dot + "tcx";
		}
			
		Log.assert_(this);
		return ".junk";
	}
}
