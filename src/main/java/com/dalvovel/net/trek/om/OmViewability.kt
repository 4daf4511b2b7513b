/*
 * Activates the ad library once and prepares the shared partner and script content that
 * OmAdSession puts into each session context. activateOm skips everything when the library is
 * already active.
 */
package com.dalvovel.net.trek.om

import android.content.Context
import com.dalvovel.net.extension.getOmidJs
import eldevik.busplus.Omid
import eldevik.busplus.Partner
import java.io.IOException

object OmViewability {

    private const val OMID_PARTNER_NAME = "Aotternet"
    /**
     * Null until activateOm runs its setup.
     */
    var trekPartner: Partner? = null
        private set
    var omServiceContent: String = ""
        private set

    private fun createPartner() {
        trekPartner = Partner.createPartner( OMID_PARTNER_NAME, "4.3.2")
    }

    private fun loadOmSdkJSFile(context: Context) {
        try {
            // If reading throws IOException, the content stays empty.
            omServiceContent = context.getOmidJs()
        } catch (e: IOException) {
            e.toString()
        }
    }

    fun activateOm(context: Context) {
        try {
            // Partner and script are set only on the call that finds the library inactive.
            if (!Omid.isActive()) {
                Omid.activate(context)
                createPartner()
                loadOmSdkJSFile(context)
            }
        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException from activate skips creating the partner and loading the
            // script.
            e.toString()
        }
    }

}
