/*
 * Runs a trainer spindown calibration screen and offers static helpers that decide when a spindown
 * is due. onResume starts a one-second poller whose refreshView call sends the start command on
 * its first pass and then draws the screen. The SpinDown listener moves the shared mState through
 * spin-up, spin-down, complete or failed, and the poller keeps the bars and texts in step with
 * that state. A finished run stores its time per connection id in a Prefs store, which
 * isSpinDownRequired and getLastSpinDownTime read back. A flagged result may lead a background
 * check of the brake strength factor to ask the host activity for an advanced spindown.
 */
package com.ralrevio.support.spindown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.KickrCfg;
import com.ralrevio.connector.capabilities.SpinDown;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdFragment;
import com.ralrevio.support.view.AnimationHelper;
import com.ralrevio.support.view.UserRequest;
import com.ralrevio.support.view.ViewHelper;
import com.ralrevio.support.view.Widget;

import java.text.DecimalFormat;

/**
 * The host activity must implement Parent, because getParent casts the activity to it. Every
 * callback and poll goes through refreshView, which reads mState and the sensor capabilities each
 * time.
 */
public class SpinDownFragment extends StdFragment {

    private static final String TAG = "SpinDownFragment";
    
    /**
     * Static and shared by all instances, so refreshView formats with it only inside a
     * synchronized block, as DecimalFormat is not thread-safe.
     */
    private static final DecimalFormat DF1 = new DecimalFormat("0.0");

    /**
     * Target speed and maximum of both progress bars, in mph even when the profile is metric.
     * Spin-up ends once the measured speed reaches it.
     */
    private static final int MAX_SPEED_MPH = 23;

    private ViewHelper mViewHelper;

    /**
     * String resource id of the failure reason; 0 means none, and then no reason line is shown.
     */
    private int mFailReasonId = 0;

    private enum State {
        SPINUP,
        SPINDN,
        COMPLETE,
        FAILED
    }

    /**
     * Null means no start command has been sent yet. The first refreshView call sends it and sets
     * SPINUP, or FAILED if sending fails.
     */
    private State mState = null;

    //
    //	Lifecycle
    //

    /**
     * This is the interface that packages that want to use the spin down fragment must implement
     * in order to provide data about the user profile and the sensor connection to the fragment
     */
    public interface Parent {
    	boolean isMetric();
    	void onAdvSpindownNeeded();
    	void onCloseSpindown();
    	/**
    	 * When this returns null, spinDown() and kickrCfg() return null, and refreshView returns
    	 * before drawing.
    	 */
    	SensorConnection getSensorConnection();
    }

