package com.ralrevio.fitness.ui.wifi

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.TypefaceCompat
import com.ralrevio.connector.capabilities.Capability
import com.ralrevio.connector.capabilities.bolt.BoltWifi.WifiStatus
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus
import com.ralrevio.fitness.R
import com.ralrevio.support.stdprocessors.DirconSensor
import com.ralrevio.support.stdprocessors.WifiProcessor
import com.ralrevio.support.stdsensors.Sensor
import com.ralrevio.support.stdsensors.SensorUtils
import com.ralrevio.support.ui.common.UIItemBase
import com.ralrevio.support.ui.utils.FontResources
import databinding.NetworkDetailItemBinding

/**
 * Each constructor forwards to the matching superclass constructor and then calls initView with
 * the same attributes; the two shorter ones pass 0 for defStyleAttr.
 */
class WFNetworkDetailItem : UIItemBase {
    constructor(context: Context) : super(context) {
        initView(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView(context, attrs, defStyleAttr)
    }

    /**
     * Stays null until inflateContent runs, and until then every getter below returns null.
     */
    private var binding: NetworkDetailItemBinding? = null

    override fun inflateContent(context: Context) {
        // Passing true for attachToParent adds the inflated layout directly as a child of this
        // item.
        binding = NetworkDetailItemBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun getActionImageButton(): ImageButton? = binding?.actionImageButton

    override fun getDetailTextView(): TextView? = binding?.detailTextView

    override fun getIconImageView(): ImageView? = binding?.iconImageView

    override fun getLine2TextView(): TextView? = binding?.line2TextView

    override fun getLine3TextView(): TextView? = binding?.line3TextView

    override fun getTitleTextView(): TextView? = binding?.titleTextView

    @SuppressLint("RestrictedApi")
    private fun styleTextView(textView: TextView?, bold: Boolean, italic: Boolean) {

        // Without a context no font can be loaded, so the method returns without touching the
        // view.
        val context = context ?: return

        // Styling also reveals the view, so a line hidden by an earlier refresh becomes visible
        // again once it is styled.
        textView?.visibility = View.VISIBLE
        val resources = resources
        // Font index 1 is used for bold and 0 for regular; the same index selects both the
        // resource id and the path.
        val typeface = TypefaceCompat.createFromResourcesFontFile(
            context,
            resources,
            FontResources.getFontResId(if (bold) 1 else 0),
            FontResources.getFontPath(if (bold) 1 else 0),
            0
        )
        // If the font cannot be created, the view keeps its current typeface, and the italic or
        // normal style below is still applied to it.
        typeface?.let {
            textView?.typeface = it
        }

        // The style is applied on top of whatever typeface the view now holds, which is the
        // freshly loaded font when loading succeeded.
        if (italic) {
            textView?.setTypeface(textView.typeface, Typeface.ITALIC) // italic
        } else {
            textView?.setTypeface(textView.typeface, Typeface.NORMAL) // normal
        }
    }

    fun refreshView(sensor: Sensor) {
        // A disconnected sensor leaves every view exactly as the previous refresh set it.
        if (!sensor.connectionState.isConnected()) {
            return
        }

        val dirconConn: DirconSensor? = sensor.getProductProcessor(
            ProductType.WAHOO_DIRCON_ETHERNET
        )
        // This is true only when the processor exists and its own connection is up; a missing
        // processor gives false.
        val isDirconEthernetConnected = dirconConn?.connectionState?.isConnected() == true

        val isDirconAdvertisingIp = dirconConn?.isAdvertisingIp() ?: false

        val boltWifiProcessor: WifiProcessor? = sensor.getProcessor(
            WifiProcessor::class.java
        )
        // Only the presence of the processor counts here, whatever its status says.
        val hasWifiM = (boltWifiProcessor != null)


        val wifiStatus: WifiStatus? = boltWifiProcessor?.getWifiStatus()

        // connection state 2 means the Wi-Fi module is connected
        val isWifiConnected = (wifiStatus != null)
                && (wifiStatus.connectionState == 2)

        val fwRev: String? = sensor.getDeviceInfo(Capability.InfoType.FIRMWARE_REVISION)

            // An update is flagged only when the product type matches and the firmware string is
            // an exact match; a null revision always gives false. For example, a WAHOO_KICKR_MOVE
            // sensor reporting "1.0.13" yields true and "1.0.14" yields false. The first and third
            // product types must also pass their SensorUtils check.
            val hasUpdate = if (fwRev != null && sensor.productType == ProductType.WAHOO_KICKR && SensorUtils.isWifiKickr(
                    sensor
                )
            ) {
            // KICKR firmware versions that need an update
                when (fwRev) {
                    "5.0.0" -> true
                    "5.0.1" -> true
                    "5.0.4" -> true
                    else -> false
                }
            } else if (fwRev != null && sensor.productType == ProductType.WAHOO_KICKR_MOVE) {
                fwRev == "1.0.13"
            } else if (fwRev != null && sensor.productType == ProductType.WAHOO_KICKR_BIKE && SensorUtils.isWifiKickrBike(
                    sensor
                )
            ) {
                fwRev == "2.0.0"
            } else {
                false
            }

        // This is read once and passed to updateStatusView in both layouts.
        val wftnpStatus = sensor.getWftnpStatus()

        // Reset on every refresh because the not-connected Wi-Fi path turns this line red, and the
        // same view can be refreshed many times.
        binding?.line2TextView?.setTextColor(ContextCompat.getColor(context, R.color.grey_1))

        // A live Ethernet connection takes precedence, so the Wi-Fi layout is never shown while it
        // is up, even when a WifiProcessor exists.
        if(isDirconEthernetConnected) {
            // set the title and icon to DIRCON
            binding?.iconImageView?.setImageResource(R.drawable.ic_sensor_dircon)
            binding?.titleTextView?.setText(R.string.product_type_dircon_caps)
            binding?.recommendedView?.visibility = View.GONE
            binding?.line2TextView?.visibility = View.VISIBLE
            binding?.connectedImageView?.visibility = View.GONE

            updateStatusView(wftnpStatus, sensor)
            // flag the item when the DIRCON is advertising its IP, or the Wi-Fi module
            // is not connected or needs a firmware update
            binding?.actionRequiredView?.visibility = if ((isDirconAdvertisingIp)
                || (hasWifiM && !isWifiConnected)
                || (hasWifiM && hasUpdate)
                ) View.VISIBLE else View.GONE
                // The firmware prompt outranks the connect prompt. Without a WifiProcessor the
                // detail view keeps whatever text and visibility it already had.
                if (hasWifiM) {
                    if (hasUpdate) {
                        binding?.detailTextView?.visibility = View.VISIBLE
                        binding?.detailTextView?.setText(R.string.system_health_check_kickr_update_firmware_desc)
                    } else if (!isWifiConnected) {
                        binding?.detailTextView?.visibility = View.VISIBLE
                        binding?.detailTextView?.setText(R.string.system_health_check_kickr_connect_wifi_desc)
                    } else {
                        binding?.detailTextView?.visibility = View.GONE
                    }
                }
        } else if(hasWifiM) {
            binding?.iconImageView?.setImageResource(R.drawable.ic_wifi)
            binding?.titleTextView?.setText(R.string.Wi_Fi)
            binding?.connectedImageView?.visibility = View.GONE
            if (hasUpdate) {
                // firmware update required
                binding?.detailTextView?.visibility = View.VISIBLE
                binding?.detailTextView?.setText(R.string.system_health_check_kickr_update_firmware_desc)
                binding?.actionRequiredView?.visibility = View.VISIBLE
                binding?.line3TextView?.visibility = View.GONE
                binding?.line2TextView?.visibility = View.GONE
                binding?.recommendedView?.visibility = View.GONE
            } else if (!isWifiConnected && wifiStatus != null) {
                // Not connected to wifi
                binding?.detailTextView?.visibility = View.VISIBLE
                binding?.detailTextView?.setText(R.string.system_health_check_kickr_connect_wifi_desc)
                binding?.actionRequiredView?.visibility = View.VISIBLE
                binding?.line2TextView?.setText(R.string.Recommended)
                binding?.line2TextView?.visibility = View.VISIBLE
                binding?.line2TextView?.setTextColor(ContextCompat.getColor(context, R.color.red))
                styleTextView(binding?.line2TextView, true, false)
                binding?.line3TextView?.visibility = View.GONE
                binding?.recommendedView?.visibility = View.VISIBLE // recommended line
            } else {
                // The SSID becomes the title only when it is non-null and not blank; otherwise the
                // title falls back to the Wi_Fi string.
                binding?.titleTextView?.text = if(wifiStatus?.getSsid() != null) {
                    if(wifiStatus.getSsid().isNullOrBlank()) {
                        context.getString(R.string.Wi_Fi)
                    } else {
                        wifiStatus.getSsid()
                    }
                } else  {
                    context.getString(R.string.Wi_Fi)
                }
                binding?.connectedImageView?.visibility = View.VISIBLE
                binding?.recommendedView?.visibility = View.GONE
                binding?.detailTextView?.visibility = View.GONE

                // A missing status gives level 0 and therefore the lowest-signal icon.
                binding?.iconImageView?.setImageResource(getWifiIconRes(wifiStatus?.getSignalLevel() ?: 0))

                updateStatusView(wftnpStatus, sensor)
            }

        } else {
            // When neither Ethernet nor Wi-Fi applies, only a log entry is written and the views
            // keep their previous content.
            Log.e(TAG, "refreshView doesn't have a dircon or support bolt wifi")
        }

        // disable the wifi for unsupported firmware
        if(dirconConn == null && hasUpdate) {
            isEnabled = false
            isClickable = false
        } else {
            isEnabled = true
            isClickable = true
        }
    }

    @DrawableRes
    private fun getWifiIconRes(signalLevel: Int) : Int {
        return when(signalLevel) {
            in 176..Int.MAX_VALUE -> R.drawable.ic_wifi_3
            in 101..175 -> R.drawable.ic_wifi_2_
            in 51..100 -> R.drawable.ic_wifi_1_
            else -> R.drawable.ic_wifi_0_
        }
    }

    private fun updateStatusView(wftnpStatus: CruxBoltWftnpStatus?, sensor: Sensor) {
        // a missing status is treated as state 4
        when(wftnpStatus?.wftnpState ?: 4) {
            0 -> {
                binding?.line2TextView?.setText(R.string.system_health_check_dircon_connecting_to_network)
                styleTextView(binding?.line2TextView, false, true)
                binding?.line3TextView?.visibility = View.VISIBLE
                binding?.line3TextView?.setText(R.string.system_health_check_kickr_connecting_desc)
                binding?.iconImageView?.setColorFilter(ContextCompat.getColor(context, R.color.grey_1))
            }
            // Pairing info from the sensor connection chooses between the this-app and other-app
            // wording. Both use bold italic text and a green tint.
            3 -> {
                // success, KICKR paired to this phones
                if(sensor.getSensorConnection().getWftnpPairing().isPairedToThisApp()) {
                    binding?.line2TextView?.setText(R.string.system_health_check_dircon_paired_to_application_Wahoo)
                    styleTextView(binding?.line2TextView, true, true)
                    binding?.line3TextView?.visibility = View.VISIBLE
                    binding?.line3TextView?.setText(R.string.system_health_check_kickr_paired_to_this_application_desc)
                } else {
                    binding?.line2TextView?.setText(R.string.system_health_check_dircon_paired_to_application)
                    styleTextView(binding?.line2TextView, true, true)
                    binding?.line3TextView?.visibility = View.VISIBLE
                    binding?.line3TextView?.setText(R.string.system_health_check_kickr_paired_to_application_desc)
                }
                binding?.iconImageView?.setColorFilter(ContextCompat.getColor(context, R.color.crux_bolt_theme_color_green))
            }
            2 -> {
                binding?.line2TextView?.setText(R.string.system_health_check_dircon_no_network_access)
                styleTextView(binding?.line2TextView, true, false)
                binding?.line3TextView?.visibility = View.GONE
                binding?.iconImageView?.setColorFilter(ContextCompat.getColor(context, R.color.wahoo_blue))
            }
            4 -> {
                binding?.line2TextView?.setText(R.string.system_health_check_dircon_no_network_access)
                styleTextView(binding?.line2TextView, false, true)
                binding?.line3TextView?.visibility = View.GONE
                binding?.iconImageView?.setColorFilter(ContextCompat.getColor(context, R.color.grey_1))
            }
            1 -> {
                binding?.line2TextView?.setText(R.string.system_health_check_dircon_discoverable_on_network)
                styleTextView(binding?.line2TextView, true, true)
                binding?.line3TextView?.visibility = View.VISIBLE
                binding?.line3TextView?.setText(R.string.system_health_check_kickr_discoverable_on_network_desc)
                binding?.iconImageView?.setColorFilter(ContextCompat.getColor(context, R.color.wahoo_blue))
            }
            5 -> {
                binding?.line2TextView?.setText(R.string.system_health_check_dircon_device_error)
                styleTextView(binding?.line2TextView, true, true)
                binding?.line3TextView?.visibility = View.VISIBLE
                binding?.line3TextView?.setText(R.string.system_health_check_kickr_device_error_desc)
                binding?.iconImageView?.setColorFilter(ContextCompat.getColor(context, R.color.zone_orange))
            }
            else -> {}

        }

    }

    companion object {
        /**
         * Used as the log tag for the error that refreshView writes when no layout applies.
         */
        private const val TAG = "WFNetworkDetailItem"
    }
}
