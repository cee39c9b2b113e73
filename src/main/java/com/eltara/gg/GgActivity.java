package com.eltara.gg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eltara.R;
import com.eltara.commun.Function;
import com.eltara.commun.GlobalState;
import com.eltara.commun.Variable;
import com.eltara.facebook.FacebookFunctions;
import com.eltara.facebook.SessionEvents;
import com.eltara.gg.view.Graph1View;
import com.eltara.gg.view.Graph2View;

import java.util.Timer;
import java.util.TimerTask;

public class GgActivity extends Activity implements SensorEventListener {

	private Bitmap bitmap;
	Button buttonShare;

	private EditText comment;
	

	RelativeLayout gg;
	RelativeLayout ggView1;
	RelativeLayout ggView2;
	RelativeLayout ggshare;
    
	Graph1View graph1View;
	
	Graph2View graph2View;

	GlobalState gs;
	Intent intent;		
	SharedPreferences preferences;
	private ProgressDialog publishDialog;
    /* Sensor  */
	private SensorManager sensorManager;
	Timer timerOrigin = null;
	Timer timerAxe = null;
	// La popup d'aide ou de calibrage ouverte en dernier, fermée en pause
	private Dialog popupCalibration;
	
	// Dernier événement du capteur, utilisé pour calibrer la position
	private SensorEvent sensorEvent;
	
	int intPBCalibration = 0;

	private int page = 0;

