/*
 * Wraps a plan group's cloud JSON; all behaviour comes from CloudObject, and Keys lists the JSON
 * field names a plan group carries.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A representation of the cloud representation plan group object.
 */
public class CloudPlanGroup extends CloudObject {

    /**
     * Field names in the cloud JSON; Id and UpdatedAt are the same keys CloudObject reads for
     * getClId and getUpdateTime.
     */
    private static class Keys {

        static final String Name = "name";
        static final String Description = "description";
        static final String Id = "id";
        static final String CreatedAt = "created_at";
        static final String UpdatedAt = "updated_at";
        static final String PublishedAt = "published_at";
        static final String WorkoutTypeFamilyId = "workout_type_family_id";
        static final String WorkoutTypeId = "workout_type_id";
        static final String Image = "image";
        static final String Profile = "profile";
        static final String Premium = "premium";
        static final String FitnessAppId = "fitness_app_id";

        static final String SortWeight = "sort_weight";

        static final String PlanCategoryId = "plan_category_id";
        static final String PlanChannelId = "plan_channel_id";
        static final String PlanProviderTypeId = "plan_provider_type_id";
    }

    public CloudPlanGroup(@NonNull CloudId cloudId, @NonNull JSONObject json) {
        // The JSON is stored as given, with no field checks.
        super(cloudId, json);
    }
}
