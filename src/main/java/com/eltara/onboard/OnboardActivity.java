/*
 * Lists the saved videos from HistoriqueVideoAdapter's onboard query in one fixed layout and
 * switches between the list and a no-history label. onResume opens the store, keeps the cursor in
 * a field and copies each row into a string map, and onPause closes both. Each row shows a
 * thumbnail that opens the file in an external player, plus share and delete buttons. A share
 * click stores the entry in comment, video and titreFb and publishes, either at once or after a
 * login reaches authListener. pocRequestListener dismisses the progress dialog and shows the
 * result.
 */
package com.eltara.onboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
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

import com.eltara.R;
import com.eltara.facebook.FacebookFunctions;
import com.eltara.facebook.SessionEvents;
import com.eltara.persistance.adapter.HistoriqueVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OnboardActivity extends Activity {
	/**
	 * Passed to the login call; onActivityResult forwards only results that carry this code to
	 * handleLoginResult.
	 */
	static final int FACEBOOK_REQUEST_CODE = 129;

	private ProgressDialog publishDialog;
	private HistoriqueVideoAdapter historiqueVideoAdapter;
	private String comment;
	private String video;
	private String titreFb;
	private ArrayList<HashMap<String, String>> tabHistorique;
	/**
	 * noHistorics and list are looked up once, and every later state change only toggles their
	 * visibility.
	 */
	private TextView noHistorics;
	private ListView list;
	/**
	 * Kept in a field so onPause can close it; it is open only between onResume and onPause.
	 */
	private Cursor c;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set once here, unlike a swap between separate layouts.
		setContentView(R.layout.onboard);
		
		noHistorics = (TextView) findViewById(R.id.onBoardNoHistoric);
		list = (ListView) findViewById(R.id.onBoardList);

		historiqueVideoAdapter = new HistoriqueVideoAdapter(this);

		FacebookFunctions.initialize(this);
		SessionEvents.addAuthListener(authListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		historiqueVideoAdapter.open();
		c = historiqueVideoAdapter.getOnBoard();

		// Any rows show the list and hide the label; zero rows do the reverse.
		if (c.getCount() > 0) {
			noHistorics.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			
			tabHistorique = new ArrayList<HashMap<String, String>>();

			// Columns 3 with 4 and 5 with 6 are joined with no separator; columns 3 "A" and 4 "B"
			// give line1 "AB".
			for (int i = 0; i < c.getCount(); i++) {
				HashMap<String, String> h = new HashMap<String, String>();
				h.put("id", c.getString(0));
				h.put("titre", c.getString(1) + " " + getText((R.string.realise)) + " " +  c.getString(2));
				h.put("line1", c.getString(3) + c.getString(4));
				h.put("line2", c.getString(5) + c.getString(6));
				h.put("video", c.getString(7));
				// The shared text starts with line1 and a newline; columns "A", "B" and 8 "C" give
				// "AB\nC", and the share click makes it "AB\nC\n".
				h.put("commentaire", c.getString(3) + c.getString(4) + "\n" + c.getString(8));
				tabHistorique.add(h);
				// One move per pass, so the count of passes reads each row once.
				c.moveToNext();
			}
			
			MyThumbnaildapter thumb = new MyThumbnaildapter(tabHistorique);
			list.setAdapter(thumb);
			// Tells the list to redraw from the new data.
			thumb.notifyDataSetChanged();

		} else {
			noHistorics.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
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
		// The cursor is closed here rather than in onResume, because it stays in the field until
		// the pause.
		c.close();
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

			// Only the part before the first "/" is shown
			String line2full = (String) map.get("line2");
			String line2first = "";
			String[] line2match = line2full.split("/");
			// "x/y" shows "x"; a value with no "/" shows whole; "/x" splits to an empty first part
			// and shows nothing.
			if (line2match.length > 0) line2first = line2match[0];
			
			TextView line2 = (TextView) row.findViewById(R.id.line2);
			line2.setText(line2first);

			ImageView imageThumbnail = (ImageView) row.findViewById(R.id.videoView);

			// Listeners are set again on every bind, so a recycled row acts on its current entry.
			imageThumbnail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				   	// Any installed app that accepts ACTION_VIEW for video/3gpp plays the file.
				   	// The data URI is built from the stored file, whose name may hold ':', and
				   	// the "run" extra travels with it.
				   	Intent intent = new Intent (Intent.ACTION_VIEW); 
				   	Bundle objetbunble =  new Bundle();
				   	objetbunble.putString("run", "VA"); 
				   	intent.putExtras(objetbunble); 
				   	intent.setDataAndType(Uri.fromFile(new File((String) map.get("video"))), "video/3gpp"); 
				   	
					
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
						FacebookFunctions.login(OnboardActivity.this, FACEBOOK_REQUEST_CODE);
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

					// Removing the last entry hides the list and shows the no-history label.
					if (mData.size() == 0) {
						noHistorics.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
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
			Toast.makeText(OnboardActivity.this, error, Toast.LENGTH_LONG).show();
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
			OnboardActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Affichage du message toast
					Toast.makeText(
							OnboardActivity.this,
							OnboardActivity.this.getResources().getString(
									R.string.publication_reussie),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onError(Throwable t) {

			OnboardActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// In this path the dismiss also runs on the main thread.
					cancelDialog();
					String txt = OnboardActivity.this.getResources().getString(R.string.echec_publication)
							+ t.getMessage();

					Toast toast = Toast.makeText(OnboardActivity.this, txt, Toast.LENGTH_LONG);
					toast.show();
				}
			});

		}
	};

}
