package com.ralrevio.cruxjni;

/**
 * Represents the base interface of an object that has a long 'pointer' to the C++ instance in the Java layer.
 */
public interface CruxJniObject {
    /**
     * Ownership stays with the wrapper; Crux wrappers return 0 here after an owned instance is
     * destroyed.
     */
    public long getBorrowedInstance();
}