	private final FacebookFunctions.PocRequestListener pocRequestListener = new FacebookFunctions.PocRequestListener() {
        /*
         * Called when process finished
         */
		public void cancelDialog() {
            if (publishDialog != null) {
                publishDialog.dismiss();
            }
            publishDialog = null;

		}
		@Override
		public void onSuccess(String response) {
			cancelDialog();
			// The request callbacks can arrive off the UI thread, so the toasts are posted with
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(GgActivity.this, getResources().getString(R.string.publication_reussie), Toast.LENGTH_SHORT).show();
				}
			});
		}
	    /*
	     * Called when process finished
	     */
		@Override
		public void onError(final Throwable t) {
			runOnUiThread(new Runnable() {
				public void run() {
					cancelDialog();
					String text;
					text = getResources().getString(R.string.echec_publication)+t.getMessage();
					Toast.makeText(GgActivity.this, text, Toast.LENGTH_LONG).show();
				}
			});
		}
	};

	private final SessionEvents.AuthListener authListener = new SessionEvents.AuthListener() {
		@Override
		public void onAuthSucceed() {
			publishMessage();
		}

		@Override
		public void onAuthFail(String error) {
			String text;
			text = getResources().getString(R.string.echec_login)+error;
			Toast.makeText(GgActivity.this, text, Toast.LENGTH_LONG).show();
		}
	};


    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gg);
        Log.v("GG","onCreate");

		gs = (GlobalState) getApplication();		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				
		gg = (RelativeLayout) findViewById(R.id.gg);
		ggshare = (RelativeLayout) findViewById(R.id.ggshare);
		
		// Partage sur facebook 
		Display display = getWindowManager().getDefaultDisplay();
        
        graph1View = (Graph1View) findViewById(R.id.view1);		
		buttonShare = (Button) findViewById(R.id.ButtonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// cache le Gg		
				gg.setVisibility(View.GONE);
				
				// affice le Ggshare
				ggshare.setVisibility(View.VISIBLE);
				
				// Copie du bitmap du graphique
				bitmap = Bitmap.createBitmap(graph2View.getBitmap(), 0, 0, graph2View.getBitmap().getWidth(), graph2View.getBitmap().getHeight());
	            // on passe sur la page de partage
				page = 1;
			       // affiche le bitmap dans une imageview
				ImageView image = (ImageView) findViewById (R.id.imageViewGg);					
				image.setImageBitmap(bitmap);
							
				buttonShare.setVisibility(View.GONE);

			}
		});
		
		
		// Pour le login 
        FacebookFunctions.initialize(getParent());
		
        // le champ du texte du commentaire
        comment = (EditText) findViewById(R.id.comment);
        final Button publishButton = (Button)findViewById(R.id.facebookButton);
        		
        // Si l'utilisateur n'est pas connecté on le connecte
        // sinon on publie son score (onSuccess)
        publishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				if (!FacebookFunctions.isConnected()) {
					// After login, authListener.onAuthSucceed publishes the message, so the user
					// does not have to press the button again.
					FacebookFunctions.login(GgActivity.this,Variable.FACEBOOK_REQUEST_CODE);
				} else {
					publishMessage();
				}
			};
		});

        SessionEvents.addAuthListener(authListener);
        
		// Bouton Cancel
		((Button) findViewById(R.id.Cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// cache le Ggjouer				
				ggshare.setVisibility(View.GONE);
				// affice le gg 
				gg.setVisibility(View.VISIBLE);
				buttonShare.setVisibility(View.VISIBLE);				
				page = 0;
			};
		});
				
		graph1View = (Graph1View) findViewById(R.id.view1);
			
		// On a display exactly 720 px wide, both graphs get a fixed size of 450×450. Other widths
		// keep their layout size.
		if(display.getWidth() == 720){
        	graph1View.setLayoutParams(new RelativeLayout.LayoutParams(450, 450));

        };
        
        graph2View = (Graph2View) findViewById(R.id.view2);        
        
        if(display.getWidth() == 720){
        	graph2View.setLayoutParams(new RelativeLayout.LayoutParams(450, 450));

        };
        
        // Get an instance of the SensorManager
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);        
        
	}


    //
    // Publish current score
    //
    private void publishMessage() {
        publishDialog = ProgressDialog.show(this.getParent(), getResources().getString(R.string.wait), getResources().getString(R.string.publication_en_cour), true);
		FacebookFunctions.publishCommentOnWall(comment.getText().toString(), pocRequestListener, bitmap);
    }

	@Override
	public void onBackPressed() {
		
		// Back on the share screen restores the graph view and keeps the activity open.
		if (page==1) {
			page = 0;
			// cache le ggShare
			ggshare.setVisibility(View.GONE);
			// affice le gg 
			gg.setVisibility(View.VISIBLE);
			buttonShare.setVisibility(View.VISIBLE);
			return;
		}
		super.onBackPressed();		
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        Log.v("GG","onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("GG","onResume"+gs.isCalibrate());
        sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
        
		// While uncalibrated, each resume shows either the help popup or the origin calibration
		// directly. The help popup is skipped once the user ticks "don't show" or popups are
		// switched off (on by default).
		if(!preferences.getBoolean("STATE_POPUP_AIDE_CALIBRATION_HIDE", false) && preferences.getBoolean("STATE_POPUP_ACTIVE", true) && ! gs.isCalibrate() ){
        	onPopupAide().show();
	    	}else if(!gs.isCalibrate()){
	    		onPopupCalibrationOrigin().show();
        	};		
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.v("GG","onPause");
		// The timers are stopped and set to null so no ticks run while the activity is paused. The
		// listener is registered again in onResume, and the popup closed here with its timer is
		// shown anew there, so popups never stack.
		if (popupCalibration != null) {
			popupCalibration.dismiss();
		}
		if (timerOrigin != null) {
			timerOrigin.cancel();
			timerOrigin = null;
		}
		if (timerAxe != null) {
			timerAxe.cancel();
			timerAxe = null;
		}
        sensorManager.unregisterListener(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Log.v("GG","onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("GG","onDestroy");
        // Calibration is cleared when the activity is destroyed, so the next launch asks for it
        // again.
        gs.setCalibrate(false);
        SessionEvents.removeAuthListener(authListener);
    }
    
    // Listener capteur 
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			// On enregistre l'accélération en m/s2
			getAccelerometer(event);				
		}
	}
	private void getAccelerometer(SensorEvent event){
		// The latest event is kept even before calibration, because the calibration popups and
		// timer tasks read their values from it.
		sensorEvent = event;
		if( gs.isCalibrate()){						
			
			float sensorX = event.values[0] - gs.getPosX();
			float sensorY = event.values[1] - gs.getPosY();
			Log.v("GG", "sensorX: "+sensorX+" sensorY: "+sensorY);
	        /* On redessine les courbes suivant l'orientation*/
			switch (getResources().getConfiguration().orientation) {
				case Configuration.ORIENTATION_PORTRAIT :
					graph2View.redraw(sensorX, sensorY);					
					graph1View.redraw(sensorX, sensorY);			
					break;
				case Configuration.ORIENTATION_LANDSCAPE :
					graph2View.redraw(sensorY, sensorX);					
					graph1View.redraw(sensorY, sensorX);
					break;
			}
		      		
	}}

	
protected Dialog onPopupAide() {
		
		LayoutInflater factory = LayoutInflater.from(this);
		
		final View contentView = factory.inflate(R.layout.popup_aide_calibration, 
		                               (RelativeLayout) findViewById(R.id.popupAideCalibration));

		final AlertDialog ad = new AlertDialog.Builder(this).setView(contentView).create();
	    
        // Si on clique sur le bouton, la popup se ferme
		((Button) contentView.findViewById(R.id.buttonClosePopupAideCalibration)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	 
            	if (((CheckBox) contentView.findViewById(R.id.dontShowPopupAideCalibration)).isChecked()) {
	    			SharedPreferences.Editor editor = preferences.edit();
	    			editor.putBoolean("STATE_POPUP_AIDE_CALIBRATION_HIDE", true);
	    			editor.commit();
            	}
            	// la calibration n'a pas été faite, on popup la dialog de calibration
            	if( ! gs.isCalibrate() ){
            		onPopupCalibrationOrigin().show();
            	};
            	ad.dismiss();
            }
        });
        popupCalibration = ad;
        return ad;
	}

