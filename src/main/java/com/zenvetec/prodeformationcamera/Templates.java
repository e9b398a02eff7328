/*
 * Loads deformation data from the app's "templates" assets and renders a square JPEG preview icon
 * for each one into the external cache. readTemplate parses a fixed little-endian header followed
 * by a zlib block of ints. createTemplateIcons checks for missing icons and, if any exist, starts
 * a background thread that reads each missing entry, deforms a base drawable with it, crops and
 * saves the result, then notifies the handler. Both methods lazily fill and share presets, whose
 * indices identify entries.
 */
package com.zenvetec.prodeformationcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.zenvetec.livecamera.DeformerDoc;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Inflater;

public class Templates {

	/**
	 * Asset file names, listed once and reused by both methods.
	 */
	public String[] presets = null;
	
	public class Template {
		int wM;
		int hM;
		
		int mpX;
		int mpY;
		int dist;
		int[] repers;
	}

	// Reads a little-endian 32-bit integer
	private int readint(InputStream is) {
		int res = 0;
		try {
			int n0 = is.read();
			int n1 = is.read();
			int n2 = is.read();
			int n3 = is.read();
			// Bytes are combined lowest first, so 0x10,0,0,0 gives 16.
			res = n0 | (n1 << 8) | (n2 << 16) | (n3 << 24);
		} catch (Exception e) {			
		}
		return res;
	}
	
	Template readTemplate(Activity context,int index) {
		if (presets == null) {
			try {
				presets = context.getAssets().list("templates");
			} catch (IOException e) {
				return null;
			}
		}
		
		if (index >= presets.length)
			return null;
		
		Template t = new Template();
		String name = presets[index];
		try {
			InputStream is = context.getAssets().open("templates/"+name); 
			
			// Header order is width, height, mpX, mpY, dist, then uncompressed and compressed
			// sizes, each read as four bytes.
			t.wM = readint(is);
			t.hM = readint(is);

			t.mpX = readint(is);
			t.mpY = readint(is);
			t.dist = readint(is);
			
			int target_size = readint(is);
			int compr_size = readint(is);
			
		  	byte[] compr = new byte[compr_size];
		  	// readFully throws if the stream ends early, which makes the method return null.
		  	new DataInputStream(is).readFully(compr,0,compr_size);
		  	Inflater inflater = new Inflater(); 
		  	inflater.setInput(compr,0,compr.length);

		  	byte[] output = new byte[target_size]; 
		  	inflater.inflate(output);
		  	inflater.end();
			is.close();
			
			// A size that is not a multiple of 4 drops the trailing bytes; for example, 10 bytes
			// gives 2 ints.
			int n = target_size / 4;
			t.repers = new int[n];
		  	
			ByteBuffer bb = ByteBuffer.wrap(output, 0, 4*n);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			for (int i=0;i<n;i++) 
				t.repers[i] = bb.getInt();
		  	
		} catch (Exception e) {
			return null;
		}
		
		return t;
	}
	
	public boolean createTemplateIcons(Activity context,final Handler handler) {

		final File dir = context.getExternalCacheDir();
		
		if (presets == null) {
			try {
				presets = context.getAssets().list("templates");
			} catch (IOException e) {
				return true;
			}
		}
		// No external cache (storage not available): no icon can be written.
		if (dir == null)
			return true;
		
		boolean needIcons = false;
		final int len = presets.length;
		for (int i=0;i<len;i++) { 
			// For example, "a.msk" maps to "a_ico.jpg" in the cache directory.
			String icon_name = presets[i].replace(".msk", "_ico.jpg");
			String path = dir.toString() + "/"+icon_name;
			File fIcon = new File(path);
			if (!fIcon.exists()) {
				needIcons = true;
				break;
			}
		}
		
		// True means every icon already exists and the handler will not be called.
		if (!needIcons)
			return true;
		
		new Thread() {
			@Override
			public void run() {
				try {
					Bitmap bm = null;
					final int len = presets.length;
					for (int i=0;i<len;i++) { 
						String icon_name = presets[i].replace(".msk", "_ico.jpg");
						String path = dir.toString() + "/"+icon_name;
						File fIcon = new File(path);
						
						if (!fIcon.exists()) {
							Template t = readTemplate(context,i);
							if (t == null)
								continue;
							
							// The base drawable is decoded once per run and converted to RGB_565
							// to match the output copies.
							if (bm == null) {
								bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.template_icon);
								if (bm.getConfig() != Bitmap.Config.RGB_565) {
									Bitmap bm2 = bm.copy(Bitmap.Config.RGB_565, false);
									bm.recycle();
									bm = bm2;
								}
							}

							Bitmap bmOut = bm.copy(Bitmap.Config.RGB_565, true);
							
							int w = bmOut.getWidth();
							int h = bmOut.getHeight();
							
							DeformerDoc.processRectInterpolate(bm,bmOut,0,0,w,h,t.repers,t.wM,t.hM);

							// Center crop to a square; for example, w=100 and h=140 keeps rows 20
							// to 119.
							if (h > w) {
								Bitmap bm2 = Bitmap.createBitmap(bmOut, 0, (h-w)/2, w, w);
								bmOut.recycle();
								bmOut = bm2;
							} else if (h < w) {
								Bitmap bm2 = Bitmap.createBitmap(bmOut, (w-h)/2, 0, h, h);
								bmOut.recycle();
								bmOut = bm2;
							}
							
							OutputStream fOut = new FileOutputStream(fIcon);
							bmOut.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
							fOut.flush();
							fOut.close();
						}
					}
				} catch (Exception e) {
				} catch (OutOfMemoryError e) {
				}
				// Sent even if an exception ended the loop early and skipped the remaining icons.
				handler.sendEmptyMessage(0);
			}			
		}.start();
		
		// False tells the caller that icons are being built and message 0 will follow.
		return false;
	}	
	
}
