package com.ralrevio.support.filter.simplifylib;

/**
 * The points a simplification works on, addressed by index from 0 to size() - 1.
 */
interface DataSource {

    int size();
}
