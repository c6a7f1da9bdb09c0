package com.pelbedex.android.ovenmediaplayer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class OvenUtil
{
	/**
	 * Returns a new random UUID on each call.
	 */
	public static String getUuid()
    {
    	return UUID.randomUUID().toString();
    }
	
	/**
	 * Get cpu usage of local machine.
	 */
	public static float getCpuUsage()
	{
		long last_total = 0;
		long last_idle = 0;
		long cur_total = 0;
		long cur_idle = 0;
		try 
		{
			// Reads the aggregate "cpu" line twice, 360 ms apart. That line has two spaces after
			// "cpu", so toks[1] is empty, toks[2..4] are user, nice and system, toks[5] is idle,
			// and toks[6..8] are iowait, irq and softirq.
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
		
			String load = reader.readLine();

			String[] toks = load.split(" ");

			last_idle = Long.parseLong(toks[5]);
			last_total = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]) + Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			try 
			{
				Thread.sleep(360);
			}
			catch (Exception e)
			{
				Thread.currentThread().interrupt();
			}
		
			reader.seek(0);
			load = reader.readLine();
			reader.close();

			toks = load.split(" ");

			cur_idle = Long.parseLong(toks[5]);
			cur_total = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]) + Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
		}
		catch (IOException ex) 
		{
			ex.printStackTrace();
			return 0;
		}

		// Fraction of busy time: busy +30 and idle +90 give 30/120 = 0.25. Equal samples give 0/0
		// = NaN.
		return (float)(cur_total - last_total) / (float)((cur_total + cur_idle) - (last_total + last_idle));
	}
	
	/** 
	* get folder size, summing the sizes of all files in it recursively
	*/  
	public static long getFolderSize(File file) 
	{
		long size = 0;
		// listFiles returns null for what is not a readable directory (a broken link, a special
		// file, an unreadable folder), which adds nothing.
		File[] fileList = file.listFiles();
		if (fileList == null)
			return size;
		for (File aFileList : fileList)
		{
			// If it is a file, add its length; otherwise descend into the folder
			if (aFileList.isFile())
				size += aFileList.length();
			else
				size += getFolderSize(aFileList);
		} // end for
		
		return size;
	}// end getFolderSize
	
	public static boolean createFolder(String path)
	{
		File newPath = new File(path);
		
		// mkdirs also returns false when the folder already exists.
		if(!newPath.mkdirs())
			return false;
		else
			return true;
	}
}
