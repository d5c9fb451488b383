package com.zallelix.user.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoader {
	public DownLoader(String urls,String filename,String sdpath){
		startDown(urls,filename,sdpath);
	}

	/**
	 * Nothing is written when the target file already exists, so a stale file is never replaced; a
	 * download that fails partway deletes its partial file. Errors are only printed, and the caller
	 * gets no signal of failure.
	 */
	public void startDown(String urls,String filename,String sdpath){
		try {
			URL url = new URL(urls);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			File sdcard = new File(sdpath,filename);
			// The stream is opened before the existence check, so a connection is made even when
			// the file is skipped.
			try (InputStream input = conn.getInputStream()) {
				if (!sdcard.exists()) {
					sdcard.createNewFile();
					// create file
					try (OutputStream output = new FileOutputStream(sdcard)) {
						byte[] voicebytes = new byte[1024];
						while (true) {
							int lens = input.read(voicebytes);
							if (lens == -1) {
								// read all
								break;
							}
							output.write(voicebytes, 0, lens);
						}

						output.flush();
					} catch (IOException e) {
						// a partial file would be skipped as downloaded by every later call
						sdcard.delete();
						throw e;
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


	}
}
