/*
 * Builds an RSS feed from a folder for requests to /spip.php whose query contains
 * page=goodies.xml, with item URLs based on the request's Host header, and serves the folder's
 * files under /fichiers/; any other path gets 404. The feed lists .mp3 sounds first, with their
 * size rounded up to kilobytes, then one image item per subfolder. A subfolder's readable images
 * are sorted by area, and the smallest is every entry's thumbnail; subfolders with no readable
 * image are left out.
 */
package bouchon.flux;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * BOUCHON : remplace le site du flux des goodies (www.feed.example), qu'on ne peut pas joindre.
 * Il répond à spip.php?page=goodies.xml par un flux RSS construit depuis un dossier, et sert ses
 * fichiers sous /fichiers/. Chaque .mp3 du dossier est une sonnerie ; chaque sous-dossier est un
 * fond d'écran, titré par son nom, dont les images sont ses tailles.
 *
 * Lancement : java stubs/flux/bouchon/flux/ServeurFlux.java dossier [port, 80 par défaut]
 */
public class ServeurFlux {

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		demarrer(new File(args[0]), port);
		System.out.println("flux des goodies de " + args[0] + " sur le port " + port);
	}

	public static HttpServer demarrer(final File dossier, int port) throws IOException {
		HttpServer serveur = HttpServer.create(new InetSocketAddress(port), 0);
		serveur.createContext("/", (HttpExchange echange) -> {
			try {
				repondre(dossier, echange);
			} finally {
				echange.close();
			}
		});
		serveur.start();
		return serveur;
	}

	private static void repondre(File dossier, HttpExchange echange) throws IOException {
		URI uri = echange.getRequestURI();
		String base = "http://" + echange.getRequestHeaders().getFirst("Host");
		if (uri.getPath().equals("/spip.php") && uri.getQuery() != null
				&& uri.getQuery().contains("page=goodies.xml")) {
			envoyer(echange, 200, "application/rss+xml", flux(dossier, base).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File fichier = new File(dossier, uri.getPath().replaceFirst("^/fichiers/", ""));
		if (uri.getPath().startsWith("/fichiers/") && fichier.isFile()) {
			envoyer(echange, 200, Files.probeContentType(fichier.toPath()), Files.readAllBytes(fichier.toPath()));
		} else {
			envoyer(echange, 404, "text/plain", "introuvable".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void envoyer(HttpExchange echange, int code, String type, byte[] corps) throws IOException {
		echange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		echange.sendResponseHeaders(code, corps.length);
		OutputStream out = echange.getResponseBody();
		out.write(corps);
		out.close();
	}

	/**
	 * Le flux : une sonnerie par .mp3, puis un fond par sous-dossier, ses images de la plus petite
	 * à la plus grande, chacune avec sa vignette, la plus petite image du fond.
	 */
	static String flux(File dossier, String base) throws IOException {
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>\n"
				+ "<title>Goodies</title>\n");
		File[] fichiers = dossier.listFiles();
		Arrays.sort(fichiers);
		for (File f : fichiers) {
			if (f.isFile() && f.getName().toLowerCase().endsWith(".mp3")) {
				rss.append("<item><category>son</category><title>").append(xml(sansExtension(f)))
						.append("</title><description>MP3, ").append((f.length() + 1023) / 1024)
						.append(" Ko</description><media:content url=\"").append(url(base, f.getName()))
						.append("\" medium=\"MP3\" type=\"audio/mpeg\"/></item>\n");
			}
		}
		for (File f : fichiers) {
			if (f.isDirectory()) {
				rss.append(fond(f, base));
			}
		}
		return rss.append("</channel></rss>\n").toString();
	}

	private static String fond(File dossierFond, String base) throws IOException {
		record Image(String url, int largeur, int hauteur) {
		}
		List<Image> images = new ArrayList<Image>();
		for (File f : dossierFond.listFiles()) {
			BufferedImage image = f.isFile() ? ImageIO.read(f) : null;
			if (image != null) {
				images.add(new Image(url(base, dossierFond.getName() + "/" + f.getName()),
						image.getWidth(), image.getHeight()));
			}
		}
		if (images.isEmpty()) {
			return "";
		}
		images.sort(Comparator.comparingInt((Image i) -> i.largeur() * i.hauteur()));
		String vignette = images.get(0).url();
		StringBuilder item = new StringBuilder("<item><category>image</category><title>")
				.append(xml(dossierFond.getName())).append("</title>");
		for (Image i : images) {
			item.append("<media:content url=\"").append(i.url())
					.append("\" height=\"").append(i.hauteur()).append("\" width=\"").append(i.largeur())
					.append("\" medium=\"image\"><media:thumbnail url=\"").append(vignette)
					.append("\"/></media:content>");
		}
		return item.append("</item>\n").toString();
	}

	private static String url(String base, String chemin) {
		StringBuilder url = new StringBuilder(base).append("/fichiers");
		for (String segment : chemin.split("/")) {
			url.append('/').append(URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return xml(url.toString());
	}

	private static String sansExtension(File f) {
		return f.getName().substring(0, f.getName().lastIndexOf('.'));
	}

	private static String xml(String texte) {
		return texte.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

}
