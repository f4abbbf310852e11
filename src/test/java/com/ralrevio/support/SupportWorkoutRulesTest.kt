package com.ralrevio.support

import com.garmin.fit.Decode
import com.garmin.fit.FileEncoder
import com.garmin.fit.Fit
import com.garmin.fit.Mesg
import com.garmin.fit.PausedRecordMesg
import com.garmin.fit.WahooIdMesg
import com.ralrevio.common.avg.ZoneDefn
import com.ralrevio.common.log.Log
import com.ralrevio.connector.capabilities.GearStatus
import com.ralrevio.crux.fit.CruxFitValid
import com.ralrevio.crux.fit.ICruxFitPeriodMesg
import com.ralrevio.fitness.failingOnCrash
import com.ralrevio.support.cloud.CloudHeartrateZoneCfgDao
import com.ralrevio.support.cloud.CloudSpeedZoneCfgDao
import com.ralrevio.support.export.Exporter
import com.ralrevio.support.export.ExporterPwx
import com.ralrevio.support.location.StdPolylineCodec
import com.ralrevio.support.resources.StdZonePower
import com.ralrevio.support.routes.model.CoursePoint
import com.ralrevio.support.stdworkout.StdFitMergeUtils
import com.ralrevio.support.stdworkout.StdNormalizedPowerHelper
import com.ralrevio.support.stdworkout.StdWorkout
import com.ralrevio.support.stdworkout.StdZoneHelper
import com.ralrevio.support.workoutdetail.StdWorkoutDetailsDataLineGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SupportWorkoutRulesTest {

    /** Route polylines: the well-known three-point example encodes and decodes to the same points. */
    @Test
    fun polylineEncodesAndDecodes() {
        val pts = arrayOf(doubleArrayOf(38.5, -120.2), doubleArrayOf(40.7, -120.95), doubleArrayOf(43.252, -126.453))
        val encoded = StdPolylineCodec.encode(object : StdPolylineCodec.PointProvider() {
            override fun getSize() = pts.size
            override fun getLatitude(idx: Int) = pts[idx][0]
            override fun getLongitude(idx: Int) = pts[idx][1]
        })
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", encoded)
        val decoded = ArrayList<DoubleArray>()
        StdPolylineCodec.decode(encoded) { lat, lon -> decoded.add(doubleArrayOf(lat, lon)) }
        assertEquals(3, decoded.size)
        for (i in pts.indices) {
            assertEquals(pts[i][0], decoded[i][0], 1e-6)
            assertEquals(pts[i][1], decoded[i][1], 1e-6)
        }
    }

    /** NP is the fourth-power mean, IF is NP over FTP, an hour at FTP scores 100 TSS; long periods count 30 s. */
    @Test
    fun normalizedPowerIntensityAndStress() {
        val hour = StdNormalizedPowerHelper(200)
        repeat(3600) { hour.add(200.0, false) }
        assertEquals(200.0, hour.normalizedPower, 1e-9)
        assertEquals(1.0, hour.intensityFactor, 1e-9)
        assertEquals(100.0, hour.trainingStressScore, 1e-6)

        val mixed = StdNormalizedPowerHelper(100)
        mixed.add(100.0, true)
        mixed.add(200.0, true)
        assertEquals(60_000L, mixed.activeTimeMs)
        assertEquals(170.7, mixed.normalizedPower, 0.05)
    }

    /** Zone time: the first sample is a baseline, gaps of 30 s and more and paused time are not credited. */
    @Test
    fun zoneTimeSkipsGapsAndPauses() {
        val zones = StdZoneHelper(true, arrayOf(ZoneDefn(0.0, 99.0), ZoneDefn(100.0, 199.0)))
        zones.addValue(0, 0, 50.0)
        zones.addValue(0, 1000, 50.0)
        zones.addValue(0, 3000, 150.0)
        zones.addValue(0, 40_000, 150.0)
        zones.pause()
        zones.addValue(0, 100_000, 150.0)
        zones.addValue(0, 101_000, 150.0)
        assertEquals(1000L, zones.getZoneTimeMs(0))
        assertEquals(3000L, zones.getZoneTimeMs(1))
        assertEquals(1, zones.getZone(120.0))
    }

    /** The workout's own FIT messages read back: the Wahoo id by its fields, a paused record by the record profile. */
    @Test
    fun ownFitMessagesRoundTrip() {
        val file = File.createTempFile("own", ".fit")
        val encoder = FileEncoder(file, Fit.ProtocolVersion.V2_0)
        encoder.write(WahooIdMesg().apply { setDeviceId("bolt-1"); setWorkoutId(42); setStdWorkoutType(3) })
        encoder.write(PausedRecordMesg().apply { setAltitude(123.4f); setHeartRate(150.toShort()) })
        encoder.close()

        val mesgs = ArrayList<Mesg>()
        Decode().read(file.inputStream()) { mesgs.add(it) }
        val id = WahooIdMesg(mesgs.first { it.num == WahooIdMesg.NUM })
        assertEquals("bolt-1", id.deviceId)
        assertEquals(42, id.workoutId)
        assertEquals(3, id.stdWorkoutType)
        val paused = PausedRecordMesg(mesgs.first { it.num == PausedRecordMesg.NUM })
        assertEquals(123.4f, paused.altitude, 0.2f)
        assertEquals(150.toShort(), paused.heartRate)
    }

    /** A FIT uint32 field left unset (all bits high) reads as missing, not as a huge value. */
    @Test
    fun unsetFitUint32IsMissing() {
        assertNull(CruxFitValid.uint32(0xFFFFFFFFL))
        assertNull(CruxFitValid.uint32(0xFFFFFFFFL, 100f))
        assertEquals(123456L, CruxFitValid.uint32(123456L))
    }

    /** Merged laps keep the steepest descent: max_neg_grade holds negative grades, so the merge takes the lowest. */
    @Test
    fun mergedMaxNegGradeIsTheSteepestDescent() {
        fun lap(maxNegGrade: Float) = Proxy.newProxyInstance(
            ICruxFitPeriodMesg::class.java.classLoader, arrayOf(ICruxFitPeriodMesg::class.java)
        ) { _, method, _ -> if (method.name == "getMaxNegGrade") maxNegGrade else null } as ICruxFitPeriodMesg
        val laps = com.ralrevio.common.util.Array<ICruxFitPeriodMesg>(listOf(lap(-5f), lap(-12.5f)))
        assertEquals(-12.5f, StdFitMergeUtils.getMaxNegGrade(laps)!!, 0f)
    }

    /** A synced speed or heart-rate zone row without a zone count gives no zones. */
    @Test
    fun zoneRowWithoutACountHasNoZones() {
        assertEquals(0, CloudSpeedZoneCfgDao().getZoneDefs().size)
        assertEquals(0, CloudHeartrateZoneCfgDao().zoneDefs.size)
    }

    /** A power zone count outside 5 to 8 gives no zones and the first run zone's name, not a crash. */
    @Test
    fun powerZonesOfAnUnknownCountFallBack() {
        Log.setDebugBuild(false)
        assertEquals(0, StdZonePower.fromZoneDefs(arrayOf(ZoneDefn(0.0, 99.0), ZoneDefn(100.0, 199.0))).size)
        assertEquals(StdZonePower.STRINGS_RUN[0], StdZonePower.getStringId(0, 4))
    }

    /** Every gear change is counted: three rear shifts give three, also after a second decode. */
    @Test
    fun everyGearChangeCounts() {
        val graph = object : StdWorkoutDetailsDataLineGraph() {}
        graph.addGearData(0, GearStatus(1, 0, 11))
        graph.addGearData(1000, GearStatus(1, 1, 13))
        graph.addGearData(5000, GearStatus(1, 2, 15))
        graph.onDecodeComplete(null, 0, 0)
        assertEquals(3, graph.gearChangeCountRear)
        graph.onDecodeComplete(null, 0, 0)
        assertEquals(3, graph.gearChangeCountRear)
    }

    /** A PWX export whose file cannot be written (its folder is missing) is reported as failed, not as complete. */
    @Test
    fun pwxExportIntoAMissingFolderFails() {
        val workout = Proxy.newProxyInstance(StdWorkout::class.java.classLoader, arrayOf(StdWorkout::class.java)) { _, method, _ ->
            when (method.name) {
                "getCruxWorkoutType" -> 0
                "toString" -> "workout"
                else -> null
            }
        } as StdWorkout
        val heard = mutableListOf<String>()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "missing/export.pwx")
        ExporterPwx.exportAsync(workout, file, object : Exporter.ExportListener {
            override fun onExportProgress(percentComplete: Int, sampleNum: Int, numSamples: Int) {}
            override fun onExportComplete() { heard += "complete" }
            override fun onExportFailed() { heard += "failed" }
        })
        failingOnCrash { it.runUntil<String>(50, 10, "export result") { heard.firstOrNull() } }
        assertEquals(listOf("failed"), heard)
    }

    /** A right-turn roundabout point without an exit name shows the roundabout text. */
    @Test
    fun roundaboutPointWithoutExitNameShows() {
        val context = RuntimeEnvironment.getApplication()
        val point = CoursePoint(25, null, 0.0, null, "Main St", null)
        assertEquals(context.getString(R.string.route_roundabout_right), point.getDisplayValue(context))
    }
}
