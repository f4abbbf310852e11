/*
 * Wraps a ConfirmConnection capability, exposing its state through getState() and answering every
 * getValue with a not-sourced value, so it contributes no workout data.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

public class StdConfirmConnectionProcessor extends StdProcessor {

	private final ConfirmConnection mCap;

	public StdConfirmConnectionProcessor(Parent parent, ConfirmConnection cap) {
		super(parent, "StdConfirmConnectionProcessor");
		mCap = cap;
	}

	public ConfirmConnection.State getState() {
		return mCap.getState();
	}

	@Override
	public StdValue getValue(CruxDefn cruxDefn) {
		return StdValue.NotSourced(cruxDefn);
	}
}
