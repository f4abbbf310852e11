/*
 * Base for Bolt-specific processors. It narrows the parent to a Parent interface that adds device
 * feature checks, the app token, the bolt type and the hardware version, and it reads the token
 * and type through that interface. getValue returns null unless a subclass overrides it.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdValue;

public abstract class StdBoltProcessor extends StdProcessor {

    public interface Parent extends StdProcessor.Parent {

        /**
         * The feature is identified by an int code; StdBoltNotifProcessor, for example, checks
         * code 35.
         */
        boolean isSupported(int feature);

        boolean isEnabledAndSupported(int feature);

        String getName();

        String getAppToken();

        int getCruxBoltType();

        int getHwVersion();

        void post(StdManager.StdRunnable<?> op);

        int getAppProfile();

        <T extends StdProcessor> T getProcessor(Class<T> clazz);
    }

    public StdBoltProcessor(Parent parent,
                            String tag) {
        super(parent, tag);
    }

    /**
     * @deprecated tokens should be referred to using getElemntAppToken not getBoltId
     */
    @Deprecated
    protected String getBoltId() {
        // Returns the same parent app token as getElemntAppToken.
        return getParent().getAppToken();
    }

    protected String getElemntAppToken() {
        return getParent().getAppToken();
    }

    protected int getCruxBoltType() {
        return getParent().getCruxBoltType();
    }

    @Override
    protected Parent getParent() {
        // The cast relies on the parent given to the constructor, which is always declared as
        // StdBoltProcessor.Parent.
        return (Parent) super.getParent();
    }

    @Override
    public StdValue getValue(CruxDefn type) {
        return null;
    }

}
