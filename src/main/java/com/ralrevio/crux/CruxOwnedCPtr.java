package com.ralrevio.crux;

/**
 * Used to label Crux C pointers that are explicitly owned.
 */
public @interface CruxOwnedCPtr { }
