/*
 * Builds an AnimationDrawable from a packed frame archive and caches the unpacked result. Every
 * entry point first tries an existing configure.txt in the target directory. Only when that file
 * is missing is the source stream unpacked there: config first, then the frame files. The freshly
 * written config is then read back. The config is JSON holding a comma-separated "list" of
 * name:duration items and an "isOneShot" flag, and each named frame is decoded through BitmapUtil.
 */
package com.mobvista.sdk.ad.view.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.mobvista.framework.utils.BitmapUtil;
import com.mobvista.sdk.base.BaseWorkerClass;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MobvistaParserAnimationList extends BaseWorkerClass{
	/**
	 * Name of the unpacked config file; every path in this class is built as directory + "/" +
	 * this name, so the cache check and the unpack target always agree.
	 */
	public static String CONFIGURE_NAME = "configure.txt";
	
	public MobvistaParserAnimationList(Context context) {
		super(context);
	}

	/** Reads a little-endian 32-bit int starting at offset. */
	public static int byteArrayToInt(byte[] b, int offset) {  
        int value= 0;  
        for (int i = 0; i < 4; i++) {  
            // Byte i is shifted into bits 8*i, so {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513; b
            // must hold at least offset + 4 bytes, and a high bit in the last byte yields a
            // negative value.
            value |= (b[i+offset] & 0xff )<< (8 * i);  
        }  
        return value;  
    } 
	
	public AnimationDrawable getAnimationDrawable(File srcFile, Context context) {
		// Unpacks next to the archive itself.
		String desDirectory = srcFile.getParent();
		return getAnimationDrawable(srcFile, desDirectory, context);
	}
	
	public AnimationDrawable getAnimationDrawable(File srcFile, String desDirectory, Context context) {
		// A config already present wins, and srcFile is then never opened; null comes back when
		// srcFile is missing, desDirectory is null, or unpacking or decoding fails.
		AnimationDrawable ad = getAnimationDrawable(desDirectory + "/" + CONFIGURE_NAME, context);
		if (ad != null) {
			return ad;
		} else {
			if (srcFile != null && srcFile.exists()) {
				if (desDirectory != null) {
					try {
						// The stream opened here is closed by decodeBitmaps' finally block or by
						// the cached branch of decodeBitmapsToAnimationDrawable.
						return decodeBitmapsToAnimationDrawable(new FileInputStream(srcFile), desDirectory, context);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} 
			}
		}
		
		return null;
	}
	
	public AnimationDrawable decodeBitmapsToAnimationDrawable(InputStream is, String desDirectory, Context context) {
		AnimationDrawable ad = getAnimationDrawable(desDirectory + "/" + CONFIGURE_NAME, context);

		if (ad != null) {
			// On the cached path the caller's stream is not consumed, so it is closed here; on the
			// other path decodeBitmaps takes ownership and closes it.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return ad;
		}  else {
			boolean b = decodeBitmaps(is,desDirectory);
			if (b) {
				// Reads back the config that decodeBitmaps just wrote, so the same parser serves
				// fresh and cached results.
				return getAnimationDrawable(desDirectory + "/" + CONFIGURE_NAME, context);
			} 
		}
		return null;
	}
	
	/**
	 * Unpacks the stream into desDirectory: a length-prefixed config, then for each
	 * listed frame a length-prefixed file name followed by a length-prefixed file body.
	 */
	private boolean decodeBitmaps(final InputStream is,  final String desDirectory) {
		BufferedInputStream isr = null;
		if (desDirectory == null) {
			return false;
		}
		
		File f = new File(desDirectory);
		f.mkdirs();
		try {
			isr = new BufferedInputStream(is);
			byte[] fourByte = new byte[4];
			isr.read(fourByte);
			int configLength = byteArrayToInt(fourByte,0);
			byte[] buffer = new byte[configLength];
			isr.read(buffer);
			// The config is written before it is parsed, so configure.txt exists on disk even when
			// its JSON turns out to be invalid.
			FileOutputStream os = new FileOutputStream(desDirectory + "/" + CONFIGURE_NAME);
			os.write(buffer);
			os.close();
			String s = new String(buffer);
			
			JSONObject obj = new JSONObject(s);
			String list = obj.getString("list");
			// One name/body pair is read per comma-separated item; the durations in the list are
			// not used while unpacking.
			String[] entries = list.split(",");
			int readCount = 0;
			int i = 0;
			int nameLength;
			int fileLength;
			long bytesRead;
			// Each read is capped at min(remaining, 16384); a 40000-byte frame is copied as 16384
			// + 16384 + 7232.
			byte[] copyBuffer = new byte[16384];
			byte[] nameBytes;
			for (i = 0; i < entries.length; i++) {
				isr.read(fourByte);
				nameLength = byteArrayToInt(fourByte,0);
				nameBytes = new byte[nameLength];
				isr.read(nameBytes);
				String nameStr = new String(nameBytes);
				nameStr = desDirectory + "/" + nameStr;
				isr.read(fourByte);
				fileLength = byteArrayToInt(fourByte,0);
				File desFile = new File(nameStr);
				// Canonical paths resolve "..", so a name such as "../x" fails this check; the
				// IOException aborts unpacking with false, and frames already written stay on
				// disk.
				if (!isInsideDirectory(f, desFile)) {
					throw new IOException("Entry outside target directory: " + nameStr);
				}
				FileOutputStream fos =new FileOutputStream(desFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				readCount = fileLength;
				if (copyBuffer.length < readCount) {
					readCount = copyBuffer.length;
				}
				while (fileLength > 0) {
					bytesRead = isr.read(copyBuffer, 0, readCount);
					// When the stream ends early, the partial file is kept and the loop moves on
					// to the next entry.
					if (bytesRead == -1) {
						break;
					}
					bos.write(copyBuffer, 0, (int)bytesRead);
					fileLength -= bytesRead;
					readCount = fileLength;
					if (copyBuffer.length < readCount) {
						readCount = copyBuffer.length;
					}
				
				}
				bos.close();
				fos.close();
			}
			// Reached only after every listed entry has been written.
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (isr != null) {
					isr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * The trailing separator keeps a sibling such as /a/bc from counting as inside /a/b.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * text is the config path, and frame files are resolved against its parent directory; one
	 * frame that fails to decode discards the whole animation.
	 */
	private AnimationDrawable getAnimationDrawable(String text, Context context) {
		if (text == null) {
			return null;
		}
		File srcFile = new File(text);
		if (!srcFile.exists()) {
			return null;
		}
		
		AnimationDrawable frameAnim = new AnimationDrawable();
		try {
			FileInputStream in = new FileInputStream(text);

			// The buffer is sized from the file length, so the whole config is expected to arrive
			// in this single read.
			byte[] buffer = new byte[(int) new File(text).length()];
			in.read(buffer);
			in.close();
			String config = new String(buffer);
			
			JSONObject jsonObj = new JSONObject(config);
			String list =jsonObj.getString("list");
			// A missing "list" or "isOneShot" key throws JSONException, which ends in a null
			// result.
			boolean isOneShot = jsonObj.getBoolean("isOneShot");
			String[] itemArray = list.split(",");
			Bitmap map = null;
			Drawable drawable = null;
			// each item is "fileName:durationMillis"
			for (String item : itemArray) {
				// Durations go through Integer.valueOf, whose NumberFormatException is not among
				// the caught types and so reaches the caller.
				String[] s = item.split(":");
				String pathName = srcFile.getParent() + "/" + s[0];
				map = BitmapUtil.decodeFileLikeResource(pathName, context.getResources());
				if (map == null) {
					return null;
				}
				drawable = BitmapUtil.convertBitmap2Drawable(context.getResources(), map);
				frameAnim.addFrame(drawable, Integer.valueOf(s[1]));
			}
			
			frameAnim.setOneShot(isOneShot);

			return frameAnim;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}			
		return null;
	}
	
}
