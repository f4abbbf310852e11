package com.ralrevio.compose.ui

import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager

/**
 * To be used to represent the 0 or more selectable items to choose from.
 *
 * @param items the items that can be selected.
 * @param selectedItem the index of the item from [items] that is currently selected.
 * @param input what the user has currently inputted. If not supplied, then [items] [selectedItem]
 * will be the input, or an empty string when there is no such item.
 * @param onItemSelected the callback that fires when the user selects a particular item. It will
 * supply the index of the item from [items]
 */
@ExperimentalMaterialApi
@Composable
fun WFSpinner(
    modifier: Modifier = Modifier,
    items: List<String> = emptyList(),
    selectedItem: Int,
    input: String = items.getOrNull(selectedItem) ?: "",
    onItemSelected: ((Int) -> Unit)? = null,
) {
    val focusManager = LocalFocusManager.current
    // Starts closed and is kept across recompositions.
    var expanded by remember { mutableStateOf(false) }

    // Each expand change flips the state, and collapsing clears focus so the field does not stay
    // focused.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = {
            expanded = !expanded
            if (!expanded) focusManager.clearFocus()
        },
        modifier = modifier,
    ) {
        // Edits are discarded, so the shown text changes only when the caller passes a new input
        // or selectedItem.
        WFTextField(
            value = input,
            onValueChange = {},
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(
                    expanded = expanded,
                )
            }
        )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = {
                expanded = false
            }
        ) {
            // The index passed back is the item's position in items; an empty list gives an empty
            // menu.
            items.forEachIndexed { index, s ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    onItemSelected?.let {
                        // The menu closes even without a callback, but focus is cleared only when
                        // a callback is supplied, after it has run.
                        it(index)
                        focusManager.clearFocus()
                    }
                }) {
                    WFText(text = s)
                }
            }
        }
    }
}
