package com.ralrevio.fitness.ui.activity

import androidx.activity.ComponentActivity
import com.ralrevio.wsm.manager.WFAuthenticationManager

/**
 * A function that will trigger the deauthorize method through the [WFAuthenticationManager]
 * and navigate to the [WFAuthenticationActivity]
 * @param activity the calling/hosting [ComponentActivity] of the main activity content
 */
internal class ContentViewDeauthorize(private val activity: ComponentActivity) : () -> Unit {
    override fun invoke() {
        // Deauthorization is requested before the authentication screen starts. The hosting
        // activity is not finished here.
        WFAuthenticationManager.get().deauthorize()
        WFAuthenticationActivity.launch(activity)
    }
}
