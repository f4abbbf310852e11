package com.ralrevio.connector.capabilities.fitequip;

import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.util.gymconn.GymConnUserData;

import java.util.Collection;
import java.util.List;

/**
 * Sends the user's data and workout items to the connected fitness equipment, and reads the
 * issues it found in uploaded items. Each send method returns 0 when the request started, else an
 * error code; the outcome arrives through the {@link Listener}. Result codes: 0 success, 1 failed,
 * 3 cancelled, 5 rejected, 6 timeout, 7 disconnected.
 */
public interface FEUserDataControlPoint extends Capability {

    /** An item to upload: its type and its bytes. */
    interface FEUploadItem {
        int getItemType();

        byte[] getUploadData();
    }

    /** An issue the equipment found in an uploaded item. */
    class FEUploadItemIssue {
        private final int itemType;
        private final int issueCode;

        public FEUploadItemIssue(int itemType, int issueCode) {
            this.itemType = itemType;
            this.issueCode = issueCode;
        }

        public int getItemType() {
            return itemType;
        }

        public int getIssueCode() {
            return issueCode;
        }

        @Override
        public String toString() {
            return "FEUploadItemIssue [itemType=" + itemType + " issueCode=" + issueCode + "]";
        }
    }

    interface Listener {
        void onGetIssuesProgress(int issueCount);

        void onGetIssuesResult(int result, Collection<FEUploadItemIssue> issues);

        void onGetSupportedWorkoutsResult(int result, Integer vendor, List<Integer> supportedFormats);

        void onSendUploadItemProgress(int progressPercent);

        void onSendUploadItemResult(int result, FEUploadItem uploadItem);

        void onSendUserDataResult(int result);

        /** The equipment has taken the user's data into use. */
        void onUserDataInEffect();
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    int sendGetIssues();

    void cancelGetIssues();

    int sendGetSupportedWorkouts();

    int sendUserData(Weight totalWeight, Integer ageYears, GymConnUserData.FEGender feGender, String nickname);

    void cancelSendUserData();

    int sendUploadItem(FEUploadItem uploadItem);

    void cancelSendUploadItem();
}
