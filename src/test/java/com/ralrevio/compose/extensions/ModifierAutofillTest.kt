/*
 * Composes a BasicTextField with the autofill modifier in a Robolectric activity and types an
 * address one character at a time. It then checks that the autofill tree holds exactly one node.
 * Filling that node must reach the field's state through the modifier's callback.
 */
package com.ralrevio.compose.extensions

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillTree
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.platform.LocalAutofillTree
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ModifierAutofillTest {

    /** A field typed into keeps one node in the autofill tree, and filling that node fills the field. */
    @OptIn(ExperimentalComposeUiApi::class)
    @Test
    fun typedFieldKeepsOneAutofillNode() {
        // Backed by snapshot state, so each change recomposes the field.
        var email by mutableStateOf("")
        lateinit var tree: AutofillTree
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // The tree is captured during composition, for the checks that follow it.
            tree = LocalAutofillTree.current
            BasicTextField(
                value = email,
                onValueChange = { email = it },
                modifier = Modifier.autofill(listOf(AutofillType.EmailAddress)) { email = it },
            )
        }
        ShadowLooper.idleMainLooper()
        // Each character changes the state, sendApplyNotifications publishes the change, and
        // idling the looper runs the recomposition. The modifier is therefore applied again five
        // times.
        for (key in "a@b.c") {
            email += key
            Snapshot.sendApplyNotifications()
            ShadowLooper.idleMainLooper()
        }
        assertEquals(1, tree.children.size)
        // single() throws unless there is exactly one key.
        tree.performAutofill(tree.children.keys.single(), "me@example.com")
        assertEquals("me@example.com", email)
    }
}
