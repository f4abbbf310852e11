/*
 * Base class for ORMLite rows that have a database-generated integer id and a token supplied by a
 * subclass; the token is used both for a CRC-16 and, together with the id, for the JSON output.
 */
package com.ralrevio.support.database;

import com.j256.ormlite.field.DatabaseField;
import com.ralrevio.common.codecs.Crc16;
import com.ralrevio.common.io.JsonWriter;

import java.io.IOException;

public abstract class StdDao implements JsonWriter.IJsonWriter {

    /**
     * field name is {@value #ID}.
     */
    public static final String ID = "id";

    @DatabaseField(columnName = ID, generatedId = true)
    protected int id;

    public abstract String getToken();

    /**
     * A fresh Crc16 is built on each call from the token only, so two rows with equal tokens give
     * equal CRCs whatever their ids are.
     */
    public Crc16 getCrc() {
        Crc16 crc16 = new Crc16();
        crc16.add(getToken());
        return crc16;
    }

    public int getDbId() {
        return this.id;
    }

    @Override
    public void toJson(JsonWriter jsonWriter, boolean disableWarnings) throws IOException {
        jsonWriter.put("dbId", id);
        jsonWriter.put("token", getToken());
    }

}
