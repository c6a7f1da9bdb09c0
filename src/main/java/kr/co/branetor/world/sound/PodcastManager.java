/*
 * Builds the podcast play list from the download directory. It first renames every .bin file to
 * .mp3, then lists the mp3 files and keeps those whose exact name matches a stored podcast entry.
 * The result follows the order of the stored entries and is one map per match, keyed by
 * "songTitle" and "songPath".
 */
package kr.co.branetor.world.sound;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.branetor.world.KBSWorldApp;
import kr.co.branetor.world.data.json.PodCastItem;

public class PodcastManager {
    /**
     * The same list object is cleared and refilled on each call, so a list returned earlier
     * changes on the next call.
     */
    private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String,String>>();
    
    private ArrayList<PodCastItem> mDownLoadInfoList;
    
    // Download directory
    final String MEDIA_PATH = KBSWorldApp.mDirPath;
     
    /**
     * Renames downloaded .bin files to .mp3 and returns the mp3 files
     * that match the stored podcast download info
     * */
    public ArrayList<HashMap<String, String>> getPlayList(Context context){
        
    	songsList.clear();
    	
        File home = new File(MEDIA_PATH);
        
        FileExtensionFilter filterMp3 = new FileExtensionFilter();
        FileBinExtensionFilter filterBin = new FileBinExtensionFilter();
        
        if (home.exists() && home.isDirectory()) {
        	File[] files = home.listFiles(filterBin);
        	if (files.length > 0) {
        		for (File file : files) {
        			// Drops the last four characters, so "ep1.bin" and "ep1.BIN" both become
        			// "ep1.mp3"; a file that fails to rename stays .bin and is not listed.
        			String strFileName = file.getName().substring(0, file.getName().length() - 4);
        			file.renameTo(new File(home, strFileName + ".mp3"));
        		}
        	}
        	
        	files = home.listFiles(filterMp3);
            if (files.length > 0) {
                
            	mDownLoadInfoList = KBSWorldApp.getAppManager().getAllPodcastInfo(context);
            	
            	// The outer loop runs over the stored entries, and the break adds at most one file
            	// per entry. The name match is case-sensitive.
            	for (PodCastItem downloadInfo : mDownLoadInfoList) {
                	for (File file : files) {
                		if (downloadInfo.fileName.equals(file.getName())) {
                			HashMap<String, String> song = new HashMap<String, String>();
    						song.put("songTitle", file.getName());
    						song.put("songPath", file.getPath());
    						// Adding each song to SongList
    						songsList.add(song);
    						
                			break;
                		}
                	}
                }
            }
        	
        }
        
        return songsList;    
    }
 
    /**
     * Class to filter files which are having .mp3 extension
     * */
    class FileExtensionFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // Only all-lowercase or all-uppercase extensions match, so "a.Mp3" is skipped.
            return (name.endsWith(".mp3") || name.endsWith(".MP3"));
        }
    }
    /**
     * Class to filter files which are having .bin extension
     * */
    class FileBinExtensionFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // Same case rule as the mp3 filter, so "a.Bin" is neither renamed nor listed.
            return (name.endsWith(".bin") || name.endsWith(".BIN"));
        }
    }
    
}
