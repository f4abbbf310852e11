/*
 * Plugs the STRYD share site into the ShareSiteFit base, supplying its site type, log tag, a fixed
 * authorize URL and use of an external login activity, while FIT uploads are accepted and dropped.
 */
package com.ralrevio.support.share

import android.content.Context
import com.ralrevio.support.stdworkout.StdFitFile

class StrydClient(context : Context) : ShareSiteFit(context) {

    override fun getShareSiteType() : ShareSiteType {
        return ShareSiteType.STRYD
    }

    override fun TAG() = TAG
    override fun useExternalLoginActivity() = true

    override fun getAuthorizeUrl() = "https://stryd.page.link/UdTB"

    override fun uploadFitFile(stdFitFile: StdFitFile, listener: ShareSite.UploadListener?) {
        // intentionally does nothing
    }

    companion object {
        private const val TAG = "StrydClient"
    }

}
