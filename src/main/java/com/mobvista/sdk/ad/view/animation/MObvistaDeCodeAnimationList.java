/*
 * Packs an animation's config file and its frame files into one binary .data file. decode starts a
 * background thread that reads the loading animation's JSON config, splits its "list" value into
 * entries and resolves each file name against the config's folder. decodeBitmap writes the
 * config's length and bytes, then for each existing frame its name length, name bytes, content
 * length and content. Every length is written as 4 bytes, low byte first. Errors are printed and
 * not rethrown.
 */
package com.mobvista.sdk.ad.view.animation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MObvistaDeCodeAnimationList {
	/**
	 * @description : 解码
	 */
	public void decodeAnimationList(String configPath, List<String> list, String des) {
		decodeBitmap(configPath, list, des);
	}
	
	/**
	 * Low byte first: 258 becomes {0x02, 0x01, 0x00, 0x00}.
	 */
	public static byte[] intToByteArray(int i) {
        byte[] dest = new byte[4];
        int len = dest.length;
        dest[len-1] = (byte) ((i >> 24) & 0xFF);
        dest[len-2] = (byte) ((i >> 16) & 0xFF);
        dest[len-3] = (byte) ((i >> 8) & 0xFF);
        dest[len-4] = (byte) (i & 0xFF);

        return dest;
   }
	/**
	 * @description : 根据文件列表解码
	 */
	private void decodeBitmap(String configPath, List<String> list, String des) {
		// Any null argument returns without creating a file.
		if(list == null || des == null || configPath == null) {
			return ;
		}
		File file = new File(des);
		// Parent folders of the output are created so the stream can open.
		file.getParentFile().mkdirs();
		File configFile = new File(configPath);
		// A missing config is only logged; the read below then fails with a FileNotFoundException,
		// which is caught as an IOException.
		if(!configFile.exists()) {
			try {
				throw new Exception("config file is not exist");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(intToByteArray((int) configFile.length()));
			
			FileInputStream fIn = new FileInputStream(configFile);

		    // The whole config is read into one buffer sized to the file's length.
		    byte[] buffer = new byte[(int) configFile.length()];
	        fIn.read(buffer);
	        bos.write(buffer);
	        fIn.close();
			
			//依次写入列表中的文件
			byte[] bBuffer = new byte[16384];
			for (String str : list) {
				File item = new File(str);
				// Missing frames are skipped, so the output may hold fewer records than the list
				// has entries.
				if(!item.exists()) {
					continue;
				}
				// The name length counts bytes in the platform default charset, not characters.
				bos.write(intToByteArray(item.getName().getBytes().length));
				bos.write(item.getName().getBytes());
				
				bos.write(intToByteArray((int) item.length()));
				
				FileInputStream inputStream = new FileInputStream(item);
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				long length;
				while ((length = bis.read(bBuffer)) != -1) {
			        bos.write(bBuffer, 0, (int) length);
				}
				bis.close();
				inputStream.close();
			}
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the file at filePath with the string encoded in charsetName.
	 */
	public static void writeFile(String filePath, String data, String charsetName) throws IOException {
		File f = new File(filePath);
		FileOutputStream fOut = new FileOutputStream(f);
		OutputStreamWriter osw = new OutputStreamWriter(fOut, charsetName);
		osw.write(data);
		osw.close();
	}
	
	public void decode() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String des = AnimationDecodeConfig.DECODE_DES_PATH_LOADING;
				String configPath = AnimationDecodeConfig.SRC_DIRECTORY_LOADING + MobvistaParserAnimationList.CONFIGURE_NAME;
				
				//从json配置文件中获取列表
		        File configureFile = new File(configPath);    
		        try {
		        	FileInputStream fis = new FileInputStream(configureFile);    
		        	byte[] buffer = new byte[(int) configureFile.length()];  
		        	fis.read(buffer);
		            fis.close(); 
		            
		            String config = new String(buffer);
					JSONObject jsonObj = new JSONObject(config);
					
					String list = jsonObj.getString("list");
					// Example: "a.png:100,b.png:120" yields <config folder>/a.png and <config
					// folder>/b.png; the text after each colon is not used here.
					String [] strArray = list.split(",");
					List<String> paths = new ArrayList<String>();
					for(String str : strArray) {
						String [] parts = str.split(":");
						String path = configureFile.getParent() + "/" + parts[0];
						paths.add(path);
					}
					decodeAnimationList(configureFile.getPath(), paths, des);
				 } catch (FileNotFoundException e1) {    
		           e1.printStackTrace();    
		         } catch (IOException e1) {    
		           e1.printStackTrace();    
		         } catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
