/*
 * Shows remote images in ImageViews. loadBitmap serves a cached bitmap at once or starts a
 * LoadImageTask. That task downloads through DlManager.copier in the background, decodes at a
 * reduced size and stores the result in the LRU cache, keyed by URL. The ImageView tag holds the
 * last URL requested for that view; it is the state that loadBitmap and onPostExecute share, so a
 * late result for an older URL is dropped.
 */
package com.eltara.autre;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Affiche des images téléchargées, réduites vers la largeur demandée et gardées dans un cache
 * mémoire LRU.
 */
public class LoaderImageLRUCache {

	private Resources resources;
	private int reqWidth;
	private LruCache<String, Bitmap> cache;

	/**
	 * cacheSize est en octets : le cache compte la taille de chaque bitmap.
	 */
	public LoaderImageLRUCache(Resources resources, int reqWidth, int cacheSize) {
		this.resources = resources;
		this.reqWidth = reqWidth;
		// Entries are weighed in bytes, so cacheSize caps total bitmap memory and the least
		// recently used bitmaps are evicted once it is exceeded.
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * Une image déjà en cache s'affiche tout de suite ; sinon elle est téléchargée hors du thread de
	 * l'interface. La vue garde l'url demandée en dernier, pour qu'une ligne recyclée n'affiche que
	 * sa propre image.
	 */
	public void loadBitmap(String url, ImageView imageView) {
		imageView.setTag(url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageDrawable(new BitmapDrawable(resources, bitmap));
		} else {
			// Clearing the view keeps a recycled view from showing its previous image while the
			// download runs.
			imageView.setImageDrawable(null);
			new LoadImageTask(imageView).execute(url);
		}
	}

	/**
	 * La plus grande puissance de deux qui garde la largeur au-dessus de reqWidth.
	 */
	private int calculateInSampleSize(int width) {
		int inSampleSize = 1;
		// Example with reqWidth 300 and width 1280: 640 ≥ 300 gives 2, 320 ≥ 300 gives 4, 160 <
		// 300 stops, so the factor is 4 and the decoded width 320. With reqWidth 0 or less the
		// loop never runs and the image decodes at full size.
		while (reqWidth > 0 && width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * L'image est téléchargée une fois, puis décodée deux fois : sa taille, puis réduite.
	 */
	private Bitmap download(String url) throws IOException {
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		DlManager.copier(url, image);
		byte[] octets = image.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass fills only outWidth. If the bytes are not a decodable image, outWidth is -1,
		// the factor stays 1 and the second decode returns null.
		BitmapFactory.decodeByteArray(octets, 0, octets.length, options);
		options.inSampleSize = calculateInSampleSize(options.outWidth);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(octets, 0, octets.length, options);
	}

	private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageView;
		private String url;

		public LoadImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			url = urls[0];
			try {
				Bitmap bitmap = download(url);
				// A null bitmap is not cached, so a later loadBitmap for the same URL downloads
				// again.
				if (bitmap != null) {
					cache.put(url, bitmap);
				}
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// While the task ran, the view may have been given another URL; only a view whose tag
			// still equals this URL receives the bitmap.
			if (bitmap != null && url.equals(imageView.getTag())) {
				imageView.setImageDrawable(new BitmapDrawable(resources, bitmap));
			}
		}
	}

}
