/*
 * Shows a screen listing the packages the ANT features need, each with a button that opens that
 * package's store page in whatever app handles the link. The buttons are wired once in onCreate.
 * onResume asks ANTChecker again each time the screen comes back to the front, so a package
 * installed from the store shows as installed when the user returns. Callers use shouldBeLaunched
 * to decide whether the screen is needed and launch to open it.
 */
package com.ralrevio.support.ant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.util.ant.ANTChecker;
import com.ralrevio.support.R;
import com.ralrevio.support.view.ThemeHelper;

public class AntCheckActivity extends Activity {

    private final static String radioStoreUrl = "https://play.google.com/store/apps/details?id=com.dsi.ant.service.socket";

    private final static String pluginsStoreUrl = "https://play.google.com/store/apps/details?id=com.dsi.ant.plugins.antplus";

    /**
     * Only reachable when updateInstallButtons leaves the USB layout visible.
     */
    private final static String usbStoreUrl = "https://play.google.com/store/apps/details?id=com.dsi.ant.usbservice";

    private static final Logger2 logger = new Logger2("AntCheckActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.apply(this);

        setContentView(R.layout.ant_check_activity);
        setTitle(R.string.ANTp_requirements);

        // Each of the three listeners builds a VIEW intent for its own store URL. If no installed
        // app can handle it, startActivity throws ActivityNotFoundException. That exception is
        // caught, so the tap shows a short toast and a log line instead of crashing the activity.
        findViewById(R.id.ant_plugins_install).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(pluginsStoreUrl));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(AntCheckActivity.this, "Failed to launch browser", Toast.LENGTH_SHORT).show();
                    logger.e("ant_plugins_install click Failed to launch browser");
                    anfe.printStackTrace();
                }
            }

        });

        findViewById(R.id.ant_radio_install).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(radioStoreUrl));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(AntCheckActivity.this, "Failed to launch browser", Toast.LENGTH_SHORT).show();
                    logger.e("ant_radio_install click Failed to launch browser");
                    anfe.printStackTrace();
                }
            }

        });

        findViewById(R.id.ant_usb_install).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(usbStoreUrl));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(AntCheckActivity.this, "Failed to launch browser", Toast.LENGTH_SHORT).show();
                    logger.e("ant_usb_install click Failed to launch browser");
                    anfe.printStackTrace();
                }
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than only in onCreate keeps the buttons right after the user
        // installs something in the store and comes back.
        updateInstallButtons();
    }

    /**
     * A package that ANTChecker reports as present gets the Installed text and a disabled button.
     * A missing one gets Install and an enabled button, so only still-needed installs can be
     * started.
     */
    private void updateInstallButtons() {

        Button buttonPlugins = (Button) findViewById(R.id.ant_plugins_install);
        Button buttonRadio = (Button) findViewById(R.id.ant_radio_install);
        View antUsbLayout = findViewById(R.id.ant_usb_install_layout);

        if (ANTChecker.isAntPlusPluginEnabled(this)) {
            buttonPlugins.setText(R.string.Installed);
            buttonPlugins.setEnabled(false);
        } else {
            buttonPlugins.setText(R.string.Install);
            buttonPlugins.setEnabled(true);
        }

        if (ANTChecker.isAntServiceEnabled(this)) {
            buttonRadio.setText(R.string.Installed);
            buttonRadio.setEnabled(false);
        } else {
            buttonRadio.setText(R.string.Install);
            buttonRadio.setEnabled(true);
        }

        // The USB row is hidden when the device has its own ANT hardware or has no USB host
        // support. It shows only when both checks allow it, for example hardware=false and
        // usbHost=true.
        if (ANTChecker.isAntHardwareSupported(this) || !ANTChecker.hasUsbHost(this)) {
            antUsbLayout.setVisibility(View.GONE);
        } else {
            // The USB button is looked up only in this branch, since its row is hidden otherwise.
            Button buttonUsb = (Button) findViewById(R.id.ant_usb_install);
            if (ANTChecker.isUsbServiceEnabled(this)) {
                buttonUsb.setText(R.string.Installed);
                buttonUsb.setEnabled(false);
            } else {
                buttonUsb.setText(R.string.Install);
                buttonUsb.setEnabled(true);
            }
        }
    }

    /**
     * Opens the screen with an explicit intent and no extras.
     */
    public static void launch(Activity srcActivity) {
        logger.d("launch");
        srcActivity.startActivity(new Intent(srcActivity, AntCheckActivity.class));
    }

    /**
     * Returns true when either the plugin or the radio service is missing; the USB service is not
     * checked. Example: plugin present, service absent gives !true || !false = true.
     */
    public static boolean shouldBeLaunched(Context context) {
        final boolean pluginsInstalled = ANTChecker.isAntPlusPluginEnabled(context);
        final boolean radioInstalled = ANTChecker.isAntServiceEnabled(context);
        logger.d("shouldBeLaunched pluginsInstalled=", pluginsInstalled, "radioInstalled=", radioInstalled);
        return !pluginsInstalled || !radioInstalled;
    }

}
