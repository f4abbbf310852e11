/*
 * Hosts KickrSerialRegistrationFragment and serves it, through the Host interface, the live
 * connection, the serial and the product type taken from the launch intent. onCreate validates the
 * extras and restores ConnectionParams from the serialized "cp" extra. getConnection looks the
 * connection up in ConnectorManager by those params each time. Back and Up go through
 * KickrSerialRegistrationFragment.runWhenReady with finish as the action. Spindown requests open
 * WFSpinDownAdvancedActivity only when the connection lists advanced spindown.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.WindowManager;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.Connection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.support.managers.ConnectorManager;
import com.ralrevio.support.parse.ui.KickrSerialRegistrationFragment;
import com.ralrevio.support.view.ThemeHelper;
import com.ralrevio.support.view.ViewUtils;

public class KickrSerialRegistrationActivity extends BaseActivity implements KickrSerialRegistrationFragment.Host {

    private final static Logger2 LOG = new Logger2("KickrSerialRegistrationActivity");

    @Nullable
    private ConnectionParams connectionParams;

    @Nullable
    private String serialNumber;

    @Nullable
    private ProductType productType;

    @Override
    @Nullable
    public Connection getConnection() {
        // Looked up on every call rather than cached, so the fragment sees whatever connection the
        // manager currently holds for these params, or null.
        return ConnectorManager.getInstance().getConnections().get(connectionParams);
    }

    @Override
    @Nullable
    public String getSerial() {
        return serialNumber;
    }

    @Override
    public void setSerial(@NonNull String sn) {
        // Lets the fragment replace the serial, for example the empty one sent by
        // launchWithParams.
        this.serialNumber = sn;
    }

    @Override
    public @Nullable
    ProductType getProductType() {
        return productType;
    }

    @Override
    public void requestSpindown() {
        Connection connection = getConnection();
        assert connection != null;

        // Without the SpinDownAdvanced capability the request does nothing.
        if (connection.getCapabilityTypes().contains(Capability.CapabilityType.SpinDownAdvanced)) {
            WFSpinDownAdvancedActivity.startWithParams(this, connection.getConnectionParams());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the fragment on every resume, including on return from the spindown screen.
        KickrSerialRegistrationFragment fragment = (KickrSerialRegistrationFragment) getFragmentManager().findFragmentById(R.id.ksra_fragment);
        assert fragment != null;
        fragment.updateUi();
    }

    @Override
    public void onBackPressed() {
        handleBackRequest();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                handleBackRequest();
                return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        assert intent != null;

        serialNumber = intent.getStringExtra("serialNumber");
        // Only a missing serial cancels; the empty serial sent by launchWithParams is accepted.
        if (serialNumber == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        productType = ProductType.fromCode(intent.getIntExtra("productType", -1));
        if (productType == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // 2 is the same value as RESULT_PREPARED in KickrRegistrationActivity.
        setResult(2);

        ThemeHelper.applyTheme(this);

        // Runs after both checks pass, so connectionParams is set only when the screen is actually
        // shown.
        connectionParams = ConnectionParams.deserialize(intent.getStringExtra("cp"));

        setContentView(R.layout.kickr_serial_registration_activity);

        ViewUtils.configure(getToolbar(), true);

        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void handleBackRequest() {
        // Finishing is handed to the fragment as a callback, so runWhenReady decides when, or
        // whether, the activity closes.
        KickrSerialRegistrationFragment.runWhenReady(this, getConnection(), new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });

    }

    // STATIC LAUNCH METHODS

    public static void launch(@NonNull Activity activity, @NonNull Connection connection) {
        launchWithParams(activity, connection.getConnectionParams());
    }

    /**
     * Launch KickrSerialRegistrationActivity
     */
    public static void launchWithParams(@NonNull Activity activity, @NonNull ConnectionParams connectionParams) {
        Intent i = new Intent(activity, KickrSerialRegistrationActivity.class);
        // No serial is known here: the empty serial lets the user enter it on the screen.
        i.putExtra("cp", connectionParams.serialize());
        i.putExtra("serialNumber", "");
        // The product type comes from the connection params instead of being passed in.
        i.putExtra("productType", connectionParams.getProductType().getCode());
        // Started without a request code, so the result codes set in onCreate never reach the
        // caller.
        activity.startActivity(i);
    }

    /**
     * Launch KickrSerialRegistrationActivity for a result
     */
    public static void launchForResult(
            @NonNull Activity activity,
            @NonNull ConnectionParams connectionParams,
            @NonNull String serialNumber,
            @NonNull ProductType productType,
            int requestCode) {
        // The caller supplies the serial and product type, and the request code comes back in its
        // onActivityResult.
        Intent i = new Intent(activity, KickrSerialRegistrationActivity.class);
        i.putExtra("cp", connectionParams.serialize());
        i.putExtra("serialNumber", serialNumber);
        i.putExtra("productType", productType.getCode());
        activity.startActivityForResult(i, requestCode);
    }


}
