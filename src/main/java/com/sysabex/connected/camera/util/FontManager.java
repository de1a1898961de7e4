/*
 * Holds the app's typefaces in one lazily created instance. The first getInstance call loads all
 * nine fonts from the assets folder; later calls return the same object whatever context they
 * pass. peekInstance gives the instance without creating it.
 */
package com.sysabex.connected.camera.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * Loads and caches the typefaces used by the application.
 */
public class FontManager
{
	/**
	 * Created by the first getInstance call, which is also the only time a context is used.
	 */
	private static FontManager instance = null;

	private Typeface boldItalicFont;
	private Typeface boldFont;
	private Typeface demiItalicFont;
	private Typeface demiFont;
	private Typeface italicFont;
	private Typeface mediumItalicFont;
	private Typeface mediumFont;
	private Typeface regularFont;
	private Typeface symbolFont;
	
	public static synchronized FontManager getInstance(Context context)
	{
		if (instance == null)
			instance = new FontManager(context);
		return instance;
	}

	
	private FontManager(Context context)
	{
		// Typeface.createFromAsset throws when an asset is missing, so the instance is then never
		// assigned and the next getInstance tries again.
		AssetManager assets = context.getAssets();

		boldItalicFont = Typeface.createFromAsset(assets, "Sysabex Satura Bold Italic.ttf");
		boldFont = Typeface.createFromAsset(assets, "Sysabex Satura Bold.ttf");
		demiItalicFont = Typeface.createFromAsset(assets, "Sysabex Satura Demi Italic.ttf");
		
		demiFont = Typeface.createFromAsset(assets, "Sysabex Satura Demi.ttf");
		italicFont = Typeface.createFromAsset(assets, "Sysabex Satura Italic.ttf");
		mediumItalicFont = Typeface.createFromAsset(assets, "Sysabex Satura Medium Italic.ttf");
		
		mediumFont = Typeface.createFromAsset(assets, "Sysabex Satura Medium.ttf");
		regularFont = Typeface.createFromAsset(assets, "Sysabex Satura Regular.ttf");
		symbolFont = Typeface.createFromAsset(assets, "Unicode_IEC_symbol.ttf");

	}
	
	public Typeface getSymbolFont()
	{
		return symbolFont;
	}
	
	/**
	 * Not synchronized and never creates anything, so it returns null until getInstance has run
	 * once.
	 */
	public static FontManager peekInstance()
	{
		return instance;
	}

	public Typeface getBoldFont()
	{
		return boldFont;
	}
	public Typeface getDemiFont()
	{
		return demiFont;
	}
	public Typeface getMediumFont()
	{
		return mediumFont;
	}
	public Typeface getRegularFont()
	{
		return regularFont;
	}
}
