package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

/**
 * Content shown while visible: a column with a divider above a flat button that opens the product
 * guides.
 */
internal class InfoContentVisibleContent(
    private val viewModel: WFSensorViewModel,
    private val navController: NavHostController
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        val `$composer` = composer
        val `$dirty` = changed
        if (isTraceInProgress()) {
            traceEventStart(
                48154235, `$dirty`, -1,
                "com.ralrevio.fitness.ui.device_details.InfoContent.${'<'}anonymous>.${'<'}anonymous>.${'<'}anonymous> (WFDeviceDetailsConfigureView.kt:423)"
            )
        }
        // Column layout node
        sourceInformationMarkerStart(`$composer`, -483455358, "CC(Column)P(2,3,1)86@4330L61,87@4396L133:Column.kt#2w3rfo")
        val modifier: Modifier = Modifier
        // Children stack from the top and are aligned to the start edge.
        val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, `$composer`, 0)
        sourceInformationMarkerStart(`$composer`, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
        val compositeKeyHash = `$composer`.compositeKeyHash
        val localMap = `$composer`.currentCompositionLocalMap
        val materializedModifier = `$composer`.materializeModifier(modifier)
        val factory = ComposeUiNode.Constructor
        sourceInformationMarkerStart(`$composer`, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
        // A layout node can only be emitted when the composer has an applier. Otherwise
        // invalidApplier throws.
        if (`$composer`.applier !is Applier<*>) {
            invalidApplier()
        }
        `$composer`.startReusableNode()
        // On first composition a new node is created. Later passes reuse the existing node, so the
        // layout keeps its identity.
        if (`$composer`.inserting) {
            `$composer`.createNode(factory)
        } else {
            `$composer`.useNode()
        }
        val updater = Updater<ComposeUiNode>(`$composer`)
        updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
        updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        // The key hash is compared with the remembered copy, so it is applied only on insert or
        // when it actually changed, not on every recomposition.
        if (`$composer`.inserting || `$composer`.rememberedValue() != compositeKeyHash) {
            `$composer`.updateRememberedValue(compositeKeyHash)
            `$composer`.apply(compositeKeyHash, setCompositeKeyHash)
        }
        updater.set(materializedModifier, ComposeUiNode.SetModifier)
        sourceInformationMarkerStart(`$composer`, -384784025, "C88@4444L9:Column.kt#2w3rfo")
        // The divider comes before the button so it separates the button from the content above.
        WFDivider(null, 0L, 0.0f, 0.0f, false, `$composer`, 0, 31)
        // With zero corner radius and zero padding the button has no rounding or inner inset, and
        // its content comes from the shared lambda.
        WFButton(
            null, WFButtonStyle.FLAT, RoundedCornerShape(0.dp), false, false, 0.0f,
            PaddingValues(horizontal = 0.dp, vertical = 0.dp),
            InfoContentNavigateAction(viewModel, navController),
            `ComposableSingletons$WFDeviceDetailsConfigureViewKt`.`lambda-1`,
            `$composer`, 102236208, 57
        )
        // This closes the marker for the column content and must come before endNode, which pairs
        // with startReusableNode.
        sourceInformationMarkerEnd(`$composer`)
        `$composer`.endNode()
        // These close the remaining three markers in the reverse order of opening. Dropping one
        // unbalances the source information.
        sourceInformationMarkerEnd(`$composer`)
        sourceInformationMarkerEnd(`$composer`)
        sourceInformationMarkerEnd(`$composer`)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
