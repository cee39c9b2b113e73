/*
 * Lists the saved videos that HistoriqueVideoAdapter's onboard query returns, one row per entry,
 * with a thumbnail that opens LecteurVideo, a share button that posts to Facebook and a delete
 * button. onResume opens the store, copies each cursor row into a string map and shows either the
 * list layout or the empty layout, and onPause closes the store. A share click stores the entry in
 * comment, video and titreFb, then publishes at once or starts a login. After a login,
 * authListener publishes from those same fields. pocRequestListener then dismisses the progress
 * dialog and shows a toast.
 */
package com.eltara.onboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltara.LecteurVideo;
import com.eltara.R;
import com.eltara.facebook.FacebookFunctions;
import com.eltara.facebook.SessionEvents;
import com.eltara.persistance.adapter.HistoriqueVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Onboard extends Activity {
	/**
	 * Passed to the login call; onActivityResult forwards only results that carry this code to
	 * handleLoginResult.
	 */
	static final int FACEBOOK_REQUEST_CODE = 129;

	/**
	 * Set by publishMessage and reset to null by cancelDialog, so a second dismiss does nothing.
	 */
	private ProgressDialog publishDialog;
	private HistoriqueVideoAdapter historiqueVideoAdapter;
	/**
	 * comment, video and titreFb hold the entry from the last share click; they outlive the click
	 * so a later login callback can publish that entry.
	 */
	private String comment;
	private String video;
	private String titreFb;
	private ArrayList<HashMap<String, String>> tabHistorique;
	/**
	 * Lets the adapter's delete listener switch the activity's layout once the list is empty.
	 */
	private Onboard mInstance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInstance =this;
		historiqueVideoAdapter = new HistoriqueVideoAdapter(this);

		FacebookFunctions.initialize(this);
		// Removed again in onDestroy.
		SessionEvents.addAuthListener(authListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The store is opened before every query and closed in onPause.
		historiqueVideoAdapter.open();
		Cursor c = historiqueVideoAdapter.getOnBoard();

		// Any rows show the list layout; zero rows show onboardempty instead.
		if (c.getCount() > 0) {
			tabHistorique = new ArrayList<HashMap<String, String>>();

			// Columns 1 and 2 are joined around the realise text, and 3 with 4 and 5 with 6 are
			// joined with no separator; columns 3 "A" and 4 "B" give line1 "AB".
			for (int i = 0; i < c.getCount(); i++) {
				HashMap<String, String> h = new HashMap<String, String>();
				h.put("id", c.getString(0));
				h.put("titre", c.getString(1) + " " + getText((R.string.realise)) + " " +  c.getString(2));
				h.put("line1", c.getString(3) + c.getString(4));
				h.put("line2", c.getString(5) + c.getString(6));
				h.put("video", c.getString(7));
				h.put("commentaire", c.getString(8));
				tabHistorique.add(h);
				// One move per pass, so the count of passes reads each row once.
				c.moveToNext();
			}

			// The layout is set on each resume, so the list view is looked up again every time.
			setContentView(R.layout.onboard_list);
			
			ListView list = (ListView)findViewById(R.id.list);
			
			list.setAdapter(new MyThumbnaildapter(tabHistorique));

		} else {
			setContentView(R.layout.onboardempty);
		}
		// Safe to close here because the adapter keeps only the copied maps.
		c.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FACEBOOK_REQUEST_CODE) {
			FacebookFunctions.handleLoginResult(resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		historiqueVideoAdapter.close();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered in onCreate, so a destroyed screen neither stays in memory nor publishes.
		SessionEvents.removeAuthListener(authListener);
	}

	/**
	 * Serves rows from the list of maps; an item's id is the parsed "id" value.
	 */
	public class MyThumbnaildapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> mData;
		/**
		 * Self reference for the anonymous listeners, where "this" is the listener.
		 */
		private MyThumbnaildapter mAdapter;

		public MyThumbnaildapter(ArrayList<HashMap<String, String>> data) {

			mData = data;
			mAdapter = this;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			
			View row = convertView;
			
			// A recycled row is reused, and only a missing one is inflated.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.onboard_row, parent, false);
			} 
			
			final Map map = (Map) this.getItem(position);
			// The position at bind time, which the delete listener uses.
			final int mPosition = position;
			
			TextView titre = (TextView) row.findViewById(R.id.titre);
			titre.setText((CharSequence) map.get("titre"));

			TextView line1 = (TextView) row.findViewById(R.id.line1);
			line1.setText((CharSequence) map.get("line1"));
			
			TextView line2 = (TextView) row.findViewById(R.id.line2);
			line2.setText((CharSequence) map.get("line2"));

			ImageView imageThumbnail = (ImageView) row.findViewById(R.id.videoView);

			// Listeners are set again on every bind, so a recycled row acts on its current entry.
			imageThumbnail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Onboard.this, LecteurVideo.class);
					intent.putExtra("url", (String) map.get("video"));
					startActivity(intent);
				}
			});

 			
 			// Built from the file on each bind, at MICRO_KIND size.
 			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
 					(String) map.get("video"), 
 					MediaStore.Video.Thumbnails.MICRO_KIND);
 			
 			// With no thumbnail a reused row gets the layout's image back, not another video's.
 			if (bitmap!= null) 
 				imageThumbnail.setImageBitmap(bitmap);		
 			else
 				imageThumbnail.setImageResource(R.drawable.camera_on);

			ImageButton share = (ImageButton) row.findViewById(R.id.ButtonShare);
			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					comment = (String) map.get("commentaire") + "\n";
					video = (String) map.get("video");
					titreFb = (String) map.get("titre");

					// When not connected, the result comes back through onActivityResult, and a
					// successful login reaches authListener.onAuthSucceed, which publishes.
					if (!FacebookFunctions.isConnected()) {
						FacebookFunctions.login(Onboard.this, FACEBOOK_REQUEST_CODE);
					} else {
						publishMessage();
					}
				}
			});

			ImageButton delete = (ImageButton) row.findViewById(R.id.imageButtonDelete);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The id is read before the entry is removed because getItemId looks the
					// position up in mData; the database row goes first, then the list entry, then
					// the file.
					historiqueVideoAdapter.delete(mAdapter.getItemId(mPosition));
					mData.remove(mPosition);

					File file = new File( (String) map.get("video"));
					file.delete();
					
					mAdapter.notifyDataSetChanged();

					// Removing the last entry replaces the list with the empty layout.
					if (mData.size() == 0) {
						mInstance.setContentView(R.layout.onboardempty);
					}
				}
			});

			return row;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {

			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			String id = mData.get(position).get("id");
			// Integer.parseInt throws NumberFormatException for a non-integer id; the int widens
			// to long.
			return Integer.parseInt(id);
		}

	}

	private void publishMessage() {
		// The indeterminate dialog is shown on the parent activity.
		publishDialog = ProgressDialog.show(this.getParent(), getResources()
				.getString(R.string.wait), getResources().getString(
				R.string.publication_en_cour), true);
		FacebookFunctions.publishCommentOnWall(comment, pocRequestListener,
				video, titreFb);
	}


	private final SessionEvents.AuthListener authListener = new SessionEvents.AuthListener() {

		@Override
		public void onAuthSucceed() {
			publishMessage();
		}

		@Override
		public void onAuthFail(String error) {
			// The toast reads the echec_login text followed by the error.
			error = getResources().getString(R.string.echec_login) + error;
			Toast.makeText(Onboard.this, error, Toast.LENGTH_LONG).show();
		}

	};

	private final FacebookFunctions.PocRequestListener pocRequestListener = new FacebookFunctions.PocRequestListener() {

		public void cancelDialog() {
			if (publishDialog != null)
				publishDialog.dismiss();
			publishDialog = null;
		}

		@Override
		public void onSuccess(String response) {
			cancelDialog();

			// The toast is posted through runOnUiThread, so it shows on the main thread whichever
			// thread calls onSuccess.
			Onboard.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Affichage du message toast
					Toast.makeText(
							Onboard.this,
							Onboard.this.getResources().getString(
									R.string.publication_reussie),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onError(Throwable t) {

			Onboard.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// In this path the dismiss also runs on the main thread.
					cancelDialog();
					String txt = Onboard.this.getResources().getString(R.string.echec_publication)
							+ t.getMessage();

					Toast toast = Toast.makeText(Onboard.this, txt, Toast.LENGTH_LONG);
					toast.show();
				}
			});

		}
	};

}
