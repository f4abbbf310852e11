/*
 * Holds fifteen composable lambdas that take a RowScope receiver and draw nothing. They are fields
 * of one object, so each lambda is built once and every caller gets the same instance.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * As a Kotlin object, all fields are set together on first access. The fields are internal, so
 * only this module can use them.
 */
object `ComposableSingletons$WFTopAppBarKt` {
    // region Values
    // Start of properties
	internal val lambda_1: @Composable() RowScope.() -> Unit = { /* no-op */ }
	internal val lambda_2: @Composable() RowScope.() -> Unit = { /* no-op */ }
	internal val lambda_3: @Composable() RowScope.() -> Unit = { /* no-op */ }
	internal val lambda_4: @Composable() RowScope.() -> Unit = { /* no-op */ }
	internal val lambda_5: @Composable() RowScope.() -> Unit = { /* no-op */ }
	internal val lambda_6: @Composable() RowScope.() -> Unit = { /* no-op */ }
	internal val lambda_7: @Composable() RowScope.() -> Unit = { /* no-op */ }
	internal val lambda_8: @Composable() RowScope.() -> Unit = { /* no-op */ }
	internal val lambda_9: @Composable() RowScope.() -> Unit = { /* no-op */ }
	internal val lambda_10: @Composable() RowScope.() -> Unit = { /* no-op */ }
	internal val lambda_11: @Composable() RowScope.() -> Unit = { /* no-op */ }
	internal val lambda_12: @Composable() RowScope.() -> Unit = { /* no-op */ }
	internal val lambda_13: @Composable() RowScope.() -> Unit = { /* no-op */ }
	internal val lambda_14: @Composable() RowScope.() -> Unit = { /* no-op */ }
	/**
	 * Like the other fields, passing this where a RowScope content slot is expected leaves that
	 * slot empty rather than null.
	 */
	internal val lambda_15: @Composable() RowScope.() -> Unit = { /* no-op */ }
    // End of properties
    // endregion Values
}
