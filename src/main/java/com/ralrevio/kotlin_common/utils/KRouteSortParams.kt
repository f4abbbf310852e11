/*
 * Parses an optional sort key and sort direction from JSON, giving null for any key the object
 * lacks.
 */
package com.ralrevio.kotlin_common.utils

import com.ralrevio.kotlin_common.cloud.json.KJsonObject

data class KRouteSortParams(val sortKey: KRouteSortKey?, val sortDirection: KRouteSortDirection?) {

    companion object {

        fun fromJsonStr(jsonStr: String): KRouteSortParams = fromJson(KJsonObject(jsonStr))

        fun fromJson(jsonObject: KJsonObject): KRouteSortParams = KRouteSortParams(
            sortKey = if (jsonObject.hasValue("sortKey")) KRouteSortKey.valueOf(jsonObject["sortKey"].toString()) else null,
            sortDirection = if (jsonObject.hasValue("sortDirection")) KRouteSortDirection.valueOf(jsonObject["sortDirection"].toString()) else null)
    }
}
