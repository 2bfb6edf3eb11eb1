/*
 * Reads and rewrites concat list files, where lines beginning with "file " name the parts to join.
 * Parser collects the text after that prefix on each such line. Replace copies the list line by
 * line, swapping the nth file entry for the bare name of the nth local path, e.g.
 * /sdcard/a/part1.ts becomes file part1.ts. Both read UTF-8; a missing source gives an empty list
 * from Parser and false from Replace.
 */
package com.quamevan.player.common.download;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FFConcatParser extends BaseParser{
	private static final String FILE_HEADER = "file ";
	
	@Override
	public ArrayList<String> Parser(String strFilePath) {
		ArrayList<String> arUrls = new ArrayList<String>();
		File fReader = new File(strFilePath);
		if (fReader.exists()) {
			try {
				InputStreamReader isr = new InputStreamReader(new FileInputStream(fReader), "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String strLine = "";
				while ((strLine = br.readLine()) != null) {
					if (strLine.length() > 0) {
						if (strLine.indexOf(FILE_HEADER) == 0) {
							String strUrl = strLine.substring(FILE_HEADER.length());
							arUrls.add(strUrl);
						}
					}
				}
				br.close();
				isr.close();
			}
			catch (Exception e) {
				// An error mid-read still returns the URLs gathered so far.
				e.printStackTrace();
			}
		}
		else {
			Log.i("FFConcatParser","parse failed!");
		}
		return arUrls;
	}

	@Override
	public boolean Replace(String strSrcPath,String strDesPath, ArrayList<String> arLocalFiles) {
		boolean bRet = false;
		File fReader = new File(strSrcPath);
		if (fReader.exists()) {
			try {
				File fWriter = new File(strDesPath);
				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(fWriter), "UTF-8");
				
				InputStreamReader isr = new InputStreamReader(new FileInputStream(fReader), "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String strLine = "";
				int nIndex = 0;
				while ((strLine = br.readLine()) != null) {
					// Blank and non-file lines are copied unchanged; readLine strips line endings,
					// so each gets '\n' again.
					if (strLine.length() == 0
							|| strLine.indexOf(FILE_HEADER) != 0) {
						writer.write(strLine);
						writer.write('\n');
					}
					else {
						// Each file line takes the next local file in order, as Parser counts
						// them. Once the list runs out, such lines are dropped.
						if (nIndex >= 0 && nIndex < arLocalFiles.size()) {
							File file = new File(arLocalFiles.get(nIndex));
							String strLocalUrl = FILE_HEADER + file.getName();
							writer.write(strLocalUrl);
							writer.write('\n');
						}
						nIndex++;
					}
				}
				br.close();
				writer.flush();
				writer.close();
				// true only once the whole destination is written; an exception returns false and
				// may leave a partial destination file.
				bRet = true;
			}
			catch (Exception e) {
				e.printStackTrace();
				bRet = false;
			}
		}
		return bRet;
	}
	
}
