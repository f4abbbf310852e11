/*
 * Turns raw Bluetooth characteristic bytes into typed packet objects, and is the shared base for
 * every such packet. Each packet keeps an integer type code from the PacketType constants plus a
 * wall-clock time and an uptime, all fixed when it is constructed. The static create method loads
 * the bytes into a per-thread reusable Decoder and switches on the characteristic type to a
 * subclass constructor or static factory, returning null for empty, unsupported, ignored or
 * undecodable input. Decoding failures are logged with the payload in hex, and a shared concurrent
 * map lets each distinct failing payload be reported as a tracked event only once. Subclasses must
 * implement toString and can format numbers with fmt2, which shares one lock-guarded
 * DecimalFormat.
 */
package com.ralrevio.connector.packets;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.packets.batt.BatteryPacket;
import com.ralrevio.connector.packets.batt.PowerStatePacket;
import com.ralrevio.connector.packets.bolt.cfg.BCfgPacket;
import com.ralrevio.connector.packets.bolt.file.BFilePacket;
import com.ralrevio.connector.packets.bolt.notif.BNotifPacket;
import com.ralrevio.connector.packets.bolt.sensors.BSensorPacket;
import com.ralrevio.connector.packets.bolt.share.BSharePacket;
import com.ralrevio.connector.packets.device.FirmwareRevisionPacket;
import com.ralrevio.connector.packets.device.HardwareRevisionPacket;
import com.ralrevio.connector.packets.device.ManufacturerNamePacket;
import com.ralrevio.connector.packets.device.ModelNumberPacket;
import com.ralrevio.connector.packets.device.SerialNumberPacket;
import com.ralrevio.connector.packets.device.SoftwareRevisionPacket;
import com.ralrevio.connector.packets.device.SystemIdPacket;
import com.ralrevio.connector.packets.dfu.DFUCP_Packet;
import com.ralrevio.connector.packets.dfu4.DFU4CP_Packet;
import com.ralrevio.connector.packets.dtcp.DTCP_Packet;
import com.ralrevio.connector.packets.dwe.DWE_Packet;
import com.ralrevio.connector.packets.fd.FD_Packet;
import com.ralrevio.connector.packets.firmware.FCP_Packet;
import com.ralrevio.connector.packets.general.AppearencePacket;
import com.ralrevio.connector.packets.general.DeviceNamePacket;
import com.ralrevio.connector.packets.general.PeriphPrefConnParamPacket;
import com.ralrevio.connector.packets.general.SensorLocationPacket;
import com.ralrevio.connector.packets.gymconn.GCMeasurementPacket;
import com.ralrevio.connector.packets.gymconn.GCProgramNamePacket;
import com.ralrevio.connector.packets.gymconn.GCStateNamePacket;
import com.ralrevio.connector.packets.gymconn.GCStatePacket;
import com.ralrevio.connector.packets.gymconn.GCTypePacket;
import com.ralrevio.connector.packets.gymconn.udcp.GCUDCP_Packet;
import com.ralrevio.connector.packets.mam.MAM_Packet;
import com.ralrevio.connector.packets.txcp.TXCP_Packet;
import com.ralrevio.connector.packets.txmac.TXMAC_Packet;
import com.ralrevio.connector.packets.wccp.WCCP_Packet;
import com.ralrevio.connector.packets.weight.WeightScaleControlPointPacket;
import com.ralrevio.connector.packets.wsd.WSD_Packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-instance state is only the type code and two timestamps (plus a lazily cached TimeInstant);
 * the static decoder, error map and formatter are shared by every subclass and every thread.
 */
@SuppressWarnings({"FieldCanBeLocal", "SameParameterValue", "unused"})
public abstract class Packet {

    // Log tag passed to every Log call in create.
    private static final String TAG = "Packet";

    // DecimalFormat is not thread-safe, so both fmt2 overloads synchronize on this one instance.
    // The pattern "0.00" always prints at least one integer digit and exactly two decimals, e.g.
    // 12.3456 becomes "12.35" and 0.5 becomes "0.50". Built without an explicit locale, it uses
    // the default locale's symbols, so the decimal separator may be a comma.
    private static final DecimalFormat DF2 = new DecimalFormat("0.00");

    // Do not create a new Decoder each time
    private static final ThreadLocal<Decoder> sDecoderRef = new ThreadLocal<Decoder>() {
        // Each thread lazily gets its own Decoder, so concurrent create calls on different threads
        // never share a read position or buffer.
        @Override
        protected Decoder initialValue() {
            // The empty array is replaced by reset in create before any read. Because the same
            // Decoder serves every decode on a thread, subclass constructors and factories should
            // take what they need during the call rather than keep the decoder.
            return new Decoder(new byte[0]);
        }
    };

    // Used to only track packet decoding errors once per session
    private static final Map<String, Boolean> sTrackedDecodingErrors = new ConcurrentHashMap<>();

    // Packet type codes as plain int constants, not an enum. Values are neither contiguous nor in
    // declaration order, and some are written in hex and some in decimal. Nothing here checks that
    // values are distinct, so when adding one, convert hex to decimal and compare against every
    // existing value.
    public static class PacketType {
        public static final int AppearencePacket = 0;
        public static final int BtleBatteryLevelPacket = 1;
        /**
         * 41 is listed out of numeric order; create uses it to tag BatteryPacket decoded from the
         * battery level state characteristic, keeping it apart from the plain level packet (1).
         */
        public static final int BtleLevelStatePacket = 41; // 0x29
        public static final int CPMM_Packet = 2;
        public static final int CSCM_Packet = 3;
        public static final int DataTransferControlPointPacket = 4; // 0x04
        public static final int DeviceNamePacket = 5;// 0x05

