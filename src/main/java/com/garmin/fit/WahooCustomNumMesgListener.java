/*
 * Callback that receives each custom numeric message typed only as ICruxFitWahooCustomNumMesg.
 */
package com.garmin.fit;

import com.ralrevio.crux.fit.ICruxFitWahooCustomNumMesg;

public abstract interface WahooCustomNumMesgListener {
	void onMesg(ICruxFitWahooCustomNumMesg mesg);
}
