/*
 * Lets an object report whether it is deleted and its last update time in ms.
 */
package com.ralrevio.support.cloud;

public interface StdCloudSyncable {

    boolean isDeleted();

    long getUpdateTimeMs();

}
