/*
 * Runs a settings screen with two panels, switched by two header buttons: one holds the
 * orientation lock, GPS, help-popup and recalibration controls, the other a pager of instruction
 * pages. Recalibration chains dialogs: an optional help popup, an origin step, then an axis step.
 * Each step runs a Timer task every 20 ms that reads the last accelerometer event kept by
 * onSensorChanged, updates the shared intPBCalibration and posts DisplayPBCalibration to the UI
 * thread. A step's button is clickable only at 100; the origin click stores resting x and y in
 * GlobalState, and the axis task stores the movement axis.
 */
package com.eltara.autre;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eltara.R;
import com.eltara.commun.Function;
import com.eltara.commun.GlobalState;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Reglage extends Activity implements SensorEventListener {

	/**
	 * Opens the system location settings; the GPS toggle only launches it, and onResume re-reads
	 * the provider state when the user comes back.
	 */
	private static final Intent sSettingsIntent = new Intent(
			"android.settings.LOCATION_SOURCE_SETTINGS");
	private ToggleButton toggleOrientation, toggleGps, toggleAide;
	private Button calibrationBtn;
	GlobalState gs;
	private Context ctx;
	private ContentResolver resolver;
	protected static final int CALIBRATE = 32;
	protected static final int CALIBRATE_ACCELERATION = CALIBRATE + 1;
	/**
	 * Progress of the current calibration step, done at 100; written by the timer tasks on a timer
	 * thread, read by DisplayPBCalibration on the UI thread, and reset to 0 at the start of each
	 * step.
	 */
	int intPBCalibration = 0;
	Timer timerOrigin = null;
	Timer timerAxe = null;
	/**
	 * Most recent accelerometer reading; null until the first event arrives after recalibrage
	 * registers the listener.
	 */
	private SensorEvent sensorEvent;
	private LocationManager locManager;
	SharedPreferences preferences;
	private SensorManager sensorManager;
	AlertDialog alertDialog1;
	AlertDialog alertDialog2;
	AlertDialog alertDialog3;
	private RelativeLayout reglage_option;
	private LinearLayout reglage_instruction;
	private ViewPager viewPager;
	private Button button_reglage, button_instruction;
	private TextView numPager;
	// Back on a calibration popup ends the calibration.
	private final DialogInterface.OnCancelListener annulation = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			arreterCalibration();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reglage);

		ctx = getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		gs = (GlobalState) getApplication();
		reglage_option = (RelativeLayout) findViewById(R.id.reglage_option);
		viewPager = (ViewPager) findViewById(R.id.viewpager1);
		reglage_instruction = (LinearLayout) findViewById(R.id.containViewpager1);
		numPager = (TextView) findViewById(R.id.num_pager);

		// Instruction
		List<InstructionBean> instructions = new ArrayList<InstructionBean>();

		// Pages are added in the order p4, p5, p3, p2, p1; only the first has a non-empty third
		// string, which the adapter shows in red ahead of its content.
		instructions
				.add(new InstructionBean(getResources().getString(
						R.string.instruction_p4_titre), getResources()
						.getString(R.string.instruction_p4), getResources()
						.getString(R.string.instruction_p4_titre_bis)));

		instructions.add(new InstructionBean(getResources().getString(
				R.string.instruction_p5_titre), getResources().getString(
				R.string.instruction_p5), ""));

		instructions.add(new InstructionBean(getResources().getString(
				R.string.instruction_p3_titre), getResources().getString(
				R.string.instruction_p3), ""));

		instructions
				.add(new InstructionBean(getResources().getString(
						R.string.instruction_p2_titre), getResources()
						.getString(R.string.instruction_p2), ""));

		instructions.add(new InstructionBean(getResources().getString(
				R.string.instruction_p1_titre), getResources().getString(
				R.string.instruction_p1), ""));
		// The pager indicator is 1-based with no spaces, for example "1/5" for five pages.
		numPager.setText("1/" + instructions.size());
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(instructions,
				ctx, numPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// When swiping between pages
			@Override
			public void onPageSelected(int position) {
				numPager.setText((position + 1) + "/" + instructions.size());
			}

			// this is called when the scroll state changes...
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			// this is called continuously as the pager is being scrolled
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

		});

		resolver = getApplicationContext().getContentResolver();

		toggleOrientation = (ToggleButton) findViewById(R.id.toggleOrientation);
		toggleOrientation
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Stores the orientation at the moment of checking, then hands that
							// stored value to Function.lockScreen.
							gs.setStateLockScreen(getResources()
									.getConfiguration().orientation);
							Function.lockScreen(gs.getStateLockScreen(),
									Reglage.this);
							gs.setLockScreen(true);
						} else {
							Function.unlockScreen(Reglage.this);
							gs.setLockScreen(false);
						}
					}
				});

		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		toggleGps = (ToggleButton) findViewById(R.id.toggleGps);
		toggleGps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(sSettingsIntent);
			}
		});

		/* Aide */
		toggleAide = (ToggleButton) findViewById(R.id.toggleAide);
		toggleAide
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The three keys change together. Turning help on shows popups and clears
						// the hide flag for the calibration help; turning it off does the reverse.
						// recalibrage reads two of them. onResume only sets the toggle to the stored
						// state, which changes nothing.
						if (isChecked == preferences.getBoolean("STATE_POPUP_ACTIVE", true)) {
							return;
						}
						SharedPreferences.Editor prefEditor = preferences
								.edit();
						if (isChecked) {
							prefEditor.putBoolean("STATE_POPUP_ACTIVE",
									true);
							prefEditor.putBoolean("STATE_POPUP_GPS",
									false);
							prefEditor.putBoolean("STATE_POPUP_AIDE_CALIBRATION_HIDE",
									false);
						} else {
							prefEditor.putBoolean("STATE_POPUP_ACTIVE",
									false);
							prefEditor.putBoolean("STATE_POPUP_GPS",
									true);
							prefEditor.putBoolean("STATE_POPUP_AIDE_CALIBRATION_HIDE",
									true);
						}
						prefEditor.commit();
					}
				});

		/*
		 * Recalibrage
		 */
		calibrationBtn = (Button) findViewById(R.id.newCalibration);
		calibrationBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				recalibrage();
			}
		});

		button_reglage = (Button) findViewById(R.id.button_reglage);
		button_instruction = (Button) findViewById(R.id.button_instruction);

		button_reglage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the settings panel and hides the instruction pager and its counter; the
				// instruction button's handler below does the mirror image, so the two must be
				// changed together.
				reglage_option.setVisibility(View.VISIBLE);
				reglage_instruction.setVisibility(View.GONE);
				v.setBackgroundResource(R.color.jauneOeuf);
				button_reglage.setBackgroundResource(R.color.jauneOeuf);
				button_reglage.setTextColor(getResources().getColor(
						android.R.color.black));
				button_instruction.setBackgroundResource(R.color.gris);
				button_instruction.setTextColor(getResources().getColor(
						android.R.color.white));
				numPager.setVisibility(View.GONE);
			}
		});

		button_instruction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reglage_option.setVisibility(View.GONE);
				reglage_instruction.setVisibility(View.VISIBLE);
				button_instruction.setBackgroundResource(R.color.jauneOeuf);
				button_instruction.setTextColor(getResources().getColor(
						android.R.color.black));
				button_reglage.setBackgroundResource(R.color.gris);
				button_reglage.setTextColor(getResources().getColor(
						android.R.color.white));
				numPager.setVisibility(View.VISIBLE);
			}
		});

	}

	protected void recalibrage() {
		// Clears the calibrated flag before anything else, so the isCalibrate checks here and in
		// the help popup lead on to the origin step.
		gs.setCalibrate(false);
		// Accéléromètre
		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		// The listener stays registered through every step; it is removed by the axis button or by
		// arreterCalibration.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		// With the defaults (hide false, popups active true) a first recalibration shows the help
		// popup; otherwise it goes straight to the origin step.
		if (!preferences.getBoolean("STATE_POPUP_AIDE_CALIBRATION_HIDE",
				false) && preferences.getBoolean("STATE_POPUP_ACTIVE",
						true)) {
			onPopupAide();
		} else {
			if (!gs.isCalibrate()) {
				onPopupCalibrationOrigin();
			}
		}
	}

	// gestion de l'alerte d'aide de la calibration
	public void onPopupAide() {
		// Creation du layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// On recupere le layout pour la fenetre popup-aide-calibration
		final View layout = inflater.inflate(R.layout.popup_aide_calibration,
				(RelativeLayout) findViewById(R.id.popupAideCalibration));
		// Creation de la fenêtre
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		// Each calibration dialog is built on the context returned by getParent(), not on this
		// activity.
		builder.setView(layout);
		alertDialog1 = builder.create();
		alertDialog1.setOnCancelListener(annulation);
		alertDialog1.show();

		Button closePopup = (Button) layout
				.findViewById(R.id.buttonClosePopupAideCalibration);
		closePopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox c = (CheckBox) layout
						.findViewById(R.id.dontShowPopupAideCalibration);
				// A ticked box writes the hide flag, so later recalibrations skip this popup until
				// the help toggle is switched on again, which clears it.
				if (c.isChecked()) {
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean("STATE_POPUP_AIDE_CALIBRATION_HIDE",
							true);
					edit.commit();
				}
				if (!gs.isCalibrate()) {
					onPopupCalibrationOrigin();
				}
				alertDialog1.dismiss();
			}
		});
	}

	// gestion de la calbration d'origine d'acceleration
	public void onPopupCalibrationOrigin() {
		// Creation du layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// On recupere le layout pour la fenetre
		final View layout = inflater.inflate(R.layout.popup_calibration,
				(RelativeLayout) findViewById(R.id.popupCalibrationOrigin));
		// Creation de la fenêtre
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		builder.setView(layout);
		alertDialog2 = builder.create();
		alertDialog2.setOnCancelListener(annulation);
		alertDialog2.show();

		final ProgressBar pbCalibrationOrigin = (ProgressBar) layout
				.findViewById(R.id.progressBarCalibration);
		pbCalibrationOrigin.setMax(100);

		final Button btnCalibrateOrigin = (Button) layout
				.findViewById(R.id.buttonClosePopupCalibrationOrigin);
		btnCalibrateOrigin.setBackgroundResource(R.drawable.chrono_reset);
		btnCalibrateOrigin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reading at the moment of the click becomes the origin that
				// computeAcceleration and the axis step measure against.
				gs.setPosX(sensorEvent.values[0]);
				gs.setPosY(sensorEvent.values[1]);

				// The origin timer is stopped before the axis step starts, since both tasks write
				// intPBCalibration.
				timerOrigin.cancel();
				timerOrigin = null;
				onPopupCalibrationAxe();
				alertDialog2.dismiss();
			}
		});

		// Starts disabled; DisplayPBCalibration enables it once progress reaches 100, which with
		// steady readings takes 50 ticks of 20 ms, about one second.
		btnCalibrateOrigin.setClickable(false);
		intPBCalibration = 0;
		timerOrigin = new Timer();
		timerOrigin.schedule(new TimeTaskCalibrationOrigin(
				new DisplayPBCalibration(btnCalibrateOrigin,
						pbCalibrationOrigin)), 0, 20);
	}

	public void onPopupCalibrationAxe() {
		// Creation du layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// On recupere le layout pour la fenetre
		final View layout = inflater.inflate(
				R.layout.popup_calibration_direction,
				(RelativeLayout) findViewById(R.id.popupCalibrationAxe));
		// Creation de la fenêtre
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		builder.setView(layout);
		alertDialog3 = builder.create();
		alertDialog3.setOnCancelListener(annulation);
		alertDialog3.show();

		ProgressBar pbCalibrationAxe = (ProgressBar) layout
				.findViewById(R.id.progressBarAxe);
		pbCalibrationAxe.setMax(100);

		final Button btnCalibrateAxe = (Button) layout
				.findViewById(R.id.buttonClosePopupCalibrationAxe);
		btnCalibrateAxe.setBackgroundResource(R.drawable.chrono_reset);
		btnCalibrateAxe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calibration ends here. The accelerometer listener stays registered until this
				// click, or until back on a popup.
				gs.setCalibrate(true);
				sensorManager.unregisterListener(Reglage.this);
				timerAxe.cancel();
				alertDialog3.dismiss();
			}
		});

		btnCalibrateAxe.setClickable(false);
		intPBCalibration = 0;
		// Same 20 ms schedule as the origin step, with progress restarted from 0 just above.
		timerAxe = new Timer();
		timerAxe.schedule(new TimeTaskCalibrationAxe(new DisplayPBCalibration(
				btnCalibrateAxe, pbCalibrationAxe)), 0, 20);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only keeps the latest event; the timer tasks poll this field instead of reacting to each
		// event.
		sensorEvent = event;
	}

	public boolean detectAcceleration() {
		// Moved means more than 1 away from the stored origin in the x-y plane; origin (0.2, 9.6)
		// and reading (1.0, 9.0) give exactly 1.0, which does not count.
		return (computeAcceleration() > 1f);
	}

	public float computeAcceleration() {
		// Uses only the first two axes of the reading; the third value plays no part.
		float deltaX = sensorEvent.values[0] - gs.getPosX();
		float deltaY = sensorEvent.values[1] - gs.getPosY();
		return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Orientation
		if (gs.isLockScreen()) {
			toggleOrientation.setChecked(true);
		} else {
			toggleOrientation.setChecked(false);
		}
		// GPS
		if (Settings.Secure.isLocationProviderEnabled(resolver,
				LocationManager.GPS_PROVIDER)) {
			toggleGps.setChecked(true);
		} else {
			toggleGps.setChecked(false);
		}
		// Page d'aide
		if (preferences.getBoolean("STATE_POPUP_ACTIVE", true)) {
			toggleAide.setChecked(true);
		} else {
			toggleAide.setChecked(false);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases timers and the sensor listener when the screen goes away, even in the middle of
		// a calibration.
		arreterCalibration();
	}

	/**
	 * Stops the calibration timers and the accelerometer listener, when a popup is cancelled with
	 * back or the screen is destroyed.
	 */
	private void arreterCalibration() {
		// Null checks cover a destroy before any calibration started; cancelling a Timer that was
		// already cancelled has no further effect.
		if (timerOrigin != null) {
			timerOrigin.cancel();
		}
		if (timerAxe != null) {
			timerAxe.cancel();
		}
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	/**
	 * Finds the axis the device is moved along: on each tick where the offset from the origin
	 * exceeds 1, the axis with the larger offset wins (x is 0, y is 1, ties go to y).
	 */
	public class TimeTaskCalibrationAxe extends TimerTask {
		DisplayPBCalibration displayPBCalibration;
		boolean detecteAxe = false;
		int compteur = 0, axe = 0;

		public TimeTaskCalibrationAxe(DisplayPBCalibration displayPBCalibration) {
			this.displayPBCalibration = displayPBCalibration;
		}

		public void run() {
			int axeTmp;

			float deltaX = sensorEvent.values[0] - gs.getPosX();
			float deltaY = sensorEvent.values[1] - gs.getPosY();

			if (!detecteAxe && detectAcceleration()) {

				// Progress follows the run of ticks that agree on the axis, counted before this
				// tick, so it reaches 100 on the tick that stores the axis.
				intPBCalibration = 2 * compteur;

				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					// diplacement selon x
					axeTmp = 0;
				} else {
					// diplacement selon y
					axeTmp = 1;

				}

				// Trace: the first qualifying tick sets axe and shows 0; ticks 2 to 50 show 2 to
				// 98; tick 51, with compteur 50, shows 100 and stores the axis. A tick on the
				// other axis resets compteur to 0, and the next qualifying tick picks the axis
				// afresh.
				if (compteur == 0) {
					axe = axeTmp;
					compteur++;
				} else if (compteur == 50) {
					gs.setAxe(axe);
					gs.setCalibrate(true);
					// Once set, later ticks skip this block, so progress stays at 100 and the
					// button stays enabled until it is clicked.
					detecteAxe = true;
				} else if (axe != axeTmp) {
					compteur = 0;
				} else {
					compteur++;
				}

			}
			// Posted every tick, even without movement, so the bar is redrawn with the latest
			// value.
			runOnUiThread(displayPBCalibration);
		}
	}

	/**
	 * Waits for the device to hold still by comparing the size of the x-y reading with the
	 * previous tick's.
	 */
	public class TimeTaskCalibrationOrigin extends TimerTask {
		DisplayPBCalibration displayPBCalibration;
		float lastAccel = 0f;

		public TimeTaskCalibrationOrigin(
				DisplayPBCalibration displayPBCalibration) {
			this.displayPBCalibration = displayPBCalibration;
		}

		public void run() {
			// Ticks before the first sensor event do nothing, not even a redraw.
			if (sensorEvent != null) {
				float accel = (float) Math.sqrt(sensorEvent.values[0]
						* sensorEvent.values[0] + sensorEvent.values[1]
						* sensorEvent.values[1]);

				// Readings of 9.80 then 9.95 differ by 0.15 and add 2; 9.80 then 10.60 differ by
				// 0.8 and take 25 off, so one jolt undoes about twelve steady ticks.
				if (Math.abs(accel - lastAccel) < 0.5f) {
					if (intPBCalibration < 100) {
						intPBCalibration += 2;
					}
				} else {
					if (intPBCalibration > 0) {
						intPBCalibration -= 25;
					}
				}
				lastAccel = accel;
				runOnUiThread(displayPBCalibration);
			}
		}
	}

	/**
	 * Runs on the UI thread: copies intPBCalibration to the bar and enables the step button only
	 * at 100 or more, swapping its background between the two chrono drawables.
	 */
	public class DisplayPBCalibration implements Runnable {
		Button button;
		ProgressBar pb;

		public DisplayPBCalibration(Button button, ProgressBar pb) {
			this.button = button;
			this.pb = pb;
		}

		@Override
		public void run() {
			pb.setProgress(intPBCalibration);
			if (intPBCalibration < 100) {
				button.setClickable(false);
				button.setBackgroundResource(R.drawable.chrono_reset);
			} else {
				button.setClickable(true);
				button.setBackgroundResource(R.drawable.chrono_top);
			}
		}
	}

	/**
	 * Text for one instruction page: a title, HTML content and a lead-in that only the first page
	 * shows.
	 */
	private class InstructionBean {

		private String titre;
		private String contenu;
		private String bis;

		public InstructionBean(String titre, String contenu, String bis) {
			this.titre = titre;
			this.contenu = contenu;
			this.bis = bis;
		}

		public String getTitre() {
			return titre;
		}

		public String getContenu() {
			return contenu;
		}

		public String getBis() {
			return bis;
		}

	}

	/**
	 * Builds a fresh view for each page on demand from the instruction list; the view is both
	 * added to the pager and returned, so isViewFromObject matches by identity and destroyItem can
	 * remove it.
	 */
	private static class ViewPagerAdapter extends PagerAdapter {

		List<InstructionBean> instructions;
		LayoutInflater inflater;
		TextView numPager;

		public ViewPagerAdapter(List<InstructionBean> instructions,
				Context ctx, TextView numPager) {
			this.instructions = instructions;
			inflater = LayoutInflater.from(ctx);
			this.numPager = numPager;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);

		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			int size = 0;
			// A null list gives zero pages instead of failing.
			if (instructions != null) {
				size = instructions.size();
			}

			return size;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			View view = inflater.inflate(R.layout.pager_instruction, null);

			InstructionBean ib = instructions.get(position);

			// the first page shows its extra title in red before the content
			if (position == 0) {
				// The span covers only the lead-in's characters, so a 10-character lead-in colours
				// indices 0 to 9 and leaves the content plain; on this page the text is not parsed
				// as HTML, unlike the others.
				SpannableStringBuilder sb = new SpannableStringBuilder(
						ib.getBis() + ib.getContenu());
				 ForegroundColorSpan fcs = new
				 ForegroundColorSpan(Color.RED);
				 sb.setSpan(fcs, 0, ib.getBis().length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				 ((TextView)view.findViewById(R.id.instruction_contenu)).setText(sb);
			}else
				((TextView) view.findViewById(R.id.instruction_contenu))
				.setText(Html.fromHtml(ib.getContenu()));

			((TextView) view.findViewById(R.id.instruction_titre))
					.setText(Html.fromHtml(ib.getTitre()));
			ViewPager vp = ((ViewPager) collection);
			vp.addView(view, 0);

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
