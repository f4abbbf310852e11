package com.ralrevio.fitness.ui.activity

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue

// Rejects any change of the sheet to the hidden state.
@OptIn(ExperimentalMaterial3Api::class)
object WorkoutRecoverySheetNotHidden : (SheetValue) -> Boolean {

    /**
     * Every value other than Hidden is accepted, such as Expanded or PartiallyExpanded.
     */
    override operator fun invoke(verifyParam: SheetValue): Boolean {
        return verifyParam != SheetValue.Hidden
    }


}
