/*
 * An abstract base that only passes parent and tag to StdProcessor.
 */
package com.ralrevio.support.stdprocessors;

public abstract class StdLocationProcessor extends StdProcessor {

    public StdLocationProcessor(Parent parent, String tag) {
        super(parent, tag);
    }
}
