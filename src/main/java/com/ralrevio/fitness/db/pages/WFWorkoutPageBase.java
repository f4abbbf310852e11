/*
 * Abstract base for rows of the "Pages" table: it holds the generated integer id, and equality and
 * hashing both depend on that id alone, while subclasses supply the page type.
 */
package com.ralrevio.fitness.db.pages;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Database specific implementation of Database Id and proxy function for equals.
 */
@DatabaseTable(tableName = "Pages")
public abstract class WFWorkoutPageBase {

    public static final String COLUMN_ID = "_ID";

    public abstract int getPageType();

    @DatabaseField(generatedId = true, columnName = COLUMN_ID)
    protected int mId;

    public int getId() {
        return mId;
    }

    /**
     * Computes 31 + mId, for example 36 for id 5, matching equals, which compares only mId.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Any two page objects with the same id are equal, even different subclasses; two unsaved
        // objects both hold id 0 and so also compare equal.
        if (!(obj instanceof WFWorkoutPageBase)) {
            return false;
        }
        final WFWorkoutPageBase rhs = (WFWorkoutPageBase) obj;

        return mId == rhs.mId;
    }

}
