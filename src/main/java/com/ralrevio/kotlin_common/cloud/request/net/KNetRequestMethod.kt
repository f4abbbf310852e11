/*
 * Lists the HTTP verbs a KNetRequest can be built with.
 */
package com.ralrevio.kotlin_common.cloud.request.net

enum class KNetRequestMethod {
    GET,
    PUT,
    POST,
    DELETE;
}