        public static final int DFUCP_ReceiptNotificationPacket = 6;
        public static final int DFUCP_RequestProductIdPacket = 7;
        public static final int DFUCPR_InitDfuParamsPacket = 8;
        public static final int DFUCPR_RecieveFirmwareImagePacket = 9;
        public static final int DFUCPR_ReportReceivedSizePacket = 10;
        public static final int DFUCPR_StartDfuPacket = 11;
        public static final int DFUCPR_ValidateFirmwarePacket = 12;
        public static final int DFU4CP_ReceiptNotificationPacket = 13;
        public static final int DFU4CP_RequestDfuInfoPacket = 14;
        public static final int DFU4CP_RequestProductInfoPacket = 15;
        public static final int DFU4CPR_InitDfuParamsPacket = 16;
        public static final int DFU4CPR_InitDfuParamsPacketWait = 17;
        public static final int DFU4CPR_RecieveFirmwareImagePacket = 18;
        public static final int DFU4CPR_ReportReceivedSizePacket = 19;
        public static final int DFU4CPR_StartDfuPacket = 20;
        public static final int DFU4CPR_ValidateFirmwarePacket = 21;
        public static final int DisplayControlPointPacket = 22;   //0x16
        public static final int FCP_PacketResponsePacket = 23;   //0x17
        public static final int FCP_ReadDeviceInfoPacket = 24;   //0x18
        public static final int FCP_SelfTestInfoPacket = 25;   //0x19
        public static final int FCPR_BootloadVersionPacket = 26;   //0x1A
        public static final int FCPR_DisableDebugPacket = 27;   //0x1B
        public static final int FCPR_DisableJTAGPacket = 28;   //0x1C
        public static final int FCPR_EnableDebugPacket = 29;   //0x1D
        public static final int FCPR_EnableJTAGPacket = 30;   //0x1E
        public static final int FCPR_EndTransferPacket = 31;   //0x1F
        public static final int FCPR_GoToDfuModePacket = 32;   //0x20
        public static final int FCPR_InitDataTansferPacket = 33;   //0x21
        public static final int FCPR_ReadDeviceInfoPacket = 34;   //0x22
        public static final int FCPR_SelfTestCommandPacket = 35;   //0x23
        public static final int FirmwareControlPointPacket = 36;   //0x24
        public static final int FirmwareRevisionPacket = 37;   //0x25
        public static final int HardwareRevisionPacket = 38;   //0x26
        public static final int CrankSpeedPacket = 40;
        public static final int ManufacturerNamePacket = 42;    //0x2A
        public static final int ModelNumberPacket = 43;    //0x2B
        public static final int PowerStatePacket = 44;    //0x2C
        public static final int SerialNumberPacket = 45;    //0x2D
        public static final int SoftwareRevisionPacket = 46;    //0x2E
        public static final int SystemIdPacket = 47;    //0x2F
        /**
         * 48 is also the value hinted by the trailing hex comment (0x30); the same decimal/hex
         * pairing holds for the commented constants above.
         */
        public static final  int FD_Packet                    = 48; // 0x30
        public static final int CPMCPSR_StartSensorOffsetPacket = 91;  //0x5B
        public static final int CPMCPSR_SetCrankLengthPacket = 92;  //0x5C
        public static final int CPMCPSR_GetCrankLengthPacket = 93;  //0x5D
        public static final int RSCM_Packet = 95;  //0x5F
        public static final int WCCPR_ConnectionInitPacket = 96;  //0x60
        public static final int WCCPR_ConnectionAppNamePacket = 97;
        public static final int WCCPR_ConnectionAppUuidPacket = 98;  //0x62
        public static final int WCCPR_ConnectionConfirmPacket = 99;
        public static final int WCCPR_ConnectionDeviceNamePacket = 100;
        public static final int WCCP_ConnectionConfirmPacket = 101;
        public static final int TXMAC_Packet = 102;  //0x66
        public static final int MAM_Packet = 103;
        public static final int FCP_RebootPacket = 105;  //0x69
        public static final int FCP_DataPacket = 106;  //0x6A
        public static final int DFUCP_ExitDfuPacket = 107;
        public static final int DFUCP_ActivateAndResetPacket = 108;
        public static final int DFU_DataPacket = 109;
        public static final int DFU4CP_ExitDfuPacket = 110;  //0x6E
        public static final int FCP_GoToDfuModePacket = 113;  //0x71
        public static final int WF_DFU_DataPacket = 112;
        public static final int DFU4CP_ActivateAndResetPacket = 111;
        public static final int DTCP_DeleteConfigPacket = 114;  //0x72
        public static final int DTCP_ElementUpdatePacket = 115;  //0x73
        public static final int DTCPR_DataPacket = 116;  //0x74
        public static final int TXCPR_AbortOperationPacket = 117;
        public static final int TXCPR_GetDumpPacket = 118;  //0x76
        public static final int TXCPR_EraseActivitiesPacket = 119;  //0x77
        public static final int TXCPR_GetActivityPacket = 120;  //0x78
        public static final int TXCPR_GetSummariesPacket = 121;  //0x79
        public static final int TXCPR_StopActivityPacket = 122;  //0x7A
        public static final int TXCPR_GetActivityCalibrationPacket = 123;  //0x7B
        public static final int TXCPR_GetActivityTypePacket = 124;  //0x7C
        public static final int TXCPR_GetAppConfigPacket = 125;  //0x7D
        public static final int TXCPR_GetCurrentSummaryPacket = 126;  //0x7E
        public static final int TXCPR_GetDeviceTimePacket = 127;  //0x7F
        public static final int TXCPR_VibratePacket = 128;  //0x80
        public static final int TXCPR_ResetActivityCalibrationPacket = 129;  //0x81
        public static final int TXCPR_ResetAppConfigPacket = 130;  //0x82
        public static final int TXCPR_SetActivityCalibrationPacket = 131;  //0x83
        public static final int TXCPR_SetActivityTypePacket = 132;  //0x84
        public static final int TXCPR_SetAppConfigPacket = 133;  //0x85
        public static final int TXCPR_SetDeviceTimePacket = 134;  //0x86
        public static final int TXCPE_ActivityEndedPacket = 139;  //0x8B
        public static final int TXCPE_ActivityPartPacket = 135;  //0x87
        public static final int TXCPE_ActivityStartedPacket = 138;  //0x8A
        public static final int TXCPE_DumpPartPacket = 137;  //0x89
        public static final int TXCPE_SummariesPartPacket = 136;  //0x88
        public static final int WCCP_PingPacket = 142;
        public static final int WF_DFU_SizePacket = 141;
        public static final int DFU_SizePacket = 140;  //0x8C
        public static final int DTCPR_ConfigHashPacket = 84;  //0x54
        public static final int DTCPR_EndTransferPacket = 86;  //0x56
        public static final int DTCPR_InitDataTransferPacket = 85;  //0x55
        public static final int DTCP_PacketResponsePacket = 87;  //0x57
        public static final int WCCP_ShutdownPacket = 143;
        /**
         * 179 sits right after GCSensorMeasurementInputPacket (0xB2 = 178) and right before
         * PeriphPrefConnParamPacket (180) and GCSendHeartratePacket (0xB5 = 181), so the hex and
         * decimal constants interleave in this range.
         */
        public static final int SensorLocationPacket = 179;
        public static final int PeriphPrefConnParamPacket = 180;
        public static final int DWE_Packet = 144;
        public static final int AncsCommand = 193;
        public static final int DCPR_NotificationDisplayPacket = 192;
        public static final int DCP_DisplayStatePacket = 400;
        public static final int DCPR_BacklightPacket = 401;
        public static final int DCPR_ColorInvertedPacket = 402;
        public static final int DCPR_PagePacket = 403;
        public static final int DCPR_DatePacket = 404;
        public static final int DCPR_DateDisplayOptionsPacket = 405;
        public static final int DCPR_ConfigVersionsPacket = 406;
        public static final int DCPR_AutoPageScrollPacket = 407;
        public static final int DCPR_SleepOnDisconnectPacket = 408;
        public static final int DCPR_PlaySoundPacket = 409;
        public static final int CruxInstantPacket = 283;
        public static final int CruxDeltaPacket = 284;
        public static final int HCPR_SetFanSpeedPacket = 276;
        public static final int HCPR_GetFanSpeedPacket = 275;
        public static final int HCPE_FanSpeedPacket = 282;
        public static final int HCPR_GetConfigPacket = 277;
        public static final int HCPR_SetConfigPacket = 278;
        public static final int HCPR_ResetConfigPacket = 279;
        public static final int HCPR_GetModePacket = 280;
        public static final int HCPR_SetModePacket = 281;
        public static final int HCPE_ModePacket = 300;
        public static final int HCPE_SettingsPacket = 302;
        public static final int ManualZeroCalibrationResultPacket = 301;
        public static final int RawAntBtlePacket = 303;
        public static final int FECGeneralDataPacket = 235;
        public static final int FECCalibrationRequestResponsePacket = 236;
        public static final int CpmCtfCalibrationRequiredPacket = 233;
        public static final int FECCalibrationInProgressPacket = 237;
        public static final int FECSpecificTrainerDataPacket = 238;
        public static final int FECCapabilitiesPacket = 239;
        public static final int FECUserConfigurationPacket = 240;
        /**
         * Hex-valued: 0x00ea is 234, between CpmCtfCalibrationRequiredPacket (233) and
         * FECGeneralDataPacket (235); the tyre pressure codes 0x0110 to 0x0112 are 272 to 274.
         */
        public static final int ANTManufacturerIdentificationPacket = 0x00ea;
        public static final int ANTTyrePressureMainPacket = 0x0110;
        public static final int ANTTyrePressureAlertPacket = 0x0111;
        public static final int ANTTyrePressureTempPacket = 0x0112;
        /**
         * 0x0047 is 71, adjacent to CPMCPW_SetGradePacket (0x48 = 72) and
         * CPMCPW_SetRollingResistancePacket (0x49 = 73).
         */
        public static final int WeightScaleControlPointPacket = 0x0047;
        public static final int CruxRateAccumPacket = 320;
        public static final int CruxBtleWrite = 319;
        public static final int BSensorStatusPacket = 170;
        public static final int BConnectWifiPacket = 149;
        public static final int BWifiStatusPacket = 148;
        public static final int BWifiNetworkDataPacket = 147;
        public static final int BStartWifiScanPacket = 145;
        public static final int BGetShareSiteAuthStatusPacket = 156;
        public static final int BGetWorkoutStatusPacket = 157;
        public static final int BStopWifiScanPacket = 146;
        public static final int BFitStartTransferPacket = 214;
        public static final int BFitStopTransferPacket = 215;
        public static final int BWorkoutDeletionsReqPart = 216;
        public static final int BWorkoutDeletionsRsp = 217;
        public static final int BPartitionInfoCfgPacket = 211;
        public static final int BMapActionCfgPacket = 212;
        public static final int BForgetWifiPacket = 150;
        public static final int BMapStatusCfgPacket = 213;
        public static final int CruxBatteryPacket = 207;
        public static final int MuscleOxygenPacket = 209;
        public static final int GearSelectionPacket = 208;
        public static final int CPMCPW_SetGradePacket = 0x48;
        public static final int CPMCPW_SetRollingResistancePacket = 0x49;
        public static final int CPMCPW_SetStdModePacket = 0xB8;
        public static final int GCSendCadencePacket = 0xB6;
        public static final int GCSendHeartratePacket = 0xB5;
        public static final int GCSendHeartrateCadencePacket = 0xB7;
        public static final int BCompCfgPacketV1 = 0x98;
        public static final int BWifiNetworkNamePacket = 0x97;
        public static final int BDeleteShareSitePacket = 0x9A;
        public static final int BShareAuthDataPacket = 0x99;
        public static final int BAllowWifiPacket = 0x9B;
        public static final int BWorkoutDataV1Packet = 0x9F;
        public static final int BBoltCfgPacketV1 = 0xA4;
        public static final int BNotifReqPacket = 0xA3;
        public static final int BDisplayCfgPacketV1 = 0xA6;
        public static final int BSensorCfgPacketV1 = 0xA5;
        public static final int BPairSensorPacket = 0xAB;
        public static final int BSensorManagerStatusPacket = 0xAC;
        public static final int BStartDiscoveryPacket = 0xA8;
        public static final int BStopDiscoveryPacket = 0xA9;
        public static final int GCTypePacket = 0xAE;
        public static final int GCStatePacket = 0xAF;
        public static final int GCStateNamePacket = 0xB0;
        public static final int GCProgramNamePacket = 0xB1;
        public static final int GCMeasurementPacket = 0xAD;
        public static final int BCPR_BikeConfigPacket = 0x133;
        public static final int BCPE_HealthDataPacket = 0x138;
        public static final int BCPR_GetHealthDataPacket = 0x137;
        public static final int CruxBoltPrefsPacket = 0xA7;
        /**
         * 0xB2 is 178, the value just below SensorLocationPacket (179), which is declared in
         * decimal.
         */
        public static final int GCSensorMeasurementInputPacket = 0xB2;
        public static final int BSetRiderLocationPacket = 0xBD;
        public static final int BSetRiderNamePacket = 0xBE;
        public static final int BNotifEventPacket = 0x013A;
        public static final int GCUDCPR_ItemUploadPacket = 0xC7;
        public static final int GCUDCPR_UploadIssuesPacket = 0xC8;
        public static final int GCUDCPR_UserDataInputPacket = 0xC9;
        public static final int GCUDCPR_RequestSupportedWorkoutPacket = 0xCA;
        public static final int GCUDCPE_UserInfoInEffectPacket = 0xCB;
        public static final int GCUDCPE_ItemUploadPacket = 0xCC;
        public static final int GCUDCPE_UploadIssuesPacket = 0xCD;
        public static final int GCCCPR_GetControlFeaturesPacket = 244;
        public static final int GCCCPR_ResetPacket = 245;
        public static final int GCCCPR_SetValuePacket = 246;
        public static final int GCCCPR_WorkoutControlPacket = 247;
        public static final int GCCCPR_GetSpeedSettingsPacket = 248;
        public static final int GCCCPR_GetInclineSettingsPacket = 249;
        public static final int GCCCPR_GetResistanceSettingsPacket = 250;
        public static final int GCCCPR_GetTargetPowerSettingsPacket = 251;
        public static final int GCCCPR_GetTargetHeartRateSettingsPacket = 252;
        public static final int GCCCPR_GetIndoorBikeValueSettingsPacket = 253;
        public static final int BUnknownOpCodePacket = 0xBF;
        public static final int BFileGetInfosReqPart = 0xDD;
        public static final int BFileGetInfosRsp = 0xDE;
        public static final int BFileInfosPart = 0xDF;
        public static final int BFileStartTransferReqPart = 0xE0;
        public static final int BFileStartTransferRsp = 0xE1;
        public static final int BFileStopTransfer = 0xE2;
        public static final int BFileDataPacket = 0xE3;
        /**
         * Decimal among hex neighbours: 306 equals 0x132, one below BCPR_BikeConfigPacket (0x133 =
         * 307).
         */
        public static final int BFileDataRsp = 306;
        public static final int BConnectHiddenWifiReqPart = 0xDA;
        public static final int BConnectHiddenWifiRsp = 0xDB;
        public static final int BSendRouteInfoReqPart = 0xE4;
        public static final int BSendRouteInfoRsp = 0xE5;
        public static final int CPMCPF_Packet = 0xdc;
        public static final int BUpgradeActionPacket = 0xC6;
        public static final int BGetRouteInfoReq = 0xe6;
        public static final int BRemoteWorkoutCmdEventPacket = 0xe8;
        public static final int BRemoteWorkoutCmdReq = 328;
        public static final int BDisplayCfgResetPacket = 0xbc;
        public static final int BRemoteWorkoutCmdRsp = 329;
        public static final int BSendPlanIdReqPart = 0xf1;
        public static final int BSendPlanIdRsp = 0xf2;
        public static final int BGetPlanIdReq = 0xf3;
        public static final int BBroadcastRequestPacket = 330;
        public static final int BGetSensorCfgPacketV2 = 271;
        public static final int BPlanSyncRemoteReq = 332;
        public static final int BGetAppCfgPacketV2 = 270;
        public static final int BNotifFindMyELEMNT = 339;
        public static final int BRouteSyncRemoteReq = 343;
        public static final int BGetRemoteRowsPacket1 = 344;
        public static final int BAmsEntityUpdate = 346;
        public static final int BWakeupHint = 345;
        public static final int BAmsCommandRequest = 347;
        public static final int BAngiStatusListPacket = 0x139;
        public static final int BNotifConnectAncs = 186;
        public static final int BNotifAncsConnectResult = 187;
        public static final int BWorkoutDataV2Rsp = 0x0142;
        public static final int BWorkoutDataV2Part = 0x0141;
        public static final int BFileMtuValidationRsp = 0x0146;
        public static final int BFileUnknownOpCodeRsp = 0x0147;
        public static final int BFileMtuValidationReq = 0x0145;
        public static final int BWorkoutDataV2ReqRsp = 0x0144;
        public static final int BWorkoutDataV2Req = 0x0143;
        public static final int FCPR_GetPedalAutoCalibrationPacket = 340;
        public static final int FCPR_SetPedalAutoCalibrationPacket = 341;
        public static final int ATCPR_GetAutoSpindownResultsPacket = 333;
        public static final int ATCPE_AutoSpindownResultsPacket = 334;
        public static final int ATCPE_NoAutoSpindownResultsAvailablePacket = 335;
        public static final int ATCPR_GetWheelBasePacket = 256;
        public static final int ATCPR_SetWheelBasePacket = 257;
        public static final int ATCPR_GetHubHeightPacket = 254;
        public static final int ATCPR_SetHubHeightPacket = 255;
        public static final int ATCPR_SetTargetTiltPacket = 259;
        public static final int ATCPR_GetTargetTiltPacket = 258;
        public static final int ATCPR_GetTiltPacket = 260;
        public static final int ATCPR_GetTiltLimitsPacket = 261;
        public static final int ATCPR_GetTiltModePacket = 262;
        public static final int ATCPE_HubHeightChangedPacket = 263;
        public static final int ATCPE_WheelBaseChangedPacket = 264;
        public static final int ATCPE_TargetTiltChangedPacket = 265;
        public static final int ATCPE_TiltChangedPacket = 266;
        public static final int ATCPE_TiltLimitsAvailablePacket = 268;
        public static final int ATCPE_TiltLimitsChangedPacket = 267;
        public static final int ATCPE_TiltModeChangedPacket = 269;
        public static final int ATCPR_SetZeroTiltOffsetPacket = 309;
        public static final int ATCPR_GetZeroTiltOffsetPacket = 310;
        public static final int FCPR_ReadIdInfoPacket = 308;
        public static final int PPM_MagnetStatusCodec_GetRsp = 295;
        public static final int PPM_CrankLengthCodec_GetRsp = 294;
        public static final int PPM_MagnetCalibModeCodec_GetRsp = 291;
        public static final int PPM_MagnetCalibModeCodec_EnterRsp = 289;
        public static final int PPM_MagnetCalibModeCodec_ExitRsp = 290;
        public static final int PPM_ManualZeroCodec_Rsp = 285;
        public static final int PPM_ForcePreviewCodec_Rsp = 286;
        public static final int PPM_AutoZeroModeCodec_GetRsp = 287;
        public static final int PPM_AutoZeroModeCodec_SetRsp = 288;
        public static final int PPM_SensorModeCodec_GetRsp = 292;
        public static final int PPM_SensorModeCodec_SetRsp = 293;
        public static final int PPM_CoastingPacket = 299;
        public static final int PPM_PayloadPacket0 = 296;
        public static final int PPM_PayloadPacket1 = 297;
        public static final int PPM_PayloadPacket2 = 298;
        public static final int FCP_PedalOffsetCalibrationPacket = 338;
        public static final int WSDR_DisableClmTypesPacket = 315;
        public static final int WSDR_EnableClmTypesPacket = 316;
        public static final int WSD_ClmMessageSinglePacket = 317;
        public static final int WSD_ClmMessageBlobPacket = 318;

