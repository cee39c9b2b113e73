/*
 * Blocking download helpers. The two public methods each choose a public folder and a file name,
 * then download streams the URL into that file through copier and asks the media scanner to index
 * it. On any IOException the partly written file is removed. copier also fills in-memory buffers
 * for LoaderImageLRUCache.
 */
package com.eltara.autre;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Téléchargements des goodies dans les dossiers publics de l'appareil. Les appels bloquent : les
 * AsyncTask de Goodies les lancent.
 */
public class DlManager {

	/**
	 * Enregistre l'image dans Pictures, sous le dernier segment de l'url.
	 */
	public static void DownloadWallpaper(String url, Context ctx) {
		String[] tabUrl = url.split("/");
		download(url, Environment.DIRECTORY_PICTURES, tabUrl[tabUrl.length - 1], ctx);
	}

	/**
	 * Enregistre le MP3 dans Ringtones, sous son titre. urlRingtone vaut { url, titre }.
	 */
	public static void DownloadRingtone(String[] urlRingtone, Context ctx) {
		download(urlRingtone[0], Environment.DIRECTORY_RINGTONES, urlRingtone[1] + ".mp3", ctx);
	}

	private static void download(String url, String dossier, String nom, Context ctx) {
		File dir = Environment.getExternalStoragePublicDirectory(dossier);
		// The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
		// constructor throws and the catch below handles it.
		dir.mkdirs();
		File file = new File(dir, nom);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				copier(url, out);
			} finally {
				out.close();
			}
			// Le fichier apparaît dans les collections de médias de l'appareil.
			MediaScannerConnection.scanFile(ctx, new String[] { file.getAbsolutePath() }, null, null);
		} catch (IOException e) {
			Log.e("DlManager", "echec du telechargement de " + url, e);
			// Deleting here means a failed download leaves no truncated media file, and the
			// scanner is never told about it.
			file.delete();
		}
	}

	/**
	 * Écrit dans out le contenu téléchargé à url.
	 */
	static void copier(String url, OutputStream out) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			// Data is copied in 8 KB chunks; read returns -1 only at end of stream, and a short
			// read writes just its n bytes.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

}
