/*
 * Keeps KICKR bike profile configurations held by the bike manager in step with the locally stored
 * cloud product configuration records, in both directions. Bike manager events for change,
 * selection, deselection and deletion go to onBikeProfileUpdated or onBikeProfileDeleted, which
 * write the local record. A PRODUCT_CONFIG sync reaching READY goes to onSyncComplete, which
 * rebuilds the manager's profiles from the local records. Each of these runs its work in a new
 * coroutine on Dispatchers.Default, and the copy methods map fields each way, using fixed defaults
 * wherever the local value is null.
 */
package com.ralrevio.support.kc.adapter

import android.content.Context
import com.ralrevio.common.log.Log
import com.ralrevio.crux.data_types.CruxBikeGearCfg
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventBusSubscriber
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncState
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncType
import com.ralrevio.kotlin_common.cloud.model.KCloudProductConfigurationKickrBike
import com.ralrevio.kotlin_common.crux.gen.KCruxCodecBtleKickrBikeShiftingCfgType
import com.ralrevio.kotlin_common.crux.gen.KCruxKickrBikeBrakeLocation
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.database.entity.KCloudProductConfiguration
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.kc.StdKotlinCommonManager
import com.ralrevio.support.kickr.StdKickrBikeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Link KotlinCommon <--> Common
 */
class KCloudProductConfigurationAdapter : KAndroidCommonAdapter {

    companion object {
        private const val TAG = "KCloudProductConfigurationAdapter"
    }

    /**
     * The change, select and deselect events all share one update path, and the isSelected flag is
     * not used: copyFromBikeProfileCfg recomputes selection from the manager's selected profile
     * id.
     */
    private val mStdKickrBikeManagerListener = object : StdKickrBikeManager.Listener() {
        override fun onBikeProfileChanged(profileId: String, isSelected: Boolean) {
            onBikeProfileUpdated(profileId)
        }

        override fun onBikeProfileDeselected(profileId: String) {
            onBikeProfileUpdated(profileId)
        }

        override fun onBikeProfileSelected(profileId: String) {
            onBikeProfileUpdated(profileId)
        }

        override fun onBikeProfileDeleted(profileId: String) {
            // The qualified receiver is required because this listener object declares its own
            // onBikeProfileDeleted, so an unqualified call would recurse into itself.
            this@KCloudProductConfigurationAdapter.onBikeProfileDeleted(profileId)
        }
    }

    private val mStdKotlinCommonManagerListener = object : StdKotlinCommonManager.Listener() {
        // Only a PRODUCT_CONFIG sync reaching READY triggers reconciliation; every other type or
        // state and the reason string are ignored.
        override fun onSyncStateChanged(type: KCloudSyncType, state: KCloudSyncState, reason: String) {
            when (type) {
                KCloudSyncType.PRODUCT_CONFIG -> when (state) {
                    KCloudSyncState.READY -> onSyncComplete()
                    else -> {}
                }
                else -> {}
            }
        }
    }

    /**
     * No event bus subscribers are registered; this adapter reacts only through the two manager
     * listeners started in onStart.
     */
    override fun subscribeKApp(kApp: KApp, subscribers: MutableList<KAppEventBusSubscriber>) {
    }

    /**
     * Both listeners are started together here and stopped together in onStop.
     */
    override fun onStart(context: Context) {
        mStdKickrBikeManagerListener.start(context)
        mStdKotlinCommonManagerListener.start(context)
    }

    override fun onStop() {
        mStdKickrBikeManagerListener.stop()
        mStdKotlinCommonManagerListener.stop()
    }

