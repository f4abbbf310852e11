package com.ralrevio.crux;

/**
 * Used to label Crux C pointers that are merely borrowed.
 */
public @interface CruxBorrowedCPtr { }
