package com.ralrevio.fitness.manager.healthConnect

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.runtime.Composable
import androidx.health.connect.client.PermissionController

/**
 * Passes true when any permission was granted, even if only part of the requested set was.
 */
@Composable
fun rememberWFHealthConnectAuthorizationLauncher(onAuthorized: (Boolean) -> Unit): ManagedActivityResultLauncher<Set<String>, Set<String>> =
    rememberLauncherForActivityResult(
        contract = PermissionController.createRequestPermissionResultContract()
    ) { onAuthorized(it.isNotEmpty()) }