    private final View.OnClickListener mCloseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	getParent().onCloseSpindown();
        }

    };
    
    private final View.OnClickListener mGotItListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hides the sf_whatsthis panel with a fade; nothing else changes.
            AnimationHelper.fadeOutGone(mViewHelper.findNonNull(R.id.sf_whatsthis));
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.spindown_fragment, container, false);
    	mViewHelper = new ViewHelper(view);
    	
    	Widget speed = mViewHelper.findNonNull(R.id.sf_speed);
        // Only the label is set here; the value is filled in by refreshView during spin-up.
        speed.setUnits(getParent().isMetric() ? "kph" : "mph");

        // Both bars count whole mph from 0 to 23, whatever units the profile uses.
        mViewHelper.<ProgressBar>findNonNull(R.id.sf_spinup_bar).setMax(MAX_SPEED_MPH);
        mViewHelper.<ProgressBar>findNonNull(R.id.sf_spindown_bar).setMax(MAX_SPEED_MPH);

        mViewHelper.setText(R.id.sf_spinup_text, "");
        mViewHelper.setText(R.id.sf_spindown_text, "");
        // The stop-pedalling text and the results panel stay hidden until refreshView reaches the
        // point of the run that needs them.
        mViewHelper.setVisibility(View.GONE, R.id.sf_stop_pedalling, R.id.sf_success_layout);

        mViewHelper.setOnClickListener(R.id.sf_success_close, mCloseListener);
        mViewHelper.setOnClickListener(R.id.sf_gotit, mGotItListener);

        return view;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();

        // Stopping the poller and dropping the listener keeps refreshView from touching views
        // while the fragment is paused.
        mPoller.stop();

        SpinDown spinDown = spinDown();
        if (spinDown != null) spinDown.removeListener(mSpinDownListener);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        mPoller.start();

        // The listener is re-added only while a run is in progress. With a null state, refreshView
        // adds it when it sends the start command; finished states need no more callbacks.
        if (mState == State.SPINUP || mState == State.SPINDN) {
            SpinDown spinDown = spinDown();
            if (spinDown != null) spinDown.addListener(mSpinDownListener);
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

	private final SpinDown.Listener mSpinDownListener = new SpinDown.Listener() {

		@Override
		public void onSpindownStarted() {
			Log.d(TAG, "<< SpinDown onSpindownStarted");
			mState = State.SPINUP;
			refreshView();
		}

		@Override
		public void onSpindownStateChanged() {
			Log.d(TAG, "<< SpinDown onSpindownStateChanged");
		}

		@Override
		public void onSpindownFailed(SpinDown.ErrorCode errorCode) {
			Log.e(TAG, "<< SpinDown onSpindownStarted", errorCode);
			mState = State.FAILED;
			// Codes not listed leave mFailReasonId unchanged, so with no earlier failure the
			// reason line stays hidden.
			switch (errorCode) {
			case CONTINUED_SPEEDUP_DURING_SPINDOWN:
				mFailReasonId = R.string.str_spindown_summary_desc_fail_spindown;
				break;
			case CONNECTION_ERROR:
			case WAIT_TARGET_SPEED_TIMEOUT:
			case SPIN_UP_TIMEOUT:
			case SPIN_DOWN_TIMEOUT:
				mFailReasonId = R.string.str_spindown_summary_desc_fail_unexpected;
				break;
			case BLUETOOTH_CONNECTIVITY_ERROR:
				mFailReasonId = R.string.str_spindown_summary_desc_fail_unexpected;
				break;
			default:
				break;
			}
			refreshView();
		}

		@Override
		public void onSpindownComplete(SpinDown.SpinDownResult result) {
			Log.d(TAG, "<< SpinDown onSpindownComplete", result);
			mState = State.COMPLETE;
			
			SensorConnection connection = getSensorConnection();
			Activity activity = getActivityNonNull();
            // Keyed by the connection id and holding epoch milliseconds; isSpinDownRequired
            // compares against this value.
            getSpinDownPrefs(activity).putLong(connection.getConnectionParams().getId(), TimeInstant.nowMs());
			
			refreshView();
			
			// The notified flag has one key for all sensors, so once it is set no connection
			// triggers the advanced check again.
			if (!didNotifyAdvSpindown(activity))
				checkAdvancedSpindownNeeded(result);
		}
		
		private void checkAdvancedSpindownNeeded(SpinDown.SpinDownResult result) {
            int offset = result.getResultOffset();

            // -1 means no offset; bit 0x8000 flags that an advanced spindown may be needed
            if (offset != -1) {
                // The -1 test must come first: -1 has every bit set, 0x8000 included. An offset of
                // 0x8010 passes both tests; 0x0010 fails the bit test.
                if ((offset & 0x8000) != 0) {

                    // The background step reads the brake strength factor, and onComplete tells
                    // the parent when it is nonzero.
                    new AsyncTask<Void, Void, Boolean>(TAG, "checkAdvancedSpindownNeeded") {
                        @Override
                        protected Boolean onBackground(Void[] params) {
                            KickrCfg kickrCfg = kickrCfg();

                            if (kickrCfg == null) {
                                Log.v(TAG(), "checkAdvancedSpindownNeeded no kickrCfg");
                                return false;
                            }

                            boolean advancedSpindownNeeded = false;
                            kickrCfg.sendGetBrakeStrengthFactor();

                            try {
                                // The sleep separates the request just sent from the read of the
                                // factor, so the read can pick up the reply.
                                Thread.sleep(1000);

                                Double brakeStrengthFactor = kickrCfg.getBrakeStrengthFactor();
                                // True for any nonzero factor; null or exactly 0 leaves the result
                                // false.
                                if (brakeStrengthFactor != null && (brakeStrengthFactor < 0 || brakeStrengthFactor > 0))
                                    advancedSpindownNeeded = true;

                            } catch (Throwable e) {
                                Log.e(TAG, "checkAdvancedSpindownNeeded onBackground error getBrakeStrengthFactor", e);
                                return false;
                            }

                            return advancedSpindownNeeded;
                        }

                        @Override
                        protected void onComplete(Boolean advancedSpindownNeeded, boolean cancelled) {
                            if (advancedSpindownNeeded != null && advancedSpindownNeeded) {
                                // The flag is saved only after the parent has actually been told,
                                // so a detached fragment does not use up the one-time notice.
                                if (!isDetached()) {
                                    onAdvSpindownNeeded();
                                    setNotifiedAdvSpindown(getActivityNonNull());
                                }
                            }
                        }
                    };
                }
            }
        }

	};

	//
	//	SpinDown
	//

	private SpinDown spinDown () {
		SensorConnection sensorConnection = getSensorConnection();
		if (sensorConnection != null)
			return (SpinDown) sensorConnection.getCurrentCapability(Capability.CapabilityType.SpinDown);
		return null;
	}
    
    private KickrCfg kickrCfg () {
        SensorConnection sensorConnection = getSensorConnection();
        if (sensorConnection != null)
            return (KickrCfg) sensorConnection.getCurrentCapability(Capability.CapabilityType.KickrCfg);
        return null;
    }
	
	private Parent getParent () {
		// Throws ClassCastException if the host activity does not implement Parent.
		return (Parent) getActivityNonNull();
	}
	
	private  SensorConnection getSensorConnection () {
		return getParent().getSensorConnection();
	}
	
	private void onAdvSpindownNeeded () {
		getParent().onAdvSpindownNeeded();
	}

    /**
     * Fires about once a second while resumed. It redraws progress, and its first call is also
     * what starts the spindown.
     */
    private final Poller mPoller = new Poller(1000, TAG) {
        @Override
        protected void onPoll() {
            refreshView();
        }
    };

    private void refreshView() {
        // Each guard returns before any view lookup, because findNonNull and getActivityNonNull
        // need a live activity and view.
        if (getActivityNotFinished() == null) {
            Log.e(TAG, "refreshView no activity");
            return;
        }

        if (getView() == null) {
            Log.e(TAG, "refreshView getView() returned null");
            return;
        }

		SensorConnection sensorConnection = getSensorConnection();
        if (sensorConnection == null) {
			Log.e(TAG, "refreshView getSensorConnection() returned null");
			return;
		}
		else {
			// A lost connection forces FAILED but drawing goes on, so the failure panel appears on
			// this pass.
			if (!sensorConnection.isConnected()) {
				Log.e(TAG, "refreshView connection lost");
				mState = State.FAILED;
			}
		}

        SpinDown spinDown = spinDown();

        if (spinDown == null)  {
            Log.e(TAG, "refreshView SpinDown capability not found");
			return;
        }
		
		// Registering only after a successful send means a rejected start leaves no listener
		// attached.
		if (mState == null) {
			if (spinDown.sendStartSpinDown()) {
				spinDown.addListener(mSpinDownListener);
				mState = State.SPINUP;
			} else {
				mState = State.FAILED;
			}
		}

        KickrCfg kickrCfg = kickrCfg();
        if (kickrCfg != null) {
            Boolean isFeatureEnabled = kickrCfg.isKickrFeatureEnabled(KickrCfg.KickrFeature.POWER_FROM_STRAIN_GAUGE);
            // An unknown feature state returns before the views are drawn, so nothing changes on
            // screen until a later poll knows it.
            if (isFeatureEnabled == null) {
                return;
            } else if (!isFeatureEnabled) {
                Double brakeStrengthFactor = kickrCfg.getBrakeStrengthFactor();
                // With the feature off, a factor of -1 or 0 is asked for again on each poll until
                // another value arrives.
                if (brakeStrengthFactor != null && (brakeStrengthFactor == -1 || brakeStrengthFactor == 0)) {
                    kickrCfg.sendGetBrakeStrengthFactor();
                }
            }
        }

        Activity activity = getActivityNonNull();
        Resources res = activity.getResources();

        // A missing speed is treated as zero, so during spin-up the bar shows 0 and the speed
        // widget stays visible.
        Speed spindownSpeedObj = spinDown.getSpindownSpeed();
        if (spindownSpeedObj == null) {
            spindownSpeedObj = Speed.ZERO;
        }

        double spindownSpeed = spindownSpeedObj.asMph();
        boolean isMetric = getParent().isMetric();

        ProgressBar spinUpBar = mViewHelper.findNonNull(R.id.sf_spinup_bar);
        ProgressBar spinDownBar = mViewHelper.findNonNull(R.id.sf_spindown_bar);
        TextView spinUpText = mViewHelper.findNonNull(R.id.sf_spinup_text);
        TextView spinDownText = mViewHelper.findNonNull(R.id.sf_spindown_text);
        TextView stopPedalling = mViewHelper.findNonNull(R.id.sf_stop_pedalling);
        View successLayout = mViewHelper.findNonNull(R.id.sf_success_layout);
        View working = mViewHelper.findNonNull(R.id.sf_working);
        TextView spindownResultsSummary = mViewHelper.findNonNull(R.id.sf_spindown_results_summary);
        TextView spindownResultsDetails = mViewHelper.findNonNull(R.id.sf_spindown_results_details);
        TextView spindownResultsReason = mViewHelper.findNonNull(R.id.sf_spindown_results_summary_fail_reason);
        Widget speed = mViewHelper.findNonNull(R.id.sf_speed);

        switch (mState) {
            case SPINDN:
                working.setVisibility(View.VISIBLE);
                speed.setVisibility(View.GONE);
                spinUpBar.setProgress(MAX_SPEED_MPH);
                spinUpText.setText(res.getString(R.string.str_spindown_done));
                // The bar grows as the wheel slows: at 23 mph it shows 0, at 10 mph it shows 13,
                // at 0 mph it is full.
                spinDownBar.setProgress((int) Math.round(MAX_SPEED_MPH - spindownSpeed));
                spinDownText.setText(res.getString(R.string.str_spindown_coasting_down));
                break;
            case COMPLETE:
                working.setVisibility(View.INVISIBLE);
                speed.setVisibility(View.GONE);
                spinUpBar.setProgress(MAX_SPEED_MPH);
                spinUpText.setText(res.getString(R.string.str_spindown_done));
                spinDownBar.setProgress(MAX_SPEED_MPH);
                spinDownText.setText(res.getString(R.string.str_spindown_done));
                successLayout.setVisibility(View.VISIBLE);
                stopPedalling.setText(R.string.str_spindown_popup_ok);
                // The run has just completed, so a last result is expected here.
                SpinDown.SpinDownResult result = spinDown.getLastSpinDownResult();

                float time = result.getResultTime();
                float temp = result.getResultTemp();
                String timeStr;
                String tempStr;

                // With the "0.0" pattern, a time of 12.34 becomes "12.3".
                synchronized (DF1) {
                    timeStr = DF1.format(time);
                    tempStr = DF1.format(temp);
                }

                // -1 marks a value the sensor did not report
                String details = "";
                if (time != -1.0F) {
                    details += res.getString(R.string.str_spindown_result_time) + ": ";
                    details += timeStr + ' ' + res.getString(R.string.str_spindown_result_time_units) + '\n';
                }

                if (temp != -1.0F) {
                    details += res.getString(R.string.str_spindown_result_temp) + ": ";
                    details += tempStr + ' ' + res.getString(R.string.str_spindown_result_temp_units);
                }

                spindownResultsSummary.setText(R.string.str_spindown_summary_desc_ok);
                spindownResultsDetails.setText(details);
                spindownResultsDetails.setVisibility(View.VISIBLE);
                break;
            case FAILED:
                working.setVisibility(View.INVISIBLE);
                speed.setVisibility(View.GONE);
                spinUpBar.setProgress(MAX_SPEED_MPH);
                spinUpText.setText(res.getString(R.string.str_spindown_done));
                spinDownBar.setProgress(MAX_SPEED_MPH);
                spinDownText.setText(res.getString(R.string.str_spindown_done));


                // The reason text is shown only when a callback mapped an error code; a start
                // failure or lost connection shows the summary alone.
                if (mFailReasonId != 0) {
                    spindownResultsReason.setVisibility(View.VISIBLE);
                    spindownResultsReason.setText(mFailReasonId);
                }

                successLayout.setVisibility(View.VISIBLE);
                spindownResultsSummary.setText(R.string.str_spindown_summary_desc_fail);
                spindownResultsDetails.setVisibility(View.GONE);
                stopPedalling.setText(R.string.str_spindown_popup_fail);
                break;
            case SPINUP:
                working.setVisibility(View.VISIBLE);
                spinUpBar.setProgress((int) Math.round(spindownSpeed));
                spinUpText.setText(res.getString(R.string.str_spindown_waiting_for_speed));
                spinDownBar.setProgress(0);
                spinDownText.setText(res.getString(R.string.str_spindown_waiting_for_speed));
                // Below 23 mph the speed is shown (22.6 mph rounds to 23 on the bar but stays in
                // spin-up). At 23 or more the stop prompt appears and the state moves on.
                if (spindownSpeed < MAX_SPEED_MPH) {
                    speed.setVisibility(View.VISIBLE);
                    speed.setUnits(isMetric ? "kph" : "mph");
                    speed.setValue(spindownSpeedObj.format(isMetric ? "[KPH1]" : "[MPH0]"));
                } else {
                    speed.setVisibility(View.GONE);

                    // Display "stop pedalling" and animate it

                    stopPedalling.setScaleX(0);
                    stopPedalling.setScaleY(0);

                    AnimationHelper.scaleInBounce(true, stopPedalling);

                    // The SPINDN drawing takes effect on the next poll; the callbacks do not need
                    // to report it.
                    mState = State.SPINDN;
                }

                break;
			default:
				break;
        }
    }

    private void setNotifiedAdvSpindown(Context context) {
        // One flag for the whole store, not one per connection id.
        getSpinDownPrefs(context).putBoolean("notifAdvSpindown", true);
    }

    private boolean didNotifyAdvSpindown(Context context) {
        return getSpinDownPrefs(context).getBoolean("notifAdvSpindown", false);
    }
    
    private static Prefs getSpinDownPrefs(Context context) {
    	// Spindown times and the notified flag share this one store, named from TAG.
    	return new Prefs(context, TAG + "-SpinDownDataStore");
    }

    /**
     * Runs runIfConfirmed only on the positive button. Cancel, back and outside touches just
     * dismiss, and missing resources show no dialog.
     */
    public static void confirmSpindownExit(Context context, final Runnable runIfConfirmed) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        Resources res = context.getResources();

        if (res == null) {
            Log.e(TAG, "confirmSpindownExit resources are null");
            return;
        }

        alert.setTitle(res.getString(R.string.dlg_spindown_confirm_exit_title));
        alert.setMessage(res.getString(R.string.dlg_spindown_confirm_exit_desc));
        alert.setPositiveButton(res.getString(R.string.str_spindown_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                runIfConfirmed.run();
            }
        });
        alert.setCancelable(true);
        alert.setNegativeButton(res.getString(R.string.str_spindown_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * The positive button runs the advanced runnable, the neutral button runs the standard one,
     * and cancel runs neither.
     */
    public static void requestSelectSpindownType(Context context, final Runnable runIfSpindown, final Runnable runIfSpindownAdvanced) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        Resources res = context.getResources();

        if (res == null) {
            Log.e(TAG, "requestSelectSpinownType resources are null");
            return;
        }

        alert.setTitle(res.getString(R.string.dlg_spindown_title_select));
        alert.setMessage(res.getString(R.string.dlg_spindown_desc_select));
        alert.setPositiveButton(res.getString(R.string.str_spindown_advanced_spindown), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                runIfSpindownAdvanced.run();
            }
        });
        alert.setNeutralButton(res.getString(R.string.str_spindown_standard_spindown), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                runIfSpindown.run();
            }
        });
        alert.setNegativeButton(res.getString(R.string.str_spindown_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.setCancelable(true);
        alert.create().show();
    }

    public static void promptForSpindown(Context context, final Runnable runIfConfirmed, final Runnable advancedSpindownRunnable) {
        // Exactly one runnable is expected; passing both logs an error and shows nothing.
        if (runIfConfirmed != null && advancedSpindownRunnable != null) {
            Log.e(TAG, "promptForSpindown was passed in both types of spindown but can only handle one");
            return;
        }

        // The advanced runnable wins when given; otherwise the standard one runs on confirmation.
        final Runnable spindownRunner = advancedSpindownRunnable != null ? advancedSpindownRunnable : runIfConfirmed;

        UserRequest.confirm(
                context,
                0,
                R.string.dlg_spindown_title,
                R.string.dlg_spindown_perform,
                R.string.str_spindown_yes,
                R.string.str_spindown_close,
                new UserRequest.ConfirmationListener() {
            @Override
            protected void onConfirmation() {
                spindownRunner.run();
            }
        });
    }

    public static TimeInstant getLastSpinDownTime(Context context, ConnectionParams connectionParams) {
        // A stored 0 or a missing key both mean no recorded spindown, returned as null.
        long lastSpinDownTimeMs = getSpinDownPrefs(context).getLong(connectionParams.getId(), 0);

        if (lastSpinDownTimeMs == 0) {
            return null;
        }

        return TimeInstant.fromMs(lastSpinDownTimeMs);
    }

    /**
     * A spindown is required if none has been recorded yet, or if the last one is at least
     * one week old for a KICKR SNAP and at least two weeks old for other trainers.
     */
    public static boolean isSpinDownRequired(Context context, ConnectionParams connectionParams) {
        // Sensors without the SpinDown capability never need one, whatever the stored times say.
        if (!connectionParams.getCapabilities(context).contains(Capability.CapabilityType.SpinDown)) {
            return false;
        }

        long lastSpinDownTimeMs = getSpinDownPrefs(context).getLong(connectionParams.getId(), 0);

        if (lastSpinDownTimeMs == 0) {
            return true;
        }

        long sinceLastSpinDownMs = TimeInstant.nowMs() - lastSpinDownTimeMs;
        // Seven days is 604,800,000 ms and fourteen is 1,209,600,000 ms. A run ten days old is due
        // for this product type but not for others.
        if (connectionParams.getProductType() == ProductType.WAHOO_KICKR_SNAP) {
            return sinceLastSpinDownMs >= 1000L*60*60*24*7;
        } else {
            return sinceLastSpinDownMs >= 1000L*60*60*24*14;
        }
    }
}
