/*
 * Hosts a sensor tutorial as a series of fragments in one container. A home fragment is added on
 * first creation, and each public handler swaps in a step fragment built from a layout id, with
 * slide animations and a back-stack entry so Back returns to the previous screen.
 * createTutorialFragment builds the step fragments and tells each one which layout to show. launch
 * starts the activity with the sensor profile name as an extra, and onCreate measures the screen
 * width in pixels once.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.link.sensor.params.SensorProfile;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;

public class TickrTutorialActivity extends BaseActivity {
	
	static final Logger LOG = new Logger("TickrTutorialActivity");
	
	/**
	 * Width of the default display in pixels, set at the end of onCreate; zero until then.
	 */
	float screenWidth;
	
	SensorProfile tickrType;
	
	@Override
	protected Logger getLogger() {
		return LOG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tickr_tutorial);
		
		// On recreation the FragmentManager restores the fragment already in the container, so
		// adding again here would stack a second home fragment over it.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
			.add(R.id.container, new TickrTutorialHomeFragment(this))
			.commit();
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
	}
	
	/**
	 * The step fragment receives its content layout through the "layoutId" argument; arguments are
	 * set here, before the fragment is added to any transaction.
	 */
	TickrTutorialStepFragment createTutorialFragment(int layoutId) {
		TickrTutorialStepFragment fragment = new TickrTutorialStepFragment(this);
        Bundle args = new Bundle();
        args.putInt("layoutId", layoutId);
        fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Every handler below follows this pattern. The View parameter fits the android:onClick
	 * signature. The first two animations play when the step enters and the last two when Back
	 * pops it. addToBackStack lets Back return to the screen that was shown before.
	 */
	public void onDeviceFreeWorkouts(View v) {
		LOG.d("onDeviceFreeWorkouts");
		
		getFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left, R.anim.anim_out_to_right)
		.replace(R.id.container, createTutorialFragment(R.layout.fragment_tickr_tutorial_devicefree))
		.addToBackStack(null)
		.commit();
	}
	
	public void onHeartrateTraining(View v) {
		LOG.d("onHeartrateTraining");
		
		getFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left, R.anim.anim_out_to_right)
		.replace(R.id.container, createTutorialFragment(R.layout.fragment_tickr_tutorial_heartratetraining))
		.addToBackStack(null)
		.commit();
	}
	
	public void onRunningSmoothness(View v) {
		LOG.d("onRunningSmoothness");
		
		getFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left, R.anim.anim_out_to_right)
		.replace(R.id.container, createTutorialFragment(R.layout.fragment_tickr_tutorial_runsmooth))
		.addToBackStack(null)
		.commit();
	}
	
	public void onTreadmillMode(View v) {
		LOG.d("onTreadmillMode");
		
		getFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left, R.anim.anim_out_to_right)
		.replace(R.id.container, createTutorialFragment(R.layout.fragment_tickr_tutorial_treadmill))
		.addToBackStack(null)
		.commit();
	}
	
	public void onIndoorCyclingMode(View v) {
		LOG.d("onIndoorCyclingMode");
		
		getFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left, R.anim.anim_out_to_right)
		.replace(R.id.container, createTutorialFragment(R.layout.fragment_tickr_tutorial_indoorcycling))
		.addToBackStack(null)
		.commit();
	}
	
	public void onGettingHelp(View v) {
		LOG.d("onGettingHelp");
		
		getFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.anim_in_from_right, R.anim.anim_out_to_left, R.anim.anim_in_from_left, R.anim.anim_out_to_right)
		.replace(R.id.container, createTutorialFragment(R.layout.fragment_tickr_tutorial_help))
		.addToBackStack(null)
		.commit();
	}
	
	/**
	 * The profile is passed by its enum name under "type"; a null type throws here, before the
	 * activity starts.
	 */
	public static void launch(Activity activity, SensorProfile type) {
		LOG.d("launch");
		Intent launch = new Intent(activity, TickrTutorialActivity.class);
		launch.putExtra("type", type.name());
		activity.startActivity(launch);
	}
}
