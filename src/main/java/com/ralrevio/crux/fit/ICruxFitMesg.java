package com.ralrevio.crux.fit;

/**
 * A FIT message handed on by type: the session builders keep any message under this type and
 * tell them apart by class.
 */
public interface ICruxFitMesg {
}
