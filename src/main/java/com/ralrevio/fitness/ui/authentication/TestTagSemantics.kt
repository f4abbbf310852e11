package com.ralrevio.fitness.ui.authentication

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

// EXPOSE TEST TAGS AS RESOURCE IDS
@Suppress("ktlint:standard:function-naming")
internal val TestTagSemantics: SemanticsPropertyReceiver.() -> Unit = { testTagsAsResourceId = true }
