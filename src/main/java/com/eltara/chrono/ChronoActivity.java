package com.eltara.chrono;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.eltara.R;
import com.eltara.commun.Function;
import com.eltara.commun.GlobalState;
import com.eltara.persistance.adapter.HistoriqueVideoAdapter;
import com.eltara.widget.birthday_date_picker.ScrollLayout;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ChronoActivity  extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback{
	
	  //****Camera
	  private SurfaceView preview=null;
	  private SurfaceHolder surfaceHolder=null;
	  private Camera prCamera = null;
	  private MediaRecorder mrec=null;
	  private ImageButton buttonVideo;
	  private boolean isRecording=false;
	  private boolean isPreview=false;
	  private Context ctx;
	  private ContentResolver  resolver;
	  
	  //***Chrono
	  public static final int REFRESH=0; //message de rafraichissement de l'affichage
	  private TextView chrono=null; //affichage principal
	  private Button lapButton = null; //bouton du lap de l ' horloge

	  private Button resetButton = null; //bouton reset de l'horoge
	  private TextView bestLap = null; //affichage de du meilleur tour
	  private long[] laps = new long[100]; //tableau comtenant tt les laps
	  private int lap = 0; //l'indice du lap courant
	  private long best = 0;//le meilleur lap
	  private Timer timer = null; //l'objet timer qui gerera la bote du chrono
	  private boolean isChronoStart = false;
	  private long time = 0;
	  private long stopTime = 0;
	  private Handler refreshHandler;
	  private ListView allLapList;

	  public float distancePrecedante = 0.0f;
	  public boolean distanceOnBack = false;
	  public boolean distanceClose = false;

	  GlobalState gs;
	  HistoriqueVideoAdapter historiqueVideoAdapter;
	  Resources ressource;
	  
	  //**** Video
	  String pathVideo = "";

	  //****Geolocalisation
	  private ImageView iconGps;
	  private LocationManager locationManager = null;
	  private MyLocationListener myLocationListener;
	  private static final long MINIMUM_DISTANCECHANGE_FOR_UPDATE = 1; // in Meters
	  private static final long MINIMUM_TIME_BETWEEN_UPDATE = 250; // in Milliseconds

	  //***** Gestion des sauvegardes (Pref, etc)
	  SharedPreferences preferences;
	
	  //*****Popup
	  AlertDialog adAideGPS = null;

  // La largeur de localisation  accepté par défaut
  private static long POINT_RADIUS = 20; 
  
  // La durée en millisecondes(durée illimité)
  private static final long PROX_ALERT_EXPIRATION = -1;
  
  //les clefs pour les preferences 
  private static final String POINT_LATITUDE_KEY = "POINT_LATITUDE_KEY";
  private static final String POINT_LONGITUDE_KEY = "POINT_LONGITUDE_KEY";
  
  //l'action de l'Intent
  private static final String PROX_ALERT_INTENT = "com.eltara.chrono.ProximityAlert";
  boolean firstLap=true;
  boolean premierConnection = true;
  PendingIntent proximityIntent = null;
  ProximityIntentReceiver proximityReceiver = null;
  
  
  /**
   * The id is ignored, so every call builds the same "video saved" dialog.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
	  
	  LayoutInflater inflater = LayoutInflater.from(this);
      View layout = inflater.inflate(
              R.layout.alert_dialog_succes_save_video,
              null);
      return new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AlertDialogCustom))
      .setTitle(this.getResources().getString(R.string.succes))     
        .setView(layout)
        .setCancelable(true)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .create();
  }
  
  protected AlertDialog onPopupGps(){
	   final LayoutInflater factory = LayoutInflater.from(this);
	   final View contentView = factory.inflate(R.layout.popup_aide_gps, (ScrollLayout) findViewById(R.id.popupGps));
	   final AlertDialog ad=  new AlertDialog.Builder(this)
	   	   	.setView(contentView)
	   	   	.setCancelable(true).create();
	   
	   
	   final Button okPupupbutton = (Button)contentView.findViewById(R.id.buttonChronoClosePopupGps);
	   
	   okPupupbutton.setOnClickListener( new View.OnClickListener() {
	        @Override
	        public void onClick( View view ) {
	        	// Saves the "don't show again" choice only when the box is ticked. OK closes the
	        	// popup either way.
	        	if (((CheckBox)contentView.findViewById(R.id.dontShowPopupGps)).isChecked()) saveDisablePopupGps();
	        	ad.dismiss();
	             
	        }
	    } );
	   
	   return ad;
	    
	}
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chrono);
    ressource = getResources();
    ctx = getApplicationContext();
    gs = ((GlobalState)getApplication());
    //---------- initialisation des préférences
    // *****Preferences
    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    resolver = getApplicationContext().getContentResolver();
    
    //pop up
    if (preferences.getBoolean("STATE_POPUP_GPS", false)==false) {
		// The help popup shows until the user ticks "don't show again" (STATE_POPUP_GPS).
		// STATE_POPUP_ACTIVE defaults to showing.
		if (preferences.getBoolean("STATE_POPUP_ACTIVE", true)){
		if(adAideGPS == null)
			adAideGPS = onPopupGps();
		adAideGPS.show();
		// The width is applied after show() so it is set on the dialog's real window. 800 px
		// widens it in landscape only.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    lp.copyFrom(adAideGPS.getWindow().getAttributes());
		    lp.width = 800;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    adAideGPS.getWindow().setAttributes(lp);
		}
		}
	}
    

    //****** Initialisation de l ' horloge *********
    chrono = (TextView) findViewById(R.id.chrono);
    chrono.setText(Html.fromHtml("0:00:00.<font color='#666666'>00</font>"));
    lapButton = (Button) findViewById(R.id.chronoLap);
    resetButton = (Button) findViewById(R.id.chronoReset);
    bestLap = (TextView) findViewById(R.id.bestLap);    
    bestLap.setText(
      formatTime(best)
    );
    allLapList = (ListView) findViewById(R.id.allLapList);
    // The list always scrolls to the bottom, and stacking from the bottom keeps the newest lap in
    // view.
    allLapList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    allLapList.setStackFromBottom(true);
    
    
    //******* Initialisation surfaceview
    preview = (SurfaceView)findViewById(R.id.surfaceCam);
    preview.setVisibility(View.GONE);
    surfaceHolder = preview.getHolder();
    surfaceHolder.addCallback(this);
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    
    
    
    addLap();
      
    
    //****** Initialisation de la base de données ***********
    historiqueVideoAdapter = new HistoriqueVideoAdapter(this);
    
    //*************** Initialisation de l'handler chrono
      refreshHandler = new Handler(){
    	 
   	      public void handleMessage(Message msg)
   	      {
   	         switch(msg.what)
   	         {

   	            case REFRESH:
   	               //On met à jour l'affichage
   	        	   if (!(time==0)){ 
   	            	   // A time of 0 means no run has started since the last reset, so the display
   	            	   // shows zero.
   	            	   chrono.setText(formatTime(System.currentTimeMillis()-time));
   	            	   }else{chrono.setText(Html.fromHtml("0:00:00.<font color='#666666'>00</font>"));}
   	            	   break;
   	            default:
   	            break;
   	         }
   	      }
   	   };
      
   	   //"Initialisation du bouton dédié à la vidéo*****
   buttonVideo = (ImageButton)findViewById(R.id.ButtonVideo);
   
   buttonVideo.setOnClickListener(new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		
		// The first press opens the camera preview. Pressing again closes it, but only while no
		// recording is in progress.
		if(isPreview==false){
			cameraOn();
			isPreview=true;
			buttonVideo.setBackgroundResource(R.drawable.camera_on);
			preview.setVisibility(View.VISIBLE);
		}else{
				if(isRecording==false){
					cameraOff();
					isPreview=false;
					buttonVideo.setBackgroundResource(R.drawable.camera_off);
					preview.setVisibility(View.GONE);
				}
		}
		
	}
	   
   });
    
    
  //*****Initialisation du boutton Lap avec son click listener************
  lapButton.setOnClickListener(new View.OnClickListener(){

	@Override
	public void onClick(View v) {
		final long timeCurrent = System.currentTimeMillis();
		if(isChronoStart){ //si c'est le mode lap ou chrono qui tourne
			newLap(timeCurrent); //on met à jour les lap
			addLap(); //on ajoute l'afficahge du lap dans la list view
			addChrono(); //on réinitialise le suivi de distance
		}else{
			Log.v("CHRONO","gs.isLockScreen() "+gs.isLockScreen());
			// Fixes the screen orientation at the first start so a rotation cannot restart the
			// activity during a run. The gs flag keeps this to one time.
			if(gs.isLockScreen()==false){ 
				Log.v("CHRONO","gs.getStateLockScreen() "+gs.getStateLockScreen());
				gs.setStateLockScreen(ressource.getConfiguration().orientation);
				Function.lockScreen(gs.getStateLockScreen(), ChronoActivity.this);
				gs.setLockScreen(true); 
				Log.v("CHRONO","gs.isLockScreen() "+gs.isLockScreen());
				
			}
			// Saves the current GPS fix as the start and finish point before timing begins.
			addGPS();
			isChronoStart=true; //Declenchement du demarage 
			resetButton.setText("STOP");
			lapButton.setText("TOP");
			// If the preview is open, starting the chronometer also starts video recording.
			if(isPreview==true&&isRecording==false){
				try {
					startRecording();
					buttonVideo.setBackgroundResource(R.drawable.camera_reg);
					isRecording=true;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}

			timer = new Timer();//création du timer de rafraichissement
			// Sends a display refresh every 10 ms, which is the resolution of the hundredths
			// digits.
			timer.schedule(new UpdateTimeTask(), 10, 10); //rafraichissement toutes les 10 ms
			// Subtracting stopTime makes the display resume from where STOP froze it. Stopping at
			// 5000 ms elapsed and restarting at T sets time to T-5000.
			time = timeCurrent-stopTime; //on initialise le timer
		}
	}
  });
  
//*****Initialisation du boutton reset avec son click listener************
resetButton.setOnClickListener(new View.OnClickListener(){
	
	@Override
	public void onClick(View v) {
		if(isChronoStart){ // si ont est en pleine cours de lap
			// Freezes the elapsed time shown at the moment of STOP, so the next start can continue
			// from it.
			stopTime = System.currentTimeMillis()-time; // stop time mémorise l'instant du stop pour un futur demarage
			timer.cancel(); // on stop le timer
			
			// Stopping a run that was recorded saves it in the history and shows the success
			// dialog.
			if(isRecording==true){
				
				isRecording=false;
				buttonVideo.setBackgroundResource(R.drawable.camera_on);
				stopRecording();
				insert();
				showDialog(0);
			}
			
			timer=null;
			isChronoStart=false; //le chronometre est stopé
			resetButton.setText("RESET");
			lapButton.setText("LAP");
		}else{// si on est en stop
			// STOP while stopped is RESET: it clears all laps, the best lap and the paused time.
			initChrono();
			laps = new long[100];
			lap = 0;
			time = 0;
			best = 0;
			stopTime = 0;
			chrono.setText(formatTime(time)); 
			bestLap();
			addLap();
		}
		
	}
  });

  }
  
  protected void stopRecording() {
	// stop recording and release camera
		 
		mrec.stop();
	    mrec.release();
	    // Takes the camera back from the released recorder so the preview keeps working.
	    prCamera.lock();
	    
	    // Registers the finished file with the media scanner so it shows up in the device's media
	    // collections.
	    MediaScannerConnection.scanFile(ctx, new String[] { pathVideo }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
			Log.i("ExternalStorage", "Scanned " + path + ":");
			Log.i("ExternalStorage", "-> uri=" + uri);
			}
			});

	    
  }
  
  
  
  private void startRecording() throws IllegalStateException, IOException {
	

		mrec = new MediaRecorder();
	    File video = null;
			try {
				video = getOutputMediaFile();
				// Without a Movies folder there is no file to record into. The caller catches
				// this, and the chronometer runs without video.
				if (video == null) {
					throw new IllegalStateException("no Movies folder");
				}
				video.createNewFile();	            
			}  catch (IOException e) {
				Log.v("glucoz","sdcard access error");
			}
	    pathVideo = video.getAbsolutePath();

	    
	    // The camera has to be unlocked before the MediaRecorder can take it. stopRecording locks
	    // it again.
	    prCamera.unlock();
	    mrec.setCamera(prCamera);

	   // MediaRecorder requires this order: source, then output format, then encoder and size,
	   // then output file, then prepare, and start last.
	   mrec.setVideoSource(MediaRecorder.VideoSource.CAMERA);
	    // Set the video output format and encoding
	    mrec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	    mrec.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
	   mrec.setVideoSize(640,480);
	    // Specify the Surface view to use for the preview
	    mrec.setPreviewDisplay(surfaceHolder.getSurface());
	    
	    mrec.setOutputFile(pathVideo);	    
	    try {
	    	mrec.prepare();
	    	mrec.start();
	    } catch (IOException | IllegalStateException e) {
	    	// A recorder that could not start gives the camera back, so the preview and later
	    	// recordings still work.
	    	mrec.release();
	    	prCamera.lock();
	    	throw e;
	    }

	    
  }
  
  protected void addGPS() {
		System.out.println("reaer gps");
		// Needs the manager from onResume. Without a last known fix, no start point is saved and
		// no alert is added.
		if(locationManager!=null){
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location!=null){ 
				Log.v("GPS","P0 Latitude "
		    		+ location.getLatitude() + " Longitude " + location.getLongitude()+" precision "+location.getAccuracy()+" speed : "+location.getSpeed()
		    	    );

			saveCoordinatesInPreferences((float)location.getLatitude(), (float)location.getLongitude());
			addProximityAlert(location.getLatitude(), location.getLongitude());
			}
		}
	}
  
  @Override
  protected void onStart() {
  	super.onStart();
  	Log.v("Chrono","onStart");	
  }
  
  @Override
  protected void onResume(){
	  super.onResume();
	  Log.v("Chrono","onResume");
		 boolean enabled =
		          Settings.Secure.isLocationProviderEnabled(
		              resolver,
		              LocationManager.GPS_PROVIDER);

		      // GPS listening starts only when the GPS provider is enabled. In that case iconGps
		      // and locationManager stay unset.
		      if (enabled) {
		    
		    	  locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		    	  if (locationManager!=null){
		    	 	  iconGps = (ImageView)findViewById(R.id.iconGps);
		    		 Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		    		 if (location!=null){ 
		    			Log.v("GPS","BEGIN Latitude "
		    			+ location.getLatitude() + " Longitude " + location.getLongitude()+" precision "+location.getAccuracy()+" speed : "+location.getSpeed()
		    			);
		    		 initLogoGPS(location.getAccuracy());
		    		 }
		    		 

		    		
		    		myLocationListener = new MyLocationListener();
		            // Requests updates every 250 ms or every 1 m of movement, using the constants
		            // above.
		            locationManager.requestLocationUpdates(
		                LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATE,
		                MINIMUM_DISTANCECHANGE_FOR_UPDATE, myLocationListener);
		    	  
		    	  }
          }
  }
  
  @Override
  protected void onPause() {
	  super.onPause();
	  Log.v("Chrono","onPause");
	  
	  // Leaving the screen while recording ends the recording and deletes the partial file instead
	  // of saving it.
	  if(isRecording==true){
			
			stopRecording();
			File file = new File(pathVideo);
			file.delete();//supprimer le fichier
		}
	  cameraOff();
	  isPreview=false;
	  isRecording=false;
	  if (timer!=null){timer.cancel();timer=null;} // on stop le timer
	  // Pausing resets the chronometer completely: the running time, all laps and the best lap.
	  initChrono();
	  laps = new long[100];
	  lap = 0;
	  time = 0;
	  best = 0;
	  stopTime = 0;
	  chrono.setText(formatTime(time));
	  bestLap();
	  addLap();
	  buttonVideo.setBackgroundResource(R.drawable.camera_off);
	  preview.setVisibility(View.GONE);
	  
	  // Cancels the finish-line alert set at the start, but only if one was created.
	  if (proximityIntent!=null && locationManager!=null) {locationManager.removeProximityAlert(proximityIntent);}
	  // Releases GPS updates. A null locationManager also makes addGPS and newLap skip all GPS
	  // work until onResume.
	  if (locationManager!=null){
	  		locationManager.removeUpdates(myLocationListener);
	  		locationManager=null;
	  }
  }

  @Override
  protected void onStop() {
  	super.onStop();
  	Log.v("Chrono","onStop");	
  }
  
  @Override
  protected void onDestroy() {
  	super.onDestroy();
  	Log.v("Chrono","onDestroy");	
    	if(adAideGPS!=null){adAideGPS.dismiss();adAideGPS=null;}
    	
  }
  
  private void cameraOn(){
	  if (prCamera==null){
	        prCamera = Camera.open();	        
	        // The preview is turned 90 degrees in portrait so it is shown upright.
	        if(ressource.getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
		 				prCamera.setDisplayOrientation(90);
	        }
	        try {	            
	           prCamera.setPreviewDisplay(surfaceHolder);
	           prCamera.setPreviewCallback(this);
	           prCamera.startPreview();
	           Log.v("glucoz","surfaceCreated");
	        }catch (IOException e) {
	            // If the display cannot be attached, the camera is released so a later call can
	            // try again.
	            prCamera.release();
	            prCamera = null;
	        }
        }
   }
  
  private void cameraOff(){
	  	  
		if (prCamera != null){
	    		prCamera.stopPreview();
	           prCamera.setPreviewCallback(null);
	           prCamera.release();
	           prCamera = null;
	        }
	   }
  
  private File getOutputMediaFile(){
	    // To be safe, you should check that the SDCard is mounted
	    // using Environment.getExternalStorageState() before doing this.

	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	              Environment.DIRECTORY_MOVIES), "R.S Monitor");

	    
	    File mediaFile=null;
	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        // Returns null when the Movies folder cannot be created.
	        if (! mediaStorageDir.mkdirs()){
	            Log.d("MyCameraApp", "failed to create directory");
	            return mediaFile;
	        }
	    }

	    // Create a media file name
	   // The name is stamped to the second on a 24-hour clock, so only two recordings started in
	   // the same second get the same file name.
	   String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
	    
	  
	   mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	    "chrono-"+date+ ".mp4");
	   pathVideo = mediaFile.getAbsolutePath();
	    
	    return mediaFile;
	}  
  
  
  public void insert(){
	final  Calendar cal = Calendar.getInstance();
    cal.setTime(new Date(System.currentTimeMillis()));
    final StringBuffer dateString = new StringBuffer();
    // Builds the date as dd.MM.yy with two-digit day and month. The year is shown as year minus
    // 2000.
    dateString.append((cal.get(Calendar.DATE)<10)? "0"+cal.get(Calendar.DATE): cal.get(Calendar.DATE));
	dateString.append('.');
	dateString.append((cal.get(Calendar.MONTH)+1<10)? "0"+(cal.get(Calendar.MONTH)+1): cal.get(Calendar.MONTH)+1);
	dateString.append('.');
	dateString.append(cal.get(Calendar.YEAR)-2000);
	
	

	String com1 = "";
	for(int i = 0; i < laps.length; i++){
		// A zero slot marks the end of the recorded laps, so the text ends at the first unused
		// entry.
		if(laps[i]==0){
			break;
		}
		com1 = com1 + "LAP " + i + " : " + formatTime(laps[i]);
		
		// Every lap line except one in the last slot is followed by a newline.
		if(!(i==laps.length-1)){
			com1 = com1+"\n";
		}
	
	}
    historiqueVideoAdapter.open();
    historiqueVideoAdapter.insert("Chrono", dateString.toString(),"none" , "BEST LAP : ", formatTime(best), "LAP 0 : " , formatTime(laps[0]), pathVideo, "BEST LAP : " + formatTime(best)+"\n"+com1);
    historiqueVideoAdapter.close();
  }
  
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
	}
  
 public void addLap(){	
	 ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	  
	  // les 4 premiers laps sont toujours affichés, les suivants seulement s'ils existent
	  for(int i = 0; i < laps.length; i++){
		  // LAP 0 to LAP 3 always appear, even when they are empty. Later rows appear only up to
		  // the first zero slot.
		  if(laps[i]!=0||i<=3){
			  HashMap<String, String> map = new HashMap<String, String>();
			  map.put("nlap", "LAP "+ i);
			  map.put("tlap", ""+formatTime(laps[i]));
			  mylist.add(map);
		  }else{break;}
	  }
    	  
	  		SimpleAdapter lapAdapter = new SimpleAdapter (this, mylist, R.layout.lap, new String[] {"nlap", "tlap"}, new int[] {R.id.nlap, R.id.tlap});
	  		allLapList.setAdapter(lapAdapter);	

 }

 public void newLap(long timeLap){
	  long Dt =0;
	  // The correction applies only while GPS is active and the fix reports a speed of at least
	  // 1 m/s, the divisor below once truncated. Otherwise the lap is the raw button-to-button
	  // time.
	  if(locationManager!=null){
		  Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		  if (location!=null&&(long)location.getSpeed()!=0){ 
			  Location pointLocation = retrievelocationFromPreferences();
			  // Dt is the distance from the current fix to the saved start point, divided by the
			  // speed truncated to a whole number, in seconds. For example, 50 m at 10.7 m/s gives
			  // 50/10 = 5.
			  Dt =(long) (location.distanceTo(pointLocation)/(long)(location.getSpeed()));
			  Log.v("GPS Dt","delta Time : "+Dt);			  
		  }
	  }
	  
	  // A lap is the time since the previous TOP (or since the start) plus the GPS correction Dt
	  // in milliseconds. After this, time moves to timeLap, so the next lap is measured from this
	  // press.
	  laps[lap] = timeLap-time+Dt*1000;
	  Log.v("GPS lap + Dt",""+(timeLap-time+Dt*1000)+"= ("+timeLap+" - "+time+")+"+Dt+"");
	  // A best of 0 means no lap is recorded yet, so the first lap always becomes the best.
	  if(best == 0||best > laps[lap]&&!(best==0)){
		  best = laps[lap];
		  bestLap();
		  
	  }
	  lap++;


	  time = timeLap;

   }

  public void bestLap(){
	  bestLap.setText(
	    formatTime(best)
	  );
  }


  /**
   * Clears the distance tracking between laps. The lap list and the best lap are kept.
   */
  public void addChrono(){
	  distanceOnBack = false;
	  distanceClose = false;
	  distancePrecedante = 0.0f;
  }

  public void initChrono(){
	  isChronoStart = false;

	  distanceOnBack = false;
	  distanceClose = false;
	  distancePrecedante = 0.0f;
  }

  /**
   * Splits milliseconds into h:mm:ss.cc. For 3723456 ms, cen = 45, sec = 3, min = 2 and heu = 1,
   * which gives "1:02:03.45". Hours wrap at 60 because of the final %60.
   */
  public String formatTime(long time){
	  int cen = (int)(time/10%100);
	  int sec = (int)((time-cen)/1000)%60;
	  int min = (int)(((time/1000)-sec)/60)%60;
	  int heu = (int)((time/60000-min)/60)%60;
	  DecimalFormat df = new DecimalFormat("00");
	  String out = heu+":"+df.format(min)+":"+df.format(sec)+"."+df.format(cen);

   return out;
  }
 
  private void saveDisablePopupGps(){
	  
	  SharedPreferences.Editor editor = preferences.edit();
	    editor.putBoolean("STATE_POPUP_GPS", true);
	    editor.commit();
	   
  }
  
  /**
   * Ajoute une alerte de proximité au coordonnes passe en parametre
   */
    private void addProximityAlert(double latitude, double longitude) {

      // With request code 0, the same action and flags 0, getBroadcast hands back the already
      // existing PendingIntent when there is one.
      Intent intent = new Intent(PROX_ALERT_INTENT);
      firstLap = true;
      proximityIntent = PendingIntent.getBroadcast(this, 0,
      intent, 0);

      locationManager.addProximityAlert(latitude, // latitude
          longitude, // longitude
          POINT_RADIUS, // rayon acceptable
          PROX_ALERT_EXPIRATION, // La dure de l'alert de proximité
          proximityIntent // intent quand on tombe dans la zone
          );

      IntentFilter filter = new IntentFilter(PROX_ALERT_INTENT);
      // The receiver is given the value of time at the start and the DetecteProximity callback
      // used to record laps. The previous start's receiver goes first, so an entry counts once.
      if (proximityReceiver!=null) {unregisterReceiver(proximityReceiver);}
      proximityReceiver = new ProximityIntentReceiver(new DetecteProximity(),locationManager, time);
      registerReceiver(proximityReceiver, filter);

    }

    public class DetecteProximity{
    	public void action(long time){
    		// The first entry after a start is the car still at the point just armed: it only
    		// clears firstLap. Each later crossing of the finish zone records a lap.
    		if(!firstLap){
				  newLap(time);
				  addLap();
				  addChrono();
			  }else{firstLap=false;}
    	}

    }
  
  /**
   *
   * Sauvegarde des coordonnées dans des préférences
   */
    private void saveCoordinatesInPreferences(float latitude, float longitude) {
      // The start point is stored in a preferences file named after this class. The values are
      // floats, so precision is lost.
      SharedPreferences prefs = this.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
      SharedPreferences.Editor prefsEditor = prefs.edit();
      prefsEditor.putFloat(POINT_LATITUDE_KEY, latitude);
      prefsEditor.putFloat(POINT_LONGITUDE_KEY, longitude);
      prefsEditor.commit();
    }
  /**
   * Restore les coordonnées des préférences
   */
    private Location retrievelocationFromPreferences() {
      SharedPreferences prefs = this
        .getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
      Location location = new Location("POINT_LOCATION");
      // If no point has been saved yet, the stored coordinates default to 0,0.
      location.setLatitude(prefs.getFloat(POINT_LATITUDE_KEY, 0));
      location.setLongitude(prefs.getFloat(POINT_LONGITUDE_KEY, 0));
      return location;
    }
    
    
    public class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location location) {
        	
        	initLogoGPS(location.getAccuracy());
        	Location pointLocation = retrievelocationFromPreferences();
			float distance = location.distanceTo(pointLocation);
        	Log.v("GPS vitesse","time :"+formatTime(System.currentTimeMillis()-time)+"distance "+distance+" P Latitude "
        	+ location.getLatitude() + " Longitude " + location.getLongitude()+" precision : "+location.getAccuracy()+" vitesse : "+location.getSpeed()
        	);
        	
        }

        public void onStatusChanged(String s, int i, Bundle b) {
        }

        public void onProviderDisabled(String s) {
        }

        public void onProviderEnabled(String s) {
        }

      }
    
    
    public void initLogoGPS(float accuracy){
    	// Thresholds are in metres of accuracy. For example, 30 m shows the second-best icon and
    	// more than 100 m shows the weakest.
    	if (accuracy<=25){
    		iconGps.setImageResource(R.drawable.diag_force_3);
    	}else if(accuracy<=50){
    		iconGps.setImageResource(R.drawable.diag_force_2);
    	}else if(accuracy<=100){
    		iconGps.setImageResource(R.drawable.diag_force_1);
    	}else{
    		iconGps.setImageResource(R.drawable.diag_force_0);
    	}
    }


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v("glucoz","surfaceChanged");
		Camera.Parameters lParam = prCamera.getParameters();
		prCamera.setParameters(lParam);
		if(ressource.getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
 				prCamera.setDisplayOrientation(90);
		}
		// Resets the preview flag, then sets it again only once the display has been re-attached.
		if(isPreview)
		{
		  prCamera.stopPreview();
		  isPreview=false;
		}
		
		if (prCamera != null){
           try {
               prCamera.setPreviewDisplay(surfaceHolder);
               prCamera.startPreview();
               isPreview=true;
           } catch (IOException e) {
               e.printStackTrace();
           }

        }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v("glucoz","surfaceCreated");
		// Opens the camera when the surface first appears, unless cameraOn already opened it.
		if (prCamera==null){
	        prCamera = Camera.open();
	        if(ressource.getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
				prCamera.setDisplayOrientation(90);
	        }
	        try {

	           prCamera.setPreviewDisplay(surfaceHolder);
	           prCamera.setPreviewCallback(this);
	           Log.v("glucoz","surfaceCreated");
	        }catch (IOException e) {
	            prCamera.release();
	            prCamera = null;
	        }
	    }     
	}
	

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("glucoz","surfaceDestroyed");
		
		// Releasing the camera with its surface lets it be opened again later.
		if (prCamera != null){
           prCamera.stopPreview();
           prCamera.setPreviewCallback(null);
           prCamera.release();
           prCamera = null;
        }
		isPreview=false;
		buttonVideo.setBackgroundResource(R.drawable.camera_off);
		Log.v("glucoz","surfaceDestroyed");
	}

  
  /**
   * Runs on the Timer thread. The view is only updated through the handler created in onCreate.
   */
  class UpdateTimeTask extends TimerTask {
	   public void run() {

	      //Il est temps de rafraichir l'horloge
	      //L ' UI ne peut etre modifé qui si on passe par le handler
	      refreshHandler.sendEmptyMessage(REFRESH);

	   }
	}


}
