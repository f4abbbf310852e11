package com.ralrevio.crux.fit;

/** A FIT file id message; it carries nothing that the app reads. */
public interface ICruxFitFileIdMesg {
}
