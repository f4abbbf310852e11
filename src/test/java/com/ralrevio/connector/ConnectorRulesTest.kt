package com.ralrevio.connector

import android.net.nsd.NsdServiceInfo
import android.os.ParcelUuid
import com.ralrevio.common.codecs.Decoder
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType
import com.ralrevio.connector.HardwareConnectorTypes.SensorType
import com.ralrevio.connector.conn.connections.SensorConnection
import com.ralrevio.connector.conn.connections.SensorConnectionSet
import com.ralrevio.connector.conn.connections.params.AccelConnectionParams
import com.ralrevio.connector.conn.connections.params.ConnectionParams
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.connections.params.WFTNPConnectionParams
import com.ralrevio.connector.firmware.WBFirmware
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvData
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeScanRecord
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothServiceType
import com.ralrevio.connector.conn.devices.sim.SIMDeviceAntShifter
import com.ralrevio.connector.conn.devices.sim.SIMDeviceRadar
import com.ralrevio.connector.conn.devices.tnp.WFTNPService
import com.ralrevio.connector.listeners.discovery.DiscoveryListener
import com.ralrevio.connector.listeners.discovery.DiscoveryResult
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode
import com.ralrevio.connector.packets.Packet
import com.ralrevio.connector.packets.batt.BatteryPacket
import com.ralrevio.connector.packets.general.SensorLocationPacket
import com.ralrevio.connector.packets.txcp.TXCPR_GetActivityTypePacket
import com.ralrevio.connector.packets.txcp.TXCP_Packet
import com.ralrevio.connector.capabilities.ActivityType
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.connector.packets.bolt.blob.BlobUtils
import com.ralrevio.connector.packets.bolt.blob.IBlob
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver
import com.ralrevio.connector.packets.bolt.blob.StdBlobResult
import com.ralrevio.connector.packets.bolt.sensors.BAngiStatusImplem
import com.ralrevio.connector.packets.bolt.sensors.BAngiStatusListPacket
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState
import com.ralrevio.connector.capabilities.bolt.BoltSensor
import com.ralrevio.common.util.Array as SensorArray
import com.ralrevio.connector.util.CodedValueAccumulator
import com.ralrevio.connector.util.ValueList
import com.ralrevio.connector.util.net.AsyncDownload
import com.ralrevio.crux.track.CruxTrackCfg
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPowerManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ConnectorRulesTest {

    private class Receiver : StdBlobReceiver(0x21) {
        var blob: IBlob? = null
        val rsps = mutableListOf<ByteArray>()
        override fun TAG() = "Receiver"
        override fun onBlob(requestId: Int, seq: Int, blob: IBlob): StdBlobResult {
            this.blob = blob
            return StdBlobResult.SUCCESS
        }
        override fun sendRsp(rs: ByteArray) {
            rsps += rs
        }
    }

    /** A blob cut into 20-byte packets comes back whole; a gap in the sequence is answered. */
    @Test
    fun blobSplitAndReassembly() {
        val data = ByteArray(40) { it.toByte() }
        val packets = BlobUtils.encodeBlobToPackets(data, 7, 0, 0x10, 0x11, 20)
        assertEquals(3, packets.size)
        val rx = Receiver()
        for (p in packets) {
            assertTrue(p.size <= 20)
            val d = Decoder(p)
            rx.addPacket(d, d.uint8() == 0x11)
        }
        assertArrayEquals(data, rx.blob!!.data)
        // reply op code, request id, last sequence, SUCCESS
        assertArrayEquals(byteArrayOf(0x21, 7, 2, 0), rx.rsps.single())

        val gap = Decoder(byteArrayOf(8, 1, 0x55))
        rx.addPacket(gap, true)
        // OUT_OF_SEQUENCE for request 8
        assertArrayEquals(byteArrayOf(0x21, 8, 1, 1), rx.rsps.last())
    }

    /** The advertised service names the sensor type; Wahoo manufacturer data gives product and hardware. */
    @Test
    fun scanRecordDecoding() {
        val hr = ParcelUuid(BluetoothServiceType.getUuid(BluetoothServiceType.HEARTRATE))
        val battery = ParcelUuid(BluetoothServiceType.getUuid(BluetoothServiceType.BATTERY))
        assertEquals(SensorType.HEARTRATE, BluetoothLeScanRecord.getSensorTypeFromServiceUuids(listOf(battery, hr)))
        assertNull(BluetoothLeScanRecord.getSensorTypeFromServiceUuids(listOf(battery)))

        // flags AD, then manufacturer data: company 0x01FC (508, little-endian), product 5, hardware 2
        val record = byteArrayOf(2, 0x01, 0x06, 5, 0xFF.toByte(), 0xFC.toByte(), 0x01, 5, 2, 0)
        val adv = BluetoothLeScanRecord.getAdvDataFromScanRecord(SensorType.HEARTRATE, record)!!
        assertEquals(BluetoothLeAdvData(508, BluetoothLeAdvData.BluetoothLeAdvDataWahoo(5, 2)), adv)
        assertNull(BluetoothLeScanRecord.getAdvDataFromScanRecord(SensorType.HEARTRATE, byteArrayOf(9, 0xFF.toByte(), 1)))
    }

    @Test
    fun productTypesAndDiscoveryCodes() {
        assertEquals(ProductType.WAHOO_TICKR, ProductType.fromName("TICKR 1A2B"))
        assertEquals(SensorType.HEARTRATE, ProductType.WAHOO_TICKR.sensorType)
        assertNull(ProductType.fromName("Unknown Sensor"))
        assertEquals(ProductType.fromCode(28), ProductType.fromCruxWahooProductTypeDevice(1))
        assertNull(ProductType.fromCruxWahooProductTypeDevice(999))
        assertTrue(ProductType.fromCode(79)!!.isPowerMeter)
        assertFalse(ProductType.WAHOO_KICKR_BIKE.isKickr(false))
        assertTrue(ProductType.WAHOO_KICKR_BIKE.isKickr(true))
        assertFalse(ProductType.INTERNAL_GPS.showBattery())

        val result = DiscoveryResult(mapOf(NetworkType.BTLE to DiscoveryResultCode.DISCOVERY_ALREADY_IN_PROGRESS))
        assertTrue(result.getResult(NetworkType.BTLE).success())
        assertEquals(DiscoveryResultCode.FAILED, result.getResult(NetworkType.ANT))
    }

    /** A one-byte counter that wraps still accumulates the true count. */
    @Test
    fun counterRollover() {
        val acc = CodedValueAccumulator(250, 0, 0xFF)
        assertTrue(acc.registerValue(4, 1000))
        assertEquals(10, acc.accumulatedValue)
        assertFalse(acc.registerValue(4, 2000))
    }

    /** The mean of the latest values leaves out their extremes, unless that would leave none. */
    @Test
    fun meanOfTail() {
        val list = ValueList()
        assertNull(list.getMeanTail(5, 1, 1))
        list.add(100.0)
        list.add(2.0)
        assertEquals(51.0, list.getMeanTail(5, 1, 1)!!, 1e-9)
        listOf(9.0, 3.0, 4.0, 0.0).forEach { list.add(it) }
        // the last five are 2, 9, 3, 4, 0: the 0 and the 9 are left out
        assertEquals(3.0, list.getMeanTail(5, 1, 1)!!, 1e-9)
    }

    /** A firmware image read from its text lines goes out as block start, data, block end, then end of transfer. */
    @Test
    fun firmwareImageToPackets() {
        val file = File.createTempFile("image", ".txt")
        file.writeText("@8000\n01 02 03\n\n; a: 34 12 03 00\nq\n")
        val fw = WBFirmware.fromFile(file)!!
        fw.setBootloadCommandVersion(2)
        assertTrue(fw.resetCodePointer())
        val packets = mutableListOf<ByteArray>()
        while (true) {
            val buf = ByteBuffer.allocate(WBFirmware.WF_WFCP_MAX_PACKET_SIZE)
            if (fw.encodeDataPacket(buf).toInt() == 0) break
            packets += buf.array().copyOf(buf.position())
        }
        assertEquals(listOf(4, 5, 6, 7), packets.map { it[0].toInt() })
        assertArrayEquals(byteArrayOf(5, 0, 1, 2, 3), packets[1])
        // checksum and size of side a from the '; a:' line, low byte first
        assertArrayEquals(byteArrayOf(7, 0x34, 0x12, 0, 0, 0, 0, 3, 0, 0, 0), packets[3])
        assertFalse(fw.hasDataToSend())
    }

    /** Standard characteristics decode to their packet class; an empty payload gives none. */
    @Test
    fun standardCharacteristicPackets() {
        val battery = Packet.create(0x2A19, byteArrayOf(0x64)) as BatteryPacket
        assertEquals(100, battery.percent)
        val location = Packet.create(0x2A5D, byteArrayOf(5)) as SensorLocationPacket
        assertEquals(5, location.sensorLocation)
        assertNull(Packet.create(0x2A19, ByteArray(0)))
    }

    /** The sensor list sent to a bike computer decodes whole when a name has letters outside ASCII. */
    @Test
    fun sensorStatusListWithAccentedName() {
        val sensors = SensorArray<BoltSensor.BAngiStatus>()
        sensors.add(BAngiStatusImplem(1, "Pédales", -60, 80, SensorConnectionState.CONNECTED))
        sensors.add(BAngiStatusImplem(2, "Tickr", -70, 50, SensorConnectionState.CONNECTED))
        val rx = Receiver()
        for (p in BAngiStatusListPacket.encodeReqParts(9, sensors, 20)) {
            val d = Decoder(p)
            rx.addPacket(d, d.uint8() == 8)
        }
        val decoded = BAngiStatusListPacket.decodeReq(rx.blob!!)!!
        assertEquals(listOf("Pédales", "Tickr"), decoded.map { it.displayName })
        assertEquals(listOf(80, 50), decoded.map { it.batteryPercent })
    }

    /** A saved primary accelerometer is still the primary one when read back. */
    @Test
    fun primaryAccelerometerSurvivesSaving() {
        val saved = AccelConnectionParams(40000, 1000000, true).serialize()
        assertTrue((ConnectionParams.deserialize(saved) as AccelConnectionParams).isPrimary)
    }

    /** A standard blob response reads back its result code, and no custom bytes follow it. */
    @Test
    fun stdBlobRspReadsResultCode() {
        val rx = Receiver()
        rx.addPacket(Decoder(byteArrayOf(8, 1, 0x55)), true)
        val rsp = StdBlobReceiver.decodeStdBlobRsp(Decoder(rx.rsps.single()))!!
        assertEquals(1, rsp.resultCode) // OUT_OF_SEQUENCE
        assertEquals(0, rsp.customBytes.size)
    }

    /** The answer to a GetActivityType request decodes to its packet. */
    @Test
    fun txcpGetActivityTypeResponse() {
        // response type, the request's opcode, Success, RUNNING
        val rsp = Decoder(byteArrayOf(0xFE.toByte(), TXCPR_GetActivityTypePacket.encodeReq(), 1, 1))
        val packet = TXCP_Packet.create(rsp) as TXCPR_GetActivityTypePacket
        assertEquals(ActivityType.RUNNING, packet.activityType)
    }

    /** The wind zone, like the other zones, has no instant value. */
    @Test
    fun windZoneIsNotInstant() {
        assertFalse(CruxDataType.WIND_ZONE.supportsInstant())
    }

    /** A second caller asking for a connection that exists already hears that connection's events too. */
    @Test
    fun secondRequesterOfAConnectionHearsItsEvents() {
        val set = simConnectionSet()
        val heard = mutableListOf<SensorConnectionState>()
        val first = set.requestSensorConnection(SIMDeviceRadar.CP, null, 0, object : SensorConnection.Listener() {})
        val second = set.requestSensorConnection(SIMDeviceRadar.CP, null, 0, object : SensorConnection.Listener() {
            override fun onSensorConnectionStateChanged(sensorConnection: SensorConnection, sensorConnectionState: SensorConnectionState) {
                heard += sensorConnectionState
            }
        })
        assertSame(first, second)
        ShadowLooper.idleMainLooper()
        assertTrue(heard.toString(), heard.contains(SensorConnectionState.CONNECTED))
    }

    /** The simulated shifter's mock presses give a press packet. */
    @Test
    fun simulatedShifterBuildsPressPacket() {
        val set = simConnectionSet()
        val trackCfg = object : CruxTrackCfg() {
            override fun onGetValueNum(group: Int, sid: Int) = Float.MAX_VALUE
            override fun onSetValueNum(group: Int, sid: Int, value: Float) {}
            override fun onGetValuePtr(group: Int, sid: Int) = 0L
            override fun onSetValuePtr(group: Int, sid: Int, cppObj: Long) = false
            override fun onGetValueStr(group: Int, sid: Int): String? = null
            override fun onSetValueStr(group: Int, sid: Int, value: String?) {}
        }
        val shifter = set.requestSensorConnection(SIMDeviceAntShifter.CP, trackCfg, 0, null).device
        val data = SIMDeviceAntShifter::class.java.getDeclaredMethod("sendNextPressPacket")
            .apply { isAccessible = true }.invoke(shifter) as ByteArray
        assertEquals(8, data.size)
        // single press 1 is the first in the list
        assertEquals(1, data[2].toInt())
    }

    /** A download begun off the main thread that fails before begin() takes its wake lock still releases it. */
    @Test
    fun quickDownloadFailureReleasesTheWakeLock() {
        val failed = CountDownLatch(1)
        val download = AsyncDownload("http://127.0.0.1:1/", ByteArrayOutputStream(), RuntimeEnvironment.getApplication(), object : AsyncDownload.Observer {
            override fun onDownloadProgressChanged(sender: AsyncDownload, percent: Int) {}
            override fun onDownloadComplete(sender: AsyncDownload) {}
            override fun onDownloadFailed(sender: AsyncDownload, reason: AsyncDownload.AsyncDownloadError) = failed.countDown()
        })
        fun idleUntilFailedOr(ms: Long) {
            val deadline = System.currentTimeMillis() + ms
            while (failed.count > 0 && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(10)
            }
        }
        // While this thread holds the wake lock's monitor, begin() waits to take the lock, as a slow thread would.
        val wakeLock = AsyncDownload::class.java.getDeclaredField("mWakeLock").apply { isAccessible = true }.get(download)
        val starter = synchronized(wakeLock) {
            Thread { download.begin() }.apply { start() }.also { idleUntilFailedOr(2_000) }
        }
        starter.join()
        idleUntilFailedOr(10_000)
        assertEquals(0, failed.count)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    /** Wi-Fi trainer services share one worker thread instead of each starting its own. */
    @Test
    fun wifiTrainerServicesShareOneWorkerThread() {
        fun workers() = Thread.getAllStackTraces().keys.count { it.name == "WFTNPService-WorkerThread" }
        val before = workers()
        repeat(2) {
            object : WFTNPService(NsdServiceInfo(), null) {
                override fun onPollDiscovery(connectionParams: WFTNPConnectionParams?) {}
            }
        }
        assertTrue(workers() - before <= 1)
    }

    private fun simConnectionSet() = SensorConnectionSet(RuntimeEnvironment.getApplication(), "test", object : SensorConnectionSet.Observer {
        override fun isDiscovering(networkType: NetworkType) = false
        override fun startDiscovery(discoveryListener: DiscoveryListener, vararg networkTypes: NetworkType) = DiscoveryResult()
        override fun stopDiscovery(discoveryListener: DiscoveryListener) {}
    })
}