        /**
         * Marker for int fields, parameters and return values that hold PacketType codes. With
         * SOURCE retention it is dropped after compilation and lists no allowed values, so any int
         * is still accepted at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface PacketTypeEnum {
        }
    }

    // Checked exception carrying only a message; since create catches every Exception, one thrown
    // during decoding ends as a logged null result like any other failure.
    public static class PacketDecodingError extends Exception {

        public PacketDecodingError(String message) {
            super(message);
        }

    }

    // Wall-clock time in milliseconds, from TimeInstant.nowMs() or supplied by the caller; getTime
    // derives mTime from it.
    private final long mTimeMs;

    // Uptime in milliseconds, kept separate from mTimeMs because the constructors let the two be
    // set independently.
    private final long mUpTimeMs;

    // Immutable type code compared by isType and returned by getPacketType.
    @PacketType.PacketTypeEnum
    private final int mPacketType;

    // Null until the first getTime call, which builds it from mTimeMs and reuses it afterwards.
    private TimeInstant mTime;

    // Both timestamps are taken when the subclass object is constructed, so for packets built in
    // create they mark the moment of decoding.
    protected Packet(@PacketType.PacketTypeEnum int packetType) {
        mPacketType = packetType;
        mTimeMs = TimeInstant.nowMs();
        mUpTimeMs = TimePeriod.upTimeMs();
    }

    // Only the uptime comes from the caller; the wall time is still read now, so the two stamps
    // can describe different moments if upTimeMs was captured earlier.
    protected Packet(@PacketType.PacketTypeEnum int packetType, long upTimeMs) {
        mPacketType = packetType;
        mTimeMs = TimeInstant.nowMs();
        mUpTimeMs = upTimeMs;
    }

    // Both stamps come from the caller and are stored as given, with no check that they agree with
    // each other or with the current clock.
    protected Packet(@PacketType.PacketTypeEnum int packetType, long timeMs, long upTimeMs) {
        mPacketType = packetType;
        mTimeMs = timeMs;
        mUpTimeMs = upTimeMs;
    }

    @PacketType.PacketTypeEnum
    public int getPacketType() {
        return mPacketType;
    }

    /**
     * Calculate TimeInstant only when requested.
     *
     * @return TimeInstant for packet
     */
    @Deprecated
    public synchronized TimeInstant getTime() {
        // Synchronized so the null check and the assignment happen together; since mTimeMs is
        // final, every call returns the same cached instance once it exists.
        if (mTime == null)
            mTime = TimeInstant.fromMs(mTimeMs);

        return mTime;
    }

