/*
 * Shows a screen with two lists, ringtones and wallpapers, built from an XML feed fetched over
 * HTTP. On create, a DownloadGoodieTask runs parseXML off the UI thread. parseXML fetches the
 * stream through getXmlFromUrl, turns each item element into a Goodie, and the task sorts them
 * into goodieSon or goodieImage by category. onPostExecute then attaches the two adapters, which
 * read those lists directly. Clicks from the tab buttons, list rows and size buttons all go to
 * onClick, which hands downloads to AsyncTasks and previews to a player thread that shares
 * mediaPlayer, piste and playRingtoneTask with the UI thread.
 */
package com.eltara.autre;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltara.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Goodies extends Activity implements View.OnClickListener {

	/**
	 * Feed address, set in onCreate with the language taken from a string resource.
	 */
	String stringUrl;
	private Context ctx;
	/**
	 * Thumbnail loader with a memory cache, sized in onCreate.
	 */
	private LoaderImageLRUCache loader;

	private LayoutInflater inflater;
	/**
	 * Image goodies, filled by DownloadGoodieTask before the adapters are attached; FondsAdapter
	 * shows two per row.
	 */
	private List<Goodie> goodieImage;
	private List<Goodie> goodieSon;

	private TextView mViewEmpty;
	private LinearLayout wallpaper;
	private int width;
	private ProgressBar progress;

	private ListView list_sonnerie;
	private ListView list_fond;
	private Button button_sonneries;
	private Button button_fonds;

	private Button btn_large;
	private Button btn_normal;
	private Button btn_small;
	
	/**
	 * Volatile because the preview thread assigns it and spins on it while the UI thread nulls it
	 * in release().
	 */
	private volatile MediaPlayer mediaPlayer;
	/**
	 * Most recent preview thread; waitThread joins it so that its end-of-track writes land before
	 * a new track starts.
	 */
	private Thread playRingtoneTask = null;
	/**
	 * 1 while the wallpaper size chooser is shown, 0 otherwise; onBackPressed uses it to close the
	 * chooser before leaving.
	 */
	private int subMenu = 0;
	/**
	 * Ringtone list position of the track being previewed, or -1 when none; SonnerieAdapter reads
	 * it to pick the play or stop icon.
	 */
	private int piste = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_goodies);

		stringUrl = "http://www.feed.example/spip.php?page=goodies.xml&lang=" + getResources().getString(R.string.flux_goodies_lang);
		ctx = getApplicationContext();

		// The width must be known before the loader is built, because the loader takes half of it.
		initWidth();
		
		ActivityManager am = ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
		int memClass = am.getMemoryClass();
		// One eighth of the app's memory class, in bytes: a 64 MB class gives 1024*1024*64/8 =
		// 8388608 bytes.
		final int cacheSize = 1024 * 1024 * memClass / 8;

		// Half the screen width, since FondsAdapter lays out two thumbnails per row.
		loader = new LoaderImageLRUCache(ctx.getResources(), width / 2, cacheSize);
		inflater = LayoutInflater.from(getApplicationContext());
		progress = (ProgressBar) findViewById(R.id.progress_bar);
		mViewEmpty = (TextView) findViewById(android.R.id.empty);
		wallpaper = (LinearLayout) findViewById(R.id.wallpaper_size);
		btn_large = (Button) findViewById(R.id.wallpaper_large);
		btn_normal = (Button) findViewById(R.id.wallpaper_normal);
		btn_small = (Button) findViewById(R.id.wallpaper_small);
		button_sonneries = (Button) findViewById(R.id.button_sonnerie);
		button_fonds = (Button) findViewById(R.id.button_fond);
		list_sonnerie = (ListView) findViewById(R.id.list_sonnerie);
		list_fond = (ListView) findViewById(R.id.list_fond);

		// The lists are created before loadInfoGoodie, so the background task has somewhere to add
		// to.
		goodieSon = new ArrayList<Goodie>();
		goodieImage = new ArrayList<Goodie>();

		loadInfoGoodie();

		button_sonneries.setOnClickListener(this);
		button_fonds.setOnClickListener(this);

		btn_large.setOnClickListener(this);
		btn_normal.setOnClickListener(this);
		btn_small.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Stops any preview so that audio does not go on after the screen is gone.
		release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A download icon in a wallpaper row copies its three size URLs onto the size buttons,
		// then shows the chooser.
		case R.id.fond_dl_1:
		case R.id.fond_dl_2:
			btn_large.setTag(R.id.tag_url, (String)v.getTag(R.id.tag_url_large));
			btn_normal.setTag(R.id.tag_url, (String)v.getTag(R.id.tag_url_normal));
			btn_small.setTag(R.id.tag_url, (String)v.getTag(R.id.tag_url_small));
			wallpaper.setVisibility(View.VISIBLE);
			subMenu = 1;
			break;
		case R.id.wallpaper_large:
		case R.id.wallpaper_normal:
		case R.id.wallpaper_small:
			// Each size button carries the URL copied onto it by the last row tapped.
			String urlWallpaper = (String)v.getTag(R.id.tag_url);
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.goodie_dl_wallpaper) + " "
							+ urlWallpaper, Toast.LENGTH_SHORT).show();
			new DownloadWallpaperTask().execute(urlWallpaper);

			wallpaper.setVisibility(View.GONE);
			subMenu = 0;
			break;
		case R.id.sonnerie_dl:
			String urlRingtone = (String)v.getTag(R.id.tag_url);
			String title = (String)v.getTag(R.id.tag_title);
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.goodie_dl_ringtone) + " "
							+ title, Toast.LENGTH_SHORT).show();
			new DownloadRingtoneTask().execute(urlRingtone, title);
			break;
		case R.id.sonnerie_play:
			int currentPiste = (Integer) v.getTag(R.id.tag_piste);
			// Same row tapped again: release() stops the player, which ends the preview thread's
			// loop, and that thread then resets piste to -1. Another row: the old player is
			// released and its thread joined first, so its piste = -1 write cannot land after the
			// new value. Example: row 2 playing, tap row 5, then release, join, piste = 5, new
			// thread.
			if(currentPiste==piste){
				release();
				((ImageView)v).setImageResource(R.drawable.btn_play);
			}
			else{
			release();
			waitThread();
			piste = currentPiste;
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.goodie_loading),
					Toast.LENGTH_SHORT).show();
			String urlRingtonePlay = (String)v.getTag(R.id.tag_url);
			play(urlRingtonePlay,((ImageView)v));
			}
			break;
		// Tab buttons show one list, hide the other and swap the highlight colors.
		case R.id.button_sonnerie:
			list_sonnerie.setVisibility(View.VISIBLE);
			list_fond.setVisibility(View.GONE);
			button_sonneries.setBackgroundResource(R.color.jauneOeuf);
			button_sonneries.setTextColor(getResources().getColor(
					android.R.color.black));
			button_fonds.setBackgroundResource(R.color.gris);
			button_fonds.setTextColor(getResources().getColor(
					android.R.color.white));
			break;
		case R.id.button_fond:
			list_fond.setVisibility(View.VISIBLE);
			list_sonnerie.setVisibility(View.GONE);
			button_fonds.setBackgroundResource(R.color.jauneOeuf);
			button_fonds.setTextColor(getResources().getColor(
					android.R.color.black));
			button_sonneries.setBackgroundResource(R.color.gris);
			button_sonneries.setTextColor(getResources().getColor(
					android.R.color.white));
			break;
		}
	}
	
	/**
	 * Blocks the UI thread until the last preview thread ends; after release() its loop exits once
	 * mediaPlayer is null.
	 */
	private void waitThread() {
		try {
			if (playRingtoneTask != null) {
				playRingtoneTask.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops and frees the current player and nulls the field. It is called from both the UI thread
	 * and the preview thread, and does nothing when no player is set.
	 */
	private void release() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// The stream is still preparing and cannot be stopped yet. release() below frees
				// it all the same, and the preparing call then fails on the player thread.
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * Runs the preview on a new thread, since setDataSource and prepare read from the network and
	 * block. The icon shows stop at once, and the thread swaps it back to play when playback ends.
	 */
	private void play(final String url, final ImageView imageView) {
		playRingtoneTask = new Thread(new Runnable() {
			public void run() {
				try {
					// Frees any player still assigned before creating a new one.
					release();
					
					// The thread works on its own reference: release() may null the field while the
					// stream is preparing.
					final MediaPlayer joueur = new MediaPlayer();
					mediaPlayer = joueur;
					joueur.setAudioStreamType(AudioManager.STREAM_MUSIC);
					joueur.setDataSource(url);
					joueur.prepare();
					joueur.start();
					// Spins until playback ends or release() nulls the player from another thread.
					// The field is read once a turn, so it cannot be nulled between the test and the call.
					MediaPlayer lecteur;
					while ((lecteur = mediaPlayer) != null && lecteur.isPlaying()) {
					}
					// Playback finished or was released: clears the playing row and restores the
					// play icon, posted to the UI thread since views are changed only there.
					piste = -1;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							imageView.setImageResource(R.drawable.btn_play);
						}
					});
				} catch (IllegalArgumentException e) {
					// Errors from the data source or prepare are only printed; piste and the icon
					// stay as they are.
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		imageView.setImageResource(R.drawable.btn_stop);
		playRingtoneTask.start();
	}

	/**
	 * Fetches and parses the feed, returning one Goodie per item element in feed order. A null
	 * stream yields an empty list; a parser or I/O error returns the items read so far instead of
	 * throwing.
	 */
	protected List<Goodie> parseXML() {
		InputStream in = getXmlFromUrl(stringUrl);
		List<Goodie> listGoodie = new ArrayList<Goodies.Goodie>();
		if (in == null) {
			return listGoodie;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// refuse external entities where the parser supports it
			try {
				// Turns off external entity loading; a parser that rejects a feature only prints
				// the error, and parsing goes on.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(in);

			if (doc != null) {
				NodeList listItem = doc.getElementsByTagName("item");

				// Within an item the category must come before media:content, because categorie is
				// a local read when media:content is met. If media:content comes first, categorie
				// is still null and that media is skipped.
				for (int i = 0; i < listItem.getLength(); i++) {
					Node node = listItem.item(i);
					NodeList l1 = node.getChildNodes();
					NamedNodeMap nnm = null;
					Node n = null;
					String categorie = null;
					Goodie g = new Goodie();
					for (int x = 0; x < l1.getLength(); x++) {
						n = l1.item(x);
						// le cas où le lecteur est sur une feuille ("texte")
						if (n.getNodeType() == Node.TEXT_NODE) {

						} else {
							// Category, title and description each take the whole text content; a
							// repeated tag overwrites the earlier value.
							if ("category".equals(n.getNodeName())) {
								categorie = n.getTextContent();
								g.setCategorie(n.getTextContent());
							} else if ("title".equals(n.getNodeName())) {
								g.setTitle(n.getTextContent());
							} else if ("description".equals(n.getNodeName())) {
								g.setDescription(n.getTextContent());
							} else if ("media:content".equals(n.getNodeName())) {
								// For images, each media:content that passes isSizeForAndroid adds
								// one Image with its thumbnail. An item listing three accepted
								// sizes therefore yields three Images in feed order.
								if ("image".equals(categorie)) {
									String urlVignette = getVignette(n
											.getChildNodes());
									nnm = n.getAttributes();
									if (isSizeForAndroid(nnm)) {
										String url = nnm.getNamedItem("url")
												.getTextContent();
										String heigh = nnm.getNamedItem(
												"height").getTextContent();
										String width = nnm
												.getNamedItem("width")
												.getTextContent();
										g.addImage(new Image(url, urlVignette,
												heigh, width));
									}
								} else if ("son".equals(categorie)) {
									// For sounds, only a medium of MP3 sets the URL; a later MP3
									// entry overwrites an earlier one.
									nnm = n.getAttributes();
									if ("MP3".equals(nnm.getNamedItem("medium")
											.getTextContent())) {
										g.setUrlMP3(nnm.getNamedItem("url")
												.getTextContent());
									}
								}
							}
						}
					}
					// Items of any category are kept here; DownloadGoodieTask drops those that are
					// neither son nor image.
					listGoodie.add(g);
				}
				return listGoodie;
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 

		return listGoodie;
	}

	/**
	 * Accepts only the width by height pairs 800x600, 1280x720 and 1600x1200, compared as exact
	 * strings, so "0600" or " 600" fails. Both the height and width attributes must be present.
	 */
	private boolean isSizeForAndroid(NamedNodeMap nnm) {
		return ("600".equals(nnm.getNamedItem("height").getTextContent()) && "800"
				.equals(nnm.getNamedItem("width").getTextContent()))
				|| ("720".equals(nnm.getNamedItem("height").getTextContent()) && "1280"
						.equals(nnm.getNamedItem("width").getTextContent()))
				|| ("1200".equals(nnm.getNamedItem("height").getTextContent()) && "1600"
						.equals(nnm.getNamedItem("width").getTextContent()));
	}

	/**
	 * Screen width in pixels from the default display, read once in onCreate.
	 */
	private void initWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
	}

	/**
	 * Starts the feed download only with a connected network. Otherwise it shows the empty view
	 * and hides the progress bar, and no adapters are attached.
	 */
	private void loadInfoGoodie() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			new DownloadGoodieTask().execute();
		} else {
			mViewEmpty.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the url attribute of the first media:thumbnail child, or null if there is none.
	 */
	private String getVignette(NodeList childNodes) {
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node n = childNodes.item(i);
			if ("media:thumbnail".equals(n.getNodeName())) {
				return n.getAttributes().getNamedItem("url").getTextContent();
			}
		}
		return null;
	}

	/**
	 * Sends an HTTP POST to the URL and returns the response body stream, or null when the request
	 * throws.
	 */
	public InputStream getXmlFromUrl(String url) {
		InputStream is = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the size chooser; only a second press stops any preview and leaves.
		if (subMenu == 1) {
			wallpaper.setVisibility(View.GONE);
			subMenu = 0;
		} else {
			release();
			super.onBackPressed();
		}
	}

	/**
	 * One row per ringtone in goodieSon, with play and download icons whose clicks go to onClick.
	 */
	private class SonnerieAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodieSon.size();
		}

		@Override
		public Goodie getItem(int position) {
			return goodieSon.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SonnerieHolder holder = null;
			// Inflates and wires listeners only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				holder = new SonnerieHolder();
				convertView = inflater.inflate(R.layout.item_list_sonnerie,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.sonnerie_titre);
				holder.description = (TextView) convertView
						.findViewById(R.id.sonnerie_description);
				holder.imageDl = (ImageView) convertView
						.findViewById(R.id.sonnerie_dl);
				holder.imageDl.setOnClickListener(Goodies.this);
				holder.imagePlay = (ImageView) convertView
						.findViewById(R.id.sonnerie_play);
				holder.imagePlay.setOnClickListener(Goodies.this);
				convertView.setTag(holder);
			} else {
				holder = (SonnerieHolder) convertView.getTag();
			}
			Goodie g = goodieSon.get(position);
			
			// The icon is set on every bind, since a recycled row may still show the stop icon of
			// another position.
			if(piste == position){
				holder.imagePlay.setImageResource(R.drawable.btn_stop);
			}
			else{
				holder.imagePlay.setImageResource(R.drawable.btn_play);
			}
			
			holder.title.setText(g.getTitle());
			holder.description.setText(g.getDescription());
			// Tags carry what onClick needs: URL and title for the download, URL and position for
			// the preview.
			holder.imageDl.setTag(R.id.tag_url, g.getUrlMP3());
			holder.imageDl.setTag(R.id.tag_title, g.getTitle());
			holder.imagePlay.setTag(R.id.tag_url, g.getUrlMP3());
			holder.imagePlay.setTag(R.id.tag_piste, position);
			return convertView;
		}

		private class SonnerieHolder {
			public TextView title;
			public TextView description;
			public ImageView imageDl;
			public ImageView imagePlay;
		}
	}

	private class FondsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Two wallpapers per row, rounded up: 5 images give (5+1)/2 = 3 rows, 4 give 2, 1
			// gives 1 and 0 gives 0.
			return goodieImage.size() == 1 ? 1
					: (goodieImage.size() == 0 ? 0 : (goodieImage.size() + 1) / 2);
		}

		@Override
		public Object getItem(int position) {
			return goodieImage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FondsHolder holder = null;
			if (convertView == null) {
				holder = new FondsHolder();
				convertView = inflater.inflate(R.layout.item_list_fond, null);
				holder.fond1 = (ImageView) convertView
						.findViewById(R.id.fond_image_1);
				holder.dl1 = (ImageView) convertView
						.findViewById(R.id.fond_dl_1);
				holder.dl1.setOnClickListener(Goodies.this);
				holder.image2 = (RelativeLayout) convertView
						.findViewById(R.id.image_2);
				holder.fond2 = (ImageView) convertView
						.findViewById(R.id.fond_image_2);
				holder.dl2 = (ImageView) convertView
						.findViewById(R.id.fond_dl_2);
				holder.dl2.setOnClickListener(Goodies.this);
				convertView.setTag(holder);
			} else {
				holder = (FondsHolder) convertView.getTag();
			}
			// Row 2 shows images 4 and 5.
			int index1 = position * 2;
			if (index1 < goodieImage.size()) {
				Goodie g = goodieImage.get(index1);
				// Indexes 0, 1 and 2 of listImage are taken as small, normal and large. Each image
				// goodie therefore needs three accepted sizes, in that order, in the feed.
				Image image = g.getListImage().get(0);
				loader.loadBitmap(image.getUrlVignette(), holder.fond1);

				holder.dl1.setTag(R.id.tag_url_small, image.getUrl());
				holder.dl1.setTag(R.id.tag_url_normal, g.getListImage().get(1).getUrl());
				holder.dl1.setTag(R.id.tag_url_large, g.getListImage().get(2).getUrl());
			}
			int index2 = position * 2 + 1;
			if (index2 < goodieImage.size()) {
				holder.image2.setVisibility(View.VISIBLE);

				Goodie g = goodieImage.get(index2);
				Image image = g.getListImage().get(0);
				loader.loadBitmap(image.getUrlVignette(), holder.fond2);

				holder.dl2.setTag(R.id.tag_url_small, image.getUrl());
				holder.dl2.setTag(R.id.tag_url_normal, g.getListImage().get(1).getUrl());
				holder.dl2.setTag(R.id.tag_url_large, g.getListImage().get(2).getUrl());
			} else {
				// With an odd count the last row has no second image, so its right slot is hidden
				// but keeps its space.
				holder.image2.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		private class FondsHolder {
			private ImageView fond1;
			private RelativeLayout image2;
			private ImageView fond2;
			private ImageView dl1;
			private ImageView dl2;
		}
	}

	/**
	 * Parses the feed off the UI thread and splits the goodies into the two lists. The adapters
	 * are built only in onPostExecute, once the lists are complete.
	 */
	private class DownloadGoodieTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... urls) {
			List<Goodie> listGoodie = parseXML();
			for (Goodie g : listGoodie) {
				if ("son".equals(g.getCategorie())) {
					goodieSon.add(g);
				} else if ("image".equals(g.getCategorie())) {
					goodieImage.add(g);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.setVisibility(View.GONE);
			list_sonnerie.setAdapter(new SonnerieAdapter());
			list_fond.setAdapter(new FondsAdapter());
		}
	}

	/**
	 * Downloads one wallpaper through DlManager and announces its file name when done.
	 */
	private class DownloadWallpaperTask extends
			AsyncTask<String, Void, Void> {
		private String title;

		@Override
		protected Void doInBackground(String... urlWallpaper) {
			String[] tabUrl = urlWallpaper[0].split("/");
			// Last path segment: ".../fonds/aube.jpg" gives "aube.jpg". A URL ending in / gives
			// the segment before it, since split drops trailing empty strings.
			title = tabUrl[tabUrl.length - 1];

			DlManager.DownloadWallpaper(urlWallpaper[0], ctx);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Toast.makeText(
					ctx,
					getResources().getString(R.string.goodie_dl_wallpaper_end)
							+ " " + title, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Takes the URL, then the title; the whole array goes to DlManager, and the title is kept for
	 * the closing toast.
	 */
	private class DownloadRingtoneTask extends AsyncTask<String, Void, Void> {
		private String title;

		@Override
		protected Void doInBackground(String... urlRingtone) {
			title = urlRingtone[1];
			DlManager.DownloadRingtone(urlRingtone, ctx);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Toast.makeText(
					ctx,
					getResources().getString(R.string.goodie_dl_ringtone_end)
							+ " " + title, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One feed item: its category decides its list, ringtones use urlMP3 and wallpapers use
	 * listImage.
	 */
	public class Goodie {
		private String categorie;
		private String title;
		private String description;
		private String urlMP3;
		private List<Image> listImage;

		public Goodie() {
			listImage = new ArrayList<Goodies.Image>();
		}

		public String getCategorie() {
			return categorie;
		}

		public void setCategorie(String categorie) {
			this.categorie = categorie;
		}

		public String getUrlMP3() {
			return urlMP3;
		}

		public void setUrlMP3(String urlMP3) {
			this.urlMP3 = urlMP3;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void addImage(Image image) {
			listImage.add(image);
		}

		public List<Image> getListImage() {
			return listImage;
		}

		public void setListImage(List<Image> listImage) {
			this.listImage = listImage;
		}
	}

	/**
	 * One accepted size of a wallpaper, with height and width kept as the feed's strings.
	 */
	public class Image {
		private String url;
		private String urlVignette;
		private String heigh;
		private String width;

		public Image(String url, String urlVignette, String height, String width) {
			super();
			this.url = url;
			this.urlVignette = urlVignette;
			this.heigh = height;
			this.width = width;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrlVignette() {
			return urlVignette;
		}

		public void setUrlVignette(String urlVignette) {
			this.urlVignette = urlVignette;
		}

		public String getHeigh() {
			return heigh;
		}

		public void setHeigh(String heigh) {
			this.heigh = heigh;
		}

		public String getWidth() {
			return width;
		}

		public void setWidth(String width) {
			this.width = width;
		}
	}
}
