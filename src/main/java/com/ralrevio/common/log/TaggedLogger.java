package com.ralrevio.common.log;

import androidx.annotation.NonNull;

/** {@link Logger2} under the name some callers use, with severe as an extra error level. */
public class TaggedLogger extends Logger2 {

    public TaggedLogger(@NonNull String tag) {
        super(tag);
    }

    public void severe(Object... args) {
        error(args);
    }
}
