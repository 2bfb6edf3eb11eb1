/*
 * Reads an M3U8 playlist as UTF-8 text, treating any non-empty line that does not start with '#'
 * as a URI. Parser collects those URI lines in file order. Replace copies the playlist to a new
 * path, keeps the tags and blank lines, and writes for the n-th URI the file name of the n-th
 * entry in arLocalFiles. The local list passed to Replace must therefore follow the order Parser
 * returned.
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

public class M3U8Parser extends BaseParser {
	@Override
	public ArrayList<String> Parser(String strFilePath)
	{
		ArrayList<String> arUrls = new ArrayList<String>();
		//读取原始m3u8文件
		File fReader = new File(strFilePath);
		
		if(fReader.exists())
		{
			InputStreamReader isr;
			try {
				isr = new InputStreamReader(new FileInputStream(fReader), "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String mimeTypeLine = null;
				while((mimeTypeLine=br.readLine()) != null){
					if( mimeTypeLine.length() > 0 && mimeTypeLine.charAt(0) != '#' )
					{
						arUrls.add(mimeTypeLine);
					}
				}
				br.close();
				isr.close();
				
			} catch (Exception e) {
				// On a read error, the lines collected so far are still returned; a missing file
				// yields an empty list.
				e.printStackTrace();
			}
		}else{
			Log.i("M3U8Parser", "parse failed!");
		}
		return arUrls;
	}
	
	@Override
	public boolean Replace(String strSrcPath, String strDesPath, ArrayList<String> arLocalFiles)
	{
		boolean bRet = false;
		//读取原始m3u8文件
		File fReader = new File(strSrcPath);
		
		if(fReader.exists())
		{
			try {
				//新建目标文件
				File fWriter = new File(strDesPath);
				OutputStreamWriter isw =  new OutputStreamWriter(new FileOutputStream(fWriter), "UTF-8");
				
				InputStreamReader isr = new InputStreamReader(new FileInputStream(fReader), "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String mimeTypeLine = null;
				int    nIndex = 0;
				while((mimeTypeLine=br.readLine()) != null){
					// Tags and blank lines are copied; like Parser, only URI lines take an index
					// from arLocalFiles.
					if( mimeTypeLine.length() == 0 || mimeTypeLine.charAt(0) == '#' )
					{
						isw.write(mimeTypeLine);
						isw.write('\n');
					}else{
						// URI lines beyond the size of arLocalFiles are left out of the output,
						// but nIndex still advances; e.g. with 3 URIs and 2 local files, the third
						// URI line is dropped.
						if(nIndex >= 0 && nIndex < arLocalFiles.size() )
						{
							File file = new File(arLocalFiles.get(nIndex));
							// Only the bare file name is written, so the segment files must sit in
							// the same directory as the written playlist.
							isw.write(file.getName());
							isw.write('\n');
						}
						nIndex++;
					}
				}
				br.close();
				isw.flush();
				isw.close();
				bRet = true;
			} catch (Exception e) {
				 e.printStackTrace();
				 bRet = false;
			}
		}
		// False if the source file is missing or any read or write throws.
		return bRet;
	}
}