    // Returns the raw milliseconds without creating a TimeInstant, which avoids the allocation
    // getTime makes on its first call.
    public long getTimeMs() {
        return mTimeMs;
    }

    /**
     * Returns {@link TimePeriod#upTimeMs()} when the packet was created.
     *
     * @return {@link TimePeriod#upTimeMs()}
     */
    public long getUpTimeMs() {
        return mUpTimeMs;
    }

    // Plain numeric comparison; any int equal to the stored code matches, because the type codes
    // carry no runtime checking.
    public boolean isType(@PacketType.PacketTypeEnum int packetType) {
        return mPacketType == packetType;
    }

    // Re-declared abstract so that every concrete packet must provide its own text form instead of
    // inheriting Object's.
    @Override
    public abstract String toString();

    /**
     * Decodes a packet received on the given Bluetooth characteristic.
     *
     * @param characteristicType a {@link BluetoothCharacteristicType} value
     * @param data               the raw characteristic data
     * @return the decoded packet, or null if not supported or not decodable
     */
    public static Packet create(int characteristicType, byte[] data) {
        // Null or zero-length input is rejected before the shared decoder is touched. It is logged
        // but not tracked as a decoding error, and the caller gets null.
        if (data == null || data.length == 0) {
            Log.e(TAG, "create", characteristicType, "empty data");
            return null;
        }

        // Remains null for the unsupported, ignored and default cases, so those paths return null
        // without going through the catch block.
        Packet packet = null;

        // Each call on a thread reuses that thread's decoder, so reset must come before any read
        // or the previous call's bytes would be read.
        final Decoder decoder = sDecoderRef.get();
        decoder.reset(data);

        // Covers the whole switch, so an exception from any subclass constructor or factory,
        // including Decoder reads, ends in the catch block and becomes a null result.
        try {
            switch (characteristicType) {
                // Characteristics listed here are recognised but not decoded by this method; each
                // arrival logs an error naming the characteristic and returns null.
                case BluetoothCharacteristicType.UNKNOWN:
                case BluetoothCharacteristicType.ANCS_NOTIFICATION_SOURCE:
                case BluetoothCharacteristicType.NORDIC_DFU_PACKET:
                case BluetoothCharacteristicType.TEMPERATURE:
                case BluetoothCharacteristicType.AMS_REMOTE_COMMAND:
                case BluetoothCharacteristicType.AMS_ENTITY_UPDATE:
                case BluetoothCharacteristicType.ANCS_DATA_SOURCE:
                case BluetoothCharacteristicType.ANCS_CONTROL:
                case BluetoothCharacteristicType.DISPLAY_CONTROL_POINT:
                case BluetoothCharacteristicType.GYMCONN_FE_SENSOR_MEASUREMENT_INPUT:
                case BluetoothCharacteristicType.GYMCONN_FE_CONTROL_CONTROL_POINT:
                case BluetoothCharacteristicType.WAHOO_DFU_PACKET:
                case BluetoothCharacteristicType.AMS_ENTITY_ATTR:
                    Log.e(TAG, "create packet not supported", BluetoothCharacteristicType.toString(characteristicType));
                    break;

                // Characteristics handled by a static create or decode method return whatever that
                // method gives back, null included, while fixed-layout ones call a constructor
                // directly.
                case BluetoothCharacteristicType.NORDIC_DFU_CONTROL_POINT:
                    packet = DFUCP_Packet.create(decoder);
                    break;

                case BluetoothCharacteristicType.GENERAL_DEVICE_NAME:
                    packet = new DeviceNamePacket(decoder);
                    break;

                case BluetoothCharacteristicType.GENERAL_APPEARANCE:
                    packet = new AppearencePacket(decoder);
                    break;

                case BluetoothCharacteristicType.GENERAL_PERIPHERAL_PREF_CONN_PARAMS:
                    packet = PeriphPrefConnParamPacket.decode(decoder);
                    break;

                // Reads a single unsigned byte and ignores any bytes after it, e.g. data {0x64}
                // gives a level of 100 tagged BtleBatteryLevelPacket (1).
                case BluetoothCharacteristicType.BATT_LVL:
                    packet = new BatteryPacket(PacketType.BtleBatteryLevelPacket, decoder.uint8());
                    break;

                case BluetoothCharacteristicType.BATT_PWR_STATE:
                    packet = new PowerStatePacket(decoder);
                    break;

                // Same one-byte decoding as the level characteristic, but tagged
                // BtleLevelStatePacket (41), so consumers can separate the two with isType.
                case BluetoothCharacteristicType.BATT_LVL_STATE:
                    packet = new BatteryPacket(PacketType.BtleLevelStatePacket, decoder.uint8());
                    break;

                case BluetoothCharacteristicType.DEVICE_SYSTEM_ID:
                    packet = new SystemIdPacket(decoder);
                    break;

                case BluetoothCharacteristicType.MODEL:
                    packet = new ModelNumberPacket(decoder);
                    break;

                case BluetoothCharacteristicType.SERIAL_NUMBER:
                    packet = new SerialNumberPacket(decoder);
                    break;

                case BluetoothCharacteristicType.FW_REV:
                    packet = new FirmwareRevisionPacket(decoder);
                    break;

                case BluetoothCharacteristicType.HW_REV:
                    packet = new HardwareRevisionPacket(decoder);
                    break;

                case BluetoothCharacteristicType.DEVICE_SOFTWARE_REV:
                    packet = new SoftwareRevisionPacket(decoder);
                    break;

                case BluetoothCharacteristicType.MANUFACTURER:
                    packet = new ManufacturerNamePacket(decoder);
                    break;

                case BluetoothCharacteristicType.SENSOR_LOCATION:
                    packet = SensorLocationPacket.decode(decoder);
                    break;

                case BluetoothCharacteristicType.WAHOO_FIRMWARE_CP:
                    packet = FCP_Packet.create(decoder);
                    break;

                case BluetoothCharacteristicType.SCALE_CONTROL_POINT:
                    packet = new WeightScaleControlPointPacket(decoder);
                    break;

                case BluetoothCharacteristicType.FIRMWARE_DEBUG:
                    packet = new FD_Packet(decoder);
                    break;

                case BluetoothCharacteristicType.DATA_TRANSFER_CONTROL_POINT:
                    packet = DTCP_Packet.create(decoder);
                    break;

                case BluetoothCharacteristicType.WAHOO_CONNECTION_CONTROL_POINT:
                    packet = WCCP_Packet.create(decoder);
                    break;

                case BluetoothCharacteristicType.DISPLAY_WAHOO_ENVIRONMENTAL:
                    packet = new DWE_Packet(decoder);
                    break;

                case BluetoothCharacteristicType.TICKRX_MOTION_ANALYSIS_CUMULATIVE:
                    packet = new TXMAC_Packet(decoder);
                    break;

                case BluetoothCharacteristicType.WAHOO_TICKRX_MOTION_MEASUREMENT:
                    packet = new MAM_Packet(decoder);
                    break;

                case BluetoothCharacteristicType.WAHOO_TICKRX_CP:
                    packet = TXCP_Packet.create(decoder);
                    break;

                case BluetoothCharacteristicType.BOLT_CFG:
                    packet = BCfgPacket.create(decoder);
                    break;

                case BluetoothCharacteristicType.BOLT_SHARE:
                    packet = BSharePacket.create(decoder);
                    break;

                case BluetoothCharacteristicType.GYMCONN_FE_PROGRAM_NAME:
                    packet = new GCProgramNamePacket(decoder);
                    break;

                case BluetoothCharacteristicType.GYMCONN_FE_MEASUREMENT:
                    packet = new GCMeasurementPacket(decoder);
                    break;

                case BluetoothCharacteristicType.GYMCONN_FE_STATE:
                    packet = new GCStatePacket(decoder);
                    break;

                case BluetoothCharacteristicType.GYMCONN_FE_TYPE:
                    packet = GCTypePacket.create(decoder);
                    break;

                case BluetoothCharacteristicType.GYMCONN_FE_STATE_NAME:
                    packet = new GCStateNamePacket(decoder);
                    break;

                case BluetoothCharacteristicType.BOLT_NOTIF:
                    packet = BNotifPacket.create(decoder);
                    break;

                case BluetoothCharacteristicType.BOLT_SENSOR:
                    packet = BSensorPacket.create(decoder);
                    break;

                // The user data control point goes through its own static factory, like the other
                // control points above and below.
                case BluetoothCharacteristicType.GYMCONN_FE_USER_DATA_CONTROL_POINT:
                    packet = GCUDCP_Packet.create(decoder);
                    break;

                case BluetoothCharacteristicType.WAHOO_DFU_CP:
                    packet = DFU4CP_Packet.create(decoder);
                    break;

                case BluetoothCharacteristicType.BOLT_FILE:
                    packet = BFilePacket.create(decoder);
                    break;

                case BluetoothCharacteristicType.WAHOO_SENSOR_DIAG:
                    packet = WSD_Packet.create(decoder);
                    break;

                // Known characteristics that are not decoded here
                case BluetoothCharacteristicType.GOPRO_COMMAND:
                case BluetoothCharacteristicType.GOPRO_COMMAND_RSP:
                case BluetoothCharacteristicType.GOPRO_SETTINGS:
                case BluetoothCharacteristicType.GOPRO_SETTINGS_RSP:
                case BluetoothCharacteristicType.GOPRO_QUERY:
                case BluetoothCharacteristicType.GOPRO_QUERY_RSP:
                case BluetoothCharacteristicType.SERVICE_CHANGED:
                case BluetoothCharacteristicType.HRM:
                case BluetoothCharacteristicType.RSCM:
                case BluetoothCharacteristicType.CSCM:
                case BluetoothCharacteristicType.CPM:
                case BluetoothCharacteristicType.CPMF:
                case BluetoothCharacteristicType.CPMCP:
                case BluetoothCharacteristicType.WEIGHT:
                case BluetoothCharacteristicType.FITNESS_MACHINE_FEATURE:
                case BluetoothCharacteristicType.TREADMILL_DATA:
                case BluetoothCharacteristicType.INDOOR_BIKE_DATA:
                case BluetoothCharacteristicType.SUPPORTED_RESISTANCE_LEVEL_RANGE:
                case BluetoothCharacteristicType.SUPPORTED_POWER_RANGE:
                case BluetoothCharacteristicType.FITNESS_MACHINE_CONTROL_POINT:
                case BluetoothCharacteristicType.FITNESS_MACHINE_STATUS:
                case BluetoothCharacteristicType.MAGENE_CC02:
                case BluetoothCharacteristicType.MAGENE_CC03:
                case BluetoothCharacteristicType.MAGENE_CC04:
                case BluetoothCharacteristicType.CPM_WAHOO_CP:
                case BluetoothCharacteristicType.BOLT_WIFI:
                case BluetoothCharacteristicType.BOLT_WORKOUT:
                case BluetoothCharacteristicType.WAHOO_ADVANCED_TRAINER_CP:
                case BluetoothCharacteristicType.WAHOO_HEADWIND_CP:
                case BluetoothCharacteristicType.WAHOO_BIKE_CP:
                case BluetoothCharacteristicType.WAHOO_BIKE_STATUS:
                case BluetoothCharacteristicType.WAHOO_TREADMILL_DATA:
                case BluetoothCharacteristicType.WAHOO_TREADMILL_CP:
                case BluetoothCharacteristicType.WAHOO_POWER_PEDALS_CP:
                case BluetoothCharacteristicType.WAHOO_TREADMILL_BUTTON:
                case BluetoothCharacteristicType.TACX_FEC_RX:
                case BluetoothCharacteristicType.TACX_FEC_TX:
                    break;

                // Any characteristic value not listed in either group reaches Log.assert_ with the
                // raw value; packet stays null, so the method still returns null.
                default:
                    Log.assert_(characteristicType);
                    break;
            }

            // Returned from inside the try so that only failures raised while decoding reach the
            // catch block.
            return packet;
        } catch (Exception e) {
            // The readable characteristic name and the full input in hex together form the log
            // text and the deduplication key.
            String type = BluetoothCharacteristicType.toString(characteristicType);
            String hexString = Convert.bytesToHexString(data);
            // Every failure is logged, including repeats of a payload that was already tracked.
            Log.e(TAG, "create", type, e.getMessage(), hexString);
            // ConcurrentHashMap.put is atomic and returns the previous value, so only the first
            // thread to insert a key sees null and tracks the event. For example, the same bytes
            // failing twice on one characteristic log twice but track once. Entries are never
            // removed by this class, so the map keeps one key per distinct failing payload for as
            // long as the class stays loaded.
            if (sTrackedDecodingErrors.put(type + ":" + hexString, true) == null) {
                Log.trackEvent("BtlePacketDecodingErrors", type, hexString);
            }
            // Callers get the same null as for unsupported or ignored characteristics and cannot
            // tell a decoding failure from the result alone.
            return null;
        }
    }

    /**
     * Format a double as a String using two decimal places
     *
     * @param d the double
     * @return the formatted String
     */
    protected static String fmt2(double d) {
        // Locks the shared formatter because DecimalFormat keeps internal state between calls and
        // every subclass and thread uses this one instance.
        synchronized (DF2) {
            return DF2.format(d);
        }
    }

    /**
     * Format a float as a String using two decimal places
     *
     * @param f the float
     * @return the formatted String
     */
    protected static String fmt2(float f) {
        // The float is widened to double before formatting, so its binary approximation is what
        // gets rounded; 0.1f, about 0.100000001 as a double, still prints as "0.10".
        synchronized (DF2) {
            return DF2.format(f);
        }
    }

}
