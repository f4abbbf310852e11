/*
 * Groups the integer codes used with the AMS processor into nested holder classes, one per kind.
 * The kinds are remote commands, errors, player, queue and track attribute ids, entity ids,
 * playback states, shuffle modes and repeat modes. Each holder pairs its constants with a
 * source-retention marker annotation.
 */
package com.ralrevio.cruxjni.crux.codecs.ams;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Constant values used with crux_ams_handle.
 */
public class CruxAmsTypes {

    /**
     * Command ids run without gaps from 0x00 to 0x0d, so COUNT (0x0e, or 14) equals the number of
     * commands, and a valid id satisfies 0 <= id < COUNT.
     */
    public static class CruxAmsRemoteCommandId {
        public static final int PLAY                 = 0x00;
        public static final int PAUSE                = 0x01;
        public static final int TOGGLE_PLAY_PAUSE    = 0x02;
        public static final int NEXT_TRACK           = 0x03;
        public static final int PREVIOUS_TRACK       = 0x04;
        public static final int VOLUME_UP            = 0x05;
        public static final int VOLUME_DOWN          = 0x06;
        public static final int ADVANCE_REPEAT_MODE  = 0x07;
        public static final int ADVANCE_SHUFFLE_MODE = 0x08;
        public static final int SKIP_FORWARD         = 0x09;
        public static final int SKIP_BACKWARD        = 0x0a;
        public static final int LIKE_TRACK           = 0x0b;
        public static final int DISLIKE_TRACK        = 0x0c;
        public static final int BOOKMARK_TRACK       = 0x0d;
        public static final int COUNT                = 0x0e;

        /**
         * SOURCE retention means the annotation is dropped at compile time and cannot be seen by
         * reflection at run time. It has no members and serves as a marker in source.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxAmsRemoteCommandIdEnum {}
    }

    public static class CruxAmsError {

        /**
         * Error codes start at 0xa0, outside the 0x00 to 0x0e range of the command ids, so an
         * error value cannot be mistaken for a command id.
         */
        public static final int INVALID_STATE   = 0xa0;
        public static final int INVALID_COMMAND = 0xa1;
        public static final int ABSENT_ATTR     = 0xa2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxAmsErrorEnum {}
    }

    /**
     * Attribute ids restart at 0 in each of the player, queue and track groups, so an attribute id
     * is only meaningful together with the entity id it belongs to.
     */
    public static class CruxAmsPlayerAttrId {
        public static final int NAME          = 0x00;
        public static final int PLAYBACK_INFO = 0x01;
        public static final int VOLUME        = 0x02;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxAmsPlayerAttrIdEnum {}
    }

    public static class CruxAmsQueueAttrId {
        public static final int INDEX       = 0x00;
        public static final int COUNT       = 0x01;
        public static final int SHUFFLE_MODE = 0x02;
        public static final int REPEAT_MODE  = 0x03;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxAmsQueueAttrIdEnum {}
    }

    public static class CruxAmsTrackAttrId {
        public static final int ARTIST   = 0x00;
        public static final int ALBUM    = 0x01;
        public static final int TITLE    = 0x02;
        public static final int DURATION = 0x03;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxAmsTrackAttrIdEnum {}
    }

    public static class CruxAmsEntityId {
        public static final int PLAYER = 0x00;
        public static final int QUEUE = 0x01;
        public static final int TRACK = 0x02;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxAmsEntityIdEnum {}
    }

    public static class CruxAmsPlaybackState {
        public static final int PAUSED            = 0x00;
        public static final int PLAYING           = 0x01;
        public static final int REWINDING         = 0x02;
        public static final int FAST_FORWARDING   = 0x03;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxAmsPlaybackStateEnum {}
    }

    /**
     * Shuffle and repeat modes use identical values 0 to 2, so a bare int does not say which kind
     * of mode it is.
     */
    public static class CruxAmsShuffleMode {
        public static final int OFF = 0x00;
        public static final int ONE = 0x01;
        public static final int ALL = 0x02;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxAmsShuffleModeEnum {}
    }

    public static class CruxAmsRepeatMode {
        public static final int OFF = 0x00;
        public static final int ONE = 0x01;
        public static final int ALL = 0x02;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxAmsRepeatModeEnum {}
    }
}
