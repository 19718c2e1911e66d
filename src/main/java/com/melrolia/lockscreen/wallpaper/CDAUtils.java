/*
 * Reads customization strings from the app's resources by resource name, but only while the
 * resource named by TAG_IS_CDA_VALID reads "true". The wallpaper string is parsed as XML, and its
 * wallpaper elements name files in HIDDEN_WALLPAPER_PATH. addWallpapers turns each element into a
 * full-size Wallpaper and a thumbnail Wallpaper, added to two parallel lists.
 */
package com.melrolia.lockscreen.wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CDAUtils {

	public static final String TAG_IS_CDA_VALID = "@FIHCDA@isCDAValid";
	public static final String TAG_GET_WALLPAPER = "@FIHCDA@getLockscreenWallpaper";
	public static final String HIDDEN_WALLPAPER_PATH = "/hidden/data/CDA/content/wallpaper/";
	private static final String TAG_WALLPAPER = "wallpaper";
	private Context mContext;

	public CDAUtils(Context context) {
		mContext = context;
	}

	/**
	 * Any lookup failure, such as a resource that does not exist, reads as not valid.
	 */
	public boolean isCDAValid() {
		boolean ret = false;
		TypedValue value = new TypedValue();
		Resources resources = mContext.getResources();
		try {
			resources.getValue(TAG_IS_CDA_VALID, value, false);
			CharSequence ss = value.coerceToString();
			if (ss.equals("true")) {
				ret = true;
			}
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	public String GetString(String type) {
		TypedValue value = new TypedValue();
		Resources resources = mContext.getResources();
		// This empty literal is returned when the flag is off or the lookup fails.
		String ret = "";
		try {
			if (isCDAValid()) {
				resources.getValue(type, value, false);
				CharSequence ss = value.coerceToString();
				ret = ss.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public XmlPullParser GetXMLPullParser(String type) {
		XmlPullParser parser = null;
		String xmlStr = GetString(type);

		// The != test compares references, so it catches the empty literal that GetString returns
		// when it has no value.
		if ((xmlStr != null) && ("" != xmlStr)) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				parser = factory.newPullParser();
				parser.setInput(new StringReader(xmlStr));
			} catch (Exception e) {
				parser = null;
			}
		}

		return parser;
	}

	public NodeList GetWallpaperList() {
		NodeList ret = null;
		String xmlStr = GetString(TAG_GET_WALLPAPER);

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Empty or malformed XML makes parse throw. The exception is swallowed, and the method
			// returns null.
			Document xmldoc = db.parse(new InputSource(new StringReader(xmlStr)));
			ret = xmldoc.getDocumentElement().getElementsByTagName(TAG_WALLPAPER);
		} catch (Exception e) {
		}

		return ret;
	}

	public static boolean hasWallpaperFile() {
		File wallpaperDir = new File(HIDDEN_WALLPAPER_PATH);
		File[] wallpaperFiles = wallpaperDir.listFiles();
		// listFiles returns null when the directory is absent or cannot be listed, which counts as
		// no wallpaper files.
		if (wallpaperFiles == null || wallpaperFiles.length <= 0) {
			return false;
		} else {
			return true;
		}
	}

	public void addWallpapers(NodeList wallpaperList, ArrayList<Wallpaper> images, ArrayList<Wallpaper> thumbs) {
		if (wallpaperList != null) {
			for (int i = 0; i < wallpaperList.getLength(); i++) {
				Element currentNode = (Element) wallpaperList.item(i);
				String name = currentNode.getFirstChild().getNodeValue();
				// The thumbnail name inserts _small before the last dot, so "beach.jpg" becomes
				// "beach_small.jpg". Index i in images and in thumbs refers to the same wallpaper.
				int idx = name.lastIndexOf('.');
				String baseName = name.substring(0, idx);
				String extension = name.substring(idx + 1);
				String thumb = baseName + "_small." + extension;
				images.add(new Wallpaper(HIDDEN_WALLPAPER_PATH + name));
				thumbs.add(new Wallpaper(HIDDEN_WALLPAPER_PATH + thumb));
			}
		}
	}

}