protected Dialog onPopupCalibrationOrigin() {
	
	LayoutInflater factory = LayoutInflater.from(this);
	
	final View contentView = factory.inflate(R.layout.popup_calibration, 
	                               (RelativeLayout) findViewById(R.id.popupCalibrationOrigin));

	final AlertDialog ad = new AlertDialog.Builder(this).setView(contentView).create();	       
    
	final ProgressBar pbCalibrationOrigin = (ProgressBar) contentView.findViewById(R.id.progressBarCalibration);
	pbCalibrationOrigin.setMax(100);
	
	// le boutton qui ferme cette page
	final Button btnCalibrateOrigin = (Button) contentView.findViewById(R.id.buttonClosePopupCalibrationOrigin);	
	btnCalibrateOrigin.setBackgroundResource(R.drawable.chrono_reset);
	
	 // Si on clique sur le bouton, la popup se ferme
	btnCalibrateOrigin.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	//calibrage du capteur
        	gs.setPosX(sensorEvent.values[0]);
        	gs.setPosY(sensorEvent.values[1]);        	
        	Log.v("GG","pos X "+gs.getPosX());
        	
        	// On arrête le timer et la ProgressBar
        	timerOrigin.cancel();
        	timerOrigin = null;            	
        	onPopupCalibrationAxe().show();
    		
        	// on ferme cette fenetre
    		ad.dismiss();        	
        };
    });
		btnCalibrateOrigin.setClickable(false);        
		// The progress counter is shared by both calibration stages, so it is reset before each
		// timer starts. The button stays unclickable until the UI runnable sees 100.
		intPBCalibration = 0;
		// TimerTask pour la ProgressBar
		timerOrigin = new Timer();
		// The timer starts at once and ticks every 20 ms on its own thread. Only the runnable
		// posted to the UI thread touches the views.
		timerOrigin.schedule(new TimeTaskCalibrationOrigin(new DisplayPBCalibration(btnCalibrateOrigin, pbCalibrationOrigin)), 0, 20);
	
	popupCalibration = ad;
	return ad;
	}

/**
 * Affiche la popup pour détecter l'axe de calibrage 
 * La valeur du calibrage est stockée avec gs.setAxe()
 * 0 sens X
 * 1 sens Y
 */
protected Dialog onPopupCalibrationAxe() {
	
	LayoutInflater factory = LayoutInflater.from(this);
	
	final View contentView = factory.inflate(R.layout.popup_calibration_direction, 
	                               (RelativeLayout) findViewById(R.id.popupCalibrationAxe));

	final AlertDialog ad = new AlertDialog.Builder(this).setView(contentView).create();	       
    
	final ProgressBar pbCalibrationAxe = (ProgressBar) contentView.findViewById(R.id.progressBarAxe);
	pbCalibrationAxe.setMax(100);
	
	// le boutton qui ferme cette page
	final Button btnCalibrateAxe = (Button) contentView.findViewById(R.id.buttonClosePopupCalibrationAxe);
	btnCalibrateAxe.setBackgroundResource(R.drawable.chrono_reset);
	
	 // Si on clique sur le bouton, la popup se ferme
	btnCalibrateAxe.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	        
        	// On arrête le timer et la ProgressBar
        	timerAxe.cancel();
        	timerAxe = null; 
        	
        	// la popup est fermé le celibrage à bien ete éffectué
        	gs.setCalibrate(true);
        	
        	ad.dismiss();        	
    		
        	// On blok l'orientation de l'écran 
			if(! gs.isLockScreen()){
		    	gs.setStateLockScreen(getResources().getConfiguration().orientation);
		    	Function.lockScreen(gs.getStateLockScreen(), GgActivity.this);
		    	gs.setLockScreen(true);   	
			}
        	
        	
        };
    });
	btnCalibrateAxe.setClickable(false);        
	intPBCalibration = 0;
	// TimerTask pour la ProgressBar
	timerAxe = new Timer();
	timerAxe.schedule(new TimeTaskCalibrationAxe(new DisplayPBCalibration(btnCalibrateAxe, pbCalibrationAxe)), 0, 20);
	popupCalibration = ad;
	return ad;
	}
	

	
	
