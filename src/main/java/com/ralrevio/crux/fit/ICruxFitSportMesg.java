package com.ralrevio.crux.fit;

/** A FIT sport message: the raw sport and sub-sport codes. */
public interface ICruxFitSportMesg {

    int getSportCode();

    int getSubSportCode();
}