    /**
     * The local records drive the result. Each one updates the manager profile with the same id,
     * or creates one if none matches, and every manager profile left unmatched is removed.
     * Example: the manager holds A and B and the local records hold B and C, so B is copied over,
     * C is created and A is removed. With no local records, the manager's profiles are left
     * untouched.
     */
    private fun onSyncComplete() {
        val bikeManager = StdKickrBikeManager.opt() ?: return
        CoroutineScope(Dispatchers.Default).launch {
            // With no current user id the coroutine ends and nothing changes.
            val userClId = CloudId.getCurrent()?.getUserClId() ?: return@launch

            // A mutable copy lets matched profiles be removed, so that only the unmatched
            // remainder is left for deletion.
            val cBikeCfgs = bikeManager.getProfileCfgs().toMutableList()
            val kBikeCfgs = KCloudProductConfiguration.Local.queryAll(userClId)
            if (kBikeCfgs.isNotEmpty()) {
                kBikeCfgs.forEach { kBikeCfg ->
                    cBikeCfgs.firstOrNull { cBikeCfg -> cBikeCfg.getId() == kBikeCfg.profileId }?.also { cBikeCfg ->
                        copyToCruxBikeProfileConfig(kBikeCfg, cBikeCfg)
                        // Removal happens while iterating kBikeCfgs, not cBikeCfgs. If two local
                        // records share a profileId, the second finds no match and goes to
                        // createCruxBikeProfileConfig.
                        cBikeCfgs.remove(cBikeCfg)
                    } ?: run {
                        createCruxBikeProfileConfig(kBikeCfg)
                    }
                }
                // Remove remainder
                cBikeCfgs.forEach { cBikeCfg ->
                    cBikeCfg.getId()?.also { id ->
                        bikeManager.removeProfileCfg(id)
                    }
                }
            } else {
                Log.w(TAG, "onSyncComplete", "No local product configurations found")
            }
            val kBikeCfgsCount = kBikeCfgs.size
            // Re-read from the manager because the creates and removals above can change the
            // count.
            val cBikeCfgsCount = bikeManager.getProfileCfgs().size
            Log.d(TAG, "onSyncComplete kBikeCfgsCount=$kBikeCfgsCount")
            Log.d(TAG, "onSyncComplete cBikeCfgsCount=$cBikeCfgsCount")
            // When neither side has any profile, the manager is asked to check for profiles.
            if (kBikeCfgsCount == 0 && cBikeCfgsCount == 0) {
                bikeManager.checkForProfiles()
            }
        }
    }

    /**
     * Looks up the manager's profile, finds or creates the local record for the same id, copies
     * the profile into its config and commits it. A missing profile or a logged-out user ends the
     * work after an error log.
     */
    private fun onBikeProfileUpdated(profileId: String) {
        val bikeManager = StdKickrBikeManager.opt() ?: return
        CoroutineScope(Dispatchers.Default).launch {
            val profileCfg = bikeManager.getProfileCfg(profileId) ?: run {
                Log.e(TAG, "onBikeProfileUpdated", "No CruxBikeProfileCfg")
                return@launch
            }
            val cloudId = CloudId.getCurrent() ?: run {
                Log.e(TAG, "onBikeProfileUpdated", "User is not logged in")
                return@launch
            }
            // The lookup is by profile id alone. An existing record's name is replaced only when
            // the manager's long name is non-null.
            val local = KCloudProductConfiguration.Local.queryProfileId(profileId)?.also { configuration ->
                configuration.profileName = profileCfg.getName(true) ?: configuration.profileName
            } ?: run {
                val userClId = cloudId.getUserClId()
                // A new record gets an empty name when the long name is null, and its product type
                // falls back to UNKNOWN for an unrecognized code.
                KCloudProductConfiguration.Local.create(
                    userClId = userClId,
                    profileId = profileId,
                    profileName = profileCfg.getName(true) ?: "",
                    productType = KCruxWahooProductType.fromCode(profileCfg.getWahooProductType(), KCruxWahooProductType.UNKNOWN)
                )
            }

            // Reusing the stored config keeps any fields that copyFromBikeProfileCfg does not set;
            // a fresh config is used only when none is stored.
            val kBikeConfig = local.config ?: KCloudProductConfigurationKickrBike()
            copyFromBikeProfileCfg(kBikeConfig, profileCfg)

            local.config = kBikeConfig
            local.commitLocal(-1, "onBikeProfileUpdated")
        }
    }

    /**
     * Sets the deleted flag and commits instead of removing the record; nothing happens if no
     * local record exists for the id.
     */
    private fun onBikeProfileDeleted(profileId: String) {
        CoroutineScope(Dispatchers.Default).launch {
            KCloudProductConfiguration.Local.queryProfileId(profileId)?.also { local ->
                local.deleted = true
                local.commitLocal(-1, "onBikeProfileDeleted")
            }
        }
    }

    //
    // Convert model #1 <-> #2
    //

    /** #1 Kotlin Common -> #2 Crux */
    internal fun createCruxBikeProfileConfig(kConfig: KCloudProductConfiguration) {
        val bikeManager = StdKickrBikeManager.opt() ?: return

        // If registration returns null, only a warning is logged and no fields are copied.
        val cBikeCfg = bikeManager.registerNewProfileCfg(kConfig.profileId, kConfig.productTypeId.code, false)
        if (cBikeCfg == null) {
            Log.w("KCloudProductConfiguration", "createCruxBikeProfileConfig", "no CruxKickrBikeProfileCfg")
        } else {
            copyToCruxBikeProfileConfig(kConfig, cBikeCfg)
        }
    }

