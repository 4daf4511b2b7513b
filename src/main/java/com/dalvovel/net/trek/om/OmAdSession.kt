/*
 * Runs one native display ad session per instance through the eldevik.busplus API, built from
 * AdData.omTag plus the partner and script prepared by OmViewability. initNativeAdSession finishes
 * any earlier session, registers the given view, starts the session and signals loaded;
 * fireImpression then reports an impression while a session exists, and stopAdSession finishes and
 * clears it. Exceptions in setup and impression are caught and go no further.
 */
package com.dalvovel.net.trek.om

import android.view.View
import com.dalvovel.net.dto.mftc.response.AdData
import eldevik.busplus.AdEvents
import eldevik.busplus.AdSession
import eldevik.busplus.AdSessionConfiguration
import eldevik.busplus.AdSessionContext
import eldevik.busplus.CreativeType
import eldevik.busplus.ImpressionType
import eldevik.busplus.Owner
import eldevik.busplus.VerificationScriptResource
import java.net.URL

internal class OmAdSession {

    /**
     * Null means no active session; fireImpression checks this before reporting.
     */
    private var adSession: AdSession? = null
    private var adEvents: AdEvents? = null

    /**
     * Never reassigned here, so every session context gets both values as empty strings.
     */
    private var customReferenceData = ""
    private var contentUrl = ""

    companion object {
        private const val IAB_TECH_LAB_COM_OMID = "iabtechlab.com-omid"
        private const val IAB_TECH_LAB_DALVOVEL_NET = "iabtechlab-Aotternet"
    }

    fun initNativeAdSession(registeredView: View, adData: AdData) {

        try {
            // Reusing the instance for a new ad finishes the old session first.
            if (adSession != null) stopAdSession()
            // With no tag there is no verification script, so no session is created, even though
            // an earlier one was just stopped.
            if (adData.omTag.isEmpty()) return

            // A malformed omTag makes URL throw; the catch below then leaves adSession null.
            val verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(
                IAB_TECH_LAB_COM_OMID,
                URL(adData.omTag),
                IAB_TECH_LAB_DALVOVEL_NET
            )

            // Needs OmViewability.activateOm to have run first, or the partner is null and the
            // script content empty.
            val context = AdSessionContext.createNativeAdSessionContext(
                OmViewability.trekPartner,
                OmViewability.omServiceContent,
                listOf(verificationScriptResource),
                contentUrl,
                customReferenceData
            )

            val adSessionConfiguration: AdSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.NATIVE_DISPLAY,
                ImpressionType.VIEWABLE,
                Owner.NATIVE,
                Owner.NONE,
                false
            )

            // Order kept: register the view, start, then create events and send loaded; a null
            // from createAdSession leaves adSession null.
            adSession = AdSession.createAdSession(adSessionConfiguration, context)?.apply {

                registerAdView(registeredView)

                start()

                adEvents = AdEvents.createAdEvents(this)?.apply {
                    loaded()
                }

            }

        } catch (e: Exception) {
            e.toString()
        }

    }

    fun fireImpression() {
        try {
            if (adSession != null) {
                adEvents?.impressionOccurred()
            }
        } catch (e: Exception) {
            e.toString()
        }
    }

    fun stopAdSession() {
        // With no session, this only sets the field to null.
        adSession?.finish()
        adSession = null
    }
}
