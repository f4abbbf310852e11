package com.ralrevio.kotlin_common.cloud.model

import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Test

class KCloudAvatarTest {

    /** What toJson writes, fromJson reads back: absent sizes stay absent rather than becoming JSON nulls. */
    @Test
    fun avatarSurvivesItsJsonRoundTrip() {
        val avatar = KCloudAvatar("https://a/o.jpg", thumb = KCloudAvatar("https://a/t.jpg"))
        assertEquals(avatar, KCloudAvatar.fromJson(avatar.toJson().jsonObject))
    }
}