    /** #1 Kotlin Common -> #2 Crux */
    internal fun copyToCruxBikeProfileConfig(kConfig: KCloudProductConfiguration, cBikeCfg: CruxKickrBikeProfileCfg) {
        val bikeManager = StdKickrBikeManager.opt() ?: return

        // A null stored config becomes an empty one, so every field takes the fallback defaults
        // from copyToBikeProfileCfg.
        val kBikeCfg = kConfig.config ?: KCloudProductConfigurationKickrBike()
        copyToBikeProfileCfg(kConfig.clId, kBikeCfg, cBikeCfg)
        // The profile is registered after its fields are filled, and selection happens only after
        // registration.
        bikeManager.registerNewCloudBikeProfileCfg(cBikeCfg)

        if (isProfileSelected(kConfig)) {
            cBikeCfg.getId()?.also { profileId ->
                bikeManager.selectProfile(profileId, false)
            }
        }
    }

    /**
     * Only KICKR_BIKE and KICKR_BIKE_SHIFT records can count as selected. A null config or a null
     * selected flag gives false, and the return inside also exits the whole function.
     */
    private fun isProfileSelected(kConfig: KCloudProductConfiguration): Boolean {
        val bikeTypes = listOf(KCruxWahooProductType.KICKR_BIKE, KCruxWahooProductType.KICKR_BIKE_SHIFT)
        if (kConfig.productTypeId in bikeTypes) {
            kConfig.config?.also { config ->
                return config.selected ?: false
            }
        }
        return false
    }

    /**
     * Null local values fall back to an empty name, SHIMANO shifting, FRONT_ON_LEFT brake
     * location, and 0 for every dimension.
     */
    private fun copyToBikeProfileCfg(clId: Long, kBikeCfg: KCloudProductConfigurationKickrBike, cBikeCfg: CruxKickrBikeProfileCfg) {
        val bikeManager = StdKickrBikeManager.opt() ?: return

        cBikeCfg.also { config ->
            config.setCloudId(clId)
            // true addresses the long name and false the short one, matching the reverse mapping
            // in copyFromBikeProfileCfg.
            config.setName(kBikeCfg.nameLong ?: "", true)
            config.setName(kBikeCfg.nameShort ?: "", false)
            config.setShiftingCfgType((kBikeCfg.shiftingCfgType ?: KCruxCodecBtleKickrBikeShiftingCfgType.SHIMANO).code)
            config.setBrakeLocation((kBikeCfg.brakeLocationType ?: KCruxKickrBikeBrakeLocation.FRONT_ON_LEFT).code)

            config.dimensions.also { dimensions ->
                dimensions.setFrame(kBikeCfg.dimensionsFrame ?: 0)
                dimensions.setSeatPostMm(kBikeCfg.dimensionsSeatPostMm ?: 0f)
                dimensions.setSetbackMm(kBikeCfg.dimensionsSetbackMm ?: 0f)
                dimensions.setReachMm(kBikeCfg.dimensionsReachMm ?: 0f)
                dimensions.setStackMm(kBikeCfg.dimensionsStackMm ?: 0f)
                dimensions.setCrankLengthMm(kBikeCfg.dimensionsCrankLengthMm ?: 0f)
                dimensions.setTopTubeOffsetDeg(kBikeCfg.dimensionsTopTubeOffsetDeg ?: 0f)
                dimensions.setTopTubeOffsetDeltaDeg(kBikeCfg.dimensionsTopTubeOffsetDeltaDeg ?: 0f)
                dimensions.setTiltLimitMinPerc(kBikeCfg.dimensionsTiltLimitMinPerc ?: 0f)
                dimensions.setTiltLimitMaxPerc(kBikeCfg.dimensionsTiltLimitMaxPerc ?: 0f)
                dimensions.setSeatPostErrorMm(kBikeCfg.dimensionsSeatPostErrorMm ?: 0f)
                dimensions.setSetbackErrorMm(kBikeCfg.dimensionsSetbackErrorMm ?: 0f)
                dimensions.setReachErrorMm(kBikeCfg.dimensionsReachErrorMm ?: 0f)
                dimensions.setStackErrorMm(kBikeCfg.dimensionsStackErrorMm ?: 0f)
                dimensions.setAdjustedSeatPostMm(kBikeCfg.dimensionsAdjustedSeatPostMm ?: 0f)
                dimensions.setAdjustedStemMm(kBikeCfg.dimensionsAdjustedStemMm ?: 0f)
            }

            // The front gear config is getGearCfg(true). The loop calls removeCog once for each
            // cog counted at its start, addMissingCogs then tops the count up to the list size,
            // and tooth counts are set from the last index down. Example: 3 existing cogs and [50,
            // 34] give 3 removals, 2 additions, then index 1 = 34 and index 0 = 50.
            config.getGearCfg(true).also { gearCfg ->
                for (i in 0 until gearCfg.getCogCount()) {
                    gearCfg.removeCog()
                }

                val cogToothCounts = kBikeCfg.gearCfgFrontCogToothCounts
                addMissingCogs(gearCfg, cogToothCounts.size)
                for (i in cogToothCounts.size - 1 downTo 0) {
                    gearCfg.setCogToothCount(i, cogToothCounts[i])
                }
            }

            // The rear range goes through the manager. A failure is only logged, and the front and
            // dimension values already written stay in place.
            if (!bikeManager.setGearCfgRearRange(config, kBikeCfg.gearCfgRearCogToothCounts.toIntArray())) {
                Log.d("KCloudProductConfigurationKickrBike", "copyToBikeProfileCfg unable to set rear gear cfg")
            }
        }
    }

