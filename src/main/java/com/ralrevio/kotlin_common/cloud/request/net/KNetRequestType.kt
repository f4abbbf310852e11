/*
 * Names the kinds of request body a KNetRequest can carry.
 */
package com.ralrevio.kotlin_common.cloud.request.net

enum class KNetRequestType {
    REQ_JSON_STR,
    REQ_JSON_FILE,
    REQ_FILE,
    WAHOO_CLOUD_UPLOAD;
}