// Runnable pour l'affichage de la ProgressBar
public class DisplayPBCalibration implements Runnable {
	Button button;
	ProgressBar pb;
	
	public DisplayPBCalibration(Button button, ProgressBar pb) {
		this.button = button;
		this.pb = pb;
	}
	/**
	 * This runs on the UI thread. The button is enabled and shows its finished background only
	 * once progress reaches 100 or more.
	 */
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
 * Si sur le capteur l'accéleration est supérieure à 1 m/s² 
 * le méthode return true;
 * @return boolean  yes or no
 */
public boolean detectAcceleration() {
    // The threshold applies to the offset from the calibrated origin. For example, an offset of
    // (0.6, 0.8) has a norm of exactly 1.0, which does not count.
    return computeAcceleration() > 1;
}

public float computeAcceleration() {
		     
    // Écart par rapport à l'origine calibrée
	float sensorX = sensorEvent.values[0] - gs.getPosX();
	float sensorY = sensorEvent.values[1] - gs.getPosY();

    // norme de l'accélération dans le plan X/Y
	return (float) Math.sqrt((sensorX*sensorX) + (sensorY*sensorY));
}

/**
 * TimerTask pour la calibration de l'origine
 *
 */
public class TimeTaskCalibrationOrigin extends TimerTask {
	DisplayPBCalibration displayPBCalibration;
	float lastAccel = 0;  // la dernière accélération mesurée
	public TimeTaskCalibrationOrigin(DisplayPBCalibration displayPBCalibration) {
		this.displayPBCalibration = displayPBCalibration;
	}
	public void run() {
		if (sensorEvent != null) {			
	        
			// This uses the raw X/Y values, not offsets, because no origin exists yet. Only the
			// change from the previous tick matters.
			float accel = (float) Math.sqrt((sensorEvent.values[0]*sensorEvent.values[0])+(sensorEvent.values[1]*sensorEvent.values[1]));
	        float delta = Math.abs(accel - lastAccel);
	        
			// The phone counts as steady when the X/Y magnitude changes by less than 0.5 m/s²
			// between ticks. Each steady tick adds 2 and each moving tick takes 25. At one tick
			// every 20 ms, 50 steady ticks (about 1 s) take the bar from 0 to 100.
			if (delta < 0.5) {				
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
 * TimerTask pour la calibration de l'axe
 *
 */
public class TimeTaskCalibrationAxe extends TimerTask {
	boolean detecteAxe = false;
	int compteur = 0;
	int axe = 0;
	DisplayPBCalibration displayPBCalibration;

	public TimeTaskCalibrationAxe(DisplayPBCalibration displayPBCalibration) {
		this.displayPBCalibration = displayPBCalibration;
	}
	public void run() {
		
		// Écart de l'accélération par rapport à l'origine
		float sensorX = sensorEvent.values[0] - gs.getPosX();
		float sensorY = sensorEvent.values[1] - gs.getPosY();
		// Si pas d'axe détecté et que l'accéleration est supérieur à 1 m/s2
		if(!detecteAxe && detectAcceleration()){
			// Deux par tick d'accord sur l'axe, compté avant ce tick : 100 au tick qui enregistre l'axe
			intPBCalibration = 2 * compteur;
			
			// Axis 0 means X dominates and axis 1 means Y dominates. A tie counts as Y.
			int axeTmp = (Math.abs(sensorX) > Math.abs(sensorY))?0:1;
			// Si c'est la premiere fois que l'on entre dans le thread on initialise axe avec la variable axeTmp
			// Le compteur monte de un par tick d'accord, la ProgressBar le suit : à compteur = 50 intPBCalibration = 100
			if(compteur==0){
				axe=axeTmp;
				compteur++;
			// Si le compteur arrive à 50 on termine la calibration et on attribue 
			} else if(compteur==50){
				gs.setAxe(axe);
				detecteAxe = true;
			// Ici si axe !=axeTmp cela veux dire que l'axe détecté n'est toujours pas stable	
			}else if(axe != axeTmp){
				compteur = 0;
			}else{
				compteur++;						
			}
		}
		// Mise à jours de la ProgressBar
		runOnUiThread(displayPBCalibration);
	}
}
}