    private fun addMissingCogs(cBikeCfg: CruxBikeGearCfg, expected: Int) {
        // Adds cogs only when expected exceeds the current count. Example: expected 2 with 0 cogs
        // gives 2 additions, while a zero or negative gap adds nothing.
        val missing = expected - cBikeCfg.getCogCount()
        for (i in 0 until missing) {
            cBikeCfg.addCog()
        }
    }

    /** #2 Crux -> #1 Kotlin Common */
    fun copyFromBikeProfileCfg(kBikeCfg: KCloudProductConfigurationKickrBike, cBikeCfg: CruxKickrBikeProfileCfg) {
        // Values are copied as the manager reports them, including null names. Selected is true
        // when this profile's id equals the manager's selected id.
        val bikeManager = StdKickrBikeManager.opt() ?: return

        kBikeCfg.also { config ->
            config.selected = bikeManager.getSelectedProfileId() == cBikeCfg.getId()
            config.nameLong = cBikeCfg.getName(true)
            config.nameShort = cBikeCfg.getName(false)
            // Unlike the product type mapping, fromCode is called here without an explicit
            // fallback.
            config.shiftingCfgType = KCruxCodecBtleKickrBikeShiftingCfgType.fromCode(cBikeCfg.getShiftingCfgType())
            config.brakeLocationType = KCruxKickrBikeBrakeLocation.fromCode(cBikeCfg.getBrakeLocation())

            cBikeCfg.dimensions.also { dimensions ->
                config.dimensionsFrame = dimensions.getFrame()
                config.dimensionsSeatPostMm = dimensions.getSeatPostMm()
                config.dimensionsSetbackMm = dimensions.getSetbackMm()
                config.dimensionsReachMm = dimensions.getReachMm()
                config.dimensionsStackMm = dimensions.getStackMm()
                config.dimensionsCrankLengthMm = dimensions.getCrankLengthMm()
                config.dimensionsTopTubeOffsetDeg = dimensions.getTopTubeOffsetDeg()
                config.dimensionsTopTubeOffsetDeltaDeg = dimensions.getTopTubeOffsetDeltaDeg()
                config.dimensionsTiltLimitMaxPerc = dimensions.getTiltLimitMaxPerc()
                config.dimensionsTiltLimitMinPerc = dimensions.getTiltLimitMinPerc()
                config.dimensionsSeatPostErrorMm = dimensions.getSeatPostErrorMm()
                config.dimensionsSetbackErrorMm = dimensions.getSetbackErrorMm()
                config.dimensionsReachErrorMm = dimensions.getReachErrorMm()
                config.dimensionsStackErrorMm = dimensions.getStackErrorMm()
                config.dimensionsAdjustedSeatPostMm = dimensions.getAdjustedSeatPostMm()
                config.dimensionsAdjustedStemMm = dimensions.getAdjustedStemMm()
            }

            cBikeCfg.getGearCfg(true).also { gearCfg ->
                val cogCount = gearCfg.getCogCount()
                val cogToothCounts = mutableListOf<Int>()
                for (i in 0 until cogCount) {
                    cogToothCounts.add(gearCfg.getCogToothCount(i))
                }
                // The stored cog count accompanies the list, but copyToBikeProfileCfg reads only
                // the tooth count lists.
                config.gearCfgFrontCogCount = cogCount
                config.gearCfgFrontCogToothCounts = cogToothCounts
            }

            // getGearCfg(false) is the rear set, the one copyToBikeProfileCfg writes through
            // setGearCfgRearRange.
            cBikeCfg.getGearCfg(false).also { gearCfg ->
                val cogCount = gearCfg.getCogCount()
                val cogToothCounts = mutableListOf<Int>()
                for (i in 0 until cogCount) {
                    cogToothCounts.add(gearCfg.getCogToothCount(i))
                }
                config.gearCfgRearCogCount = cogCount
                config.gearCfgRearCogToothCounts = cogToothCounts
            }
        }
    }
}
