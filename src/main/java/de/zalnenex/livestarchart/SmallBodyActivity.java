/*
 * Lists the small-body data files (*.aed) stored in the external files folder, each with a
 * checkbox, and keeps the set of checked files across sessions. On create and on every resume it
 * rescans the folder, reloads the saved selection from the app's data directory, and rebuilds the
 * adapter. On pause it takes the checked file names from the adapter and writes them back.
 * Downloaded files first carry a temporary name containing ".$$$."; both the rescan and a
 * download-complete receiver copy finished ones to the matching .aed name so they show up in the
 * list. Adding and removing bodies happen in separate activities, and their changes appear through
 * the rescan in onResume.
 */
package de.zalnenex.livestarchart;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmallBodyActivity extends Activity {
	
	/**
	 * TYPEHEADERS and TYPESUBSTRINGS are parallel arrays: index j pairs a group heading with the
	 * substring searched for in a body's type text, so both must keep the same length and order.
	 * For example, index 4 pairs "Amor asteroids" with "Amor".
	 */
	public static final String[] TYPEHEADERS = { "Dwarf planets", "Main-belt asteroids", "NEO", "PHA", "Amor asteroids",
			"Apollo asteroids", "Aten asteroids", "Jupiter trojans", "Centaurs", "TNO",  "Plutinos", "Comets",};
	public static final String[] TYPESUBSTRINGS = { "Dwarf Planet", "Main-belt Asteroid", "NEO", "PHA", "Amor", "Apollo",
		"Aten", "Jupiter Trojan", "Centaur", "TNO", "Plutino", "Comet",};
	
	ListView lvBodies;
	SmallBodyListAdapter sbla;
	
	/**
	 * Holds the bodies found on disk whose active flag is set, sorted by object type and then id;
	 * each readSmallBodies call rebuilds it from scratch.
	 */
	private List<SmallBody> sbList = new ArrayList<SmallBody>();
	private String pathToData = "";
	
	/**
	 * Holds bare file names without the folder, because updateList compares them with each listed
	 * file's getName().
	 */
	private ArrayList<String> selectedFiles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_body);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		lvBodies = (ListView)findViewById(R.id.lvBodies);
        
		// Concatenation uses the File's path; the trailing slash lets bare file names be appended
		// directly.
		pathToData = this.getExternalFilesDir(null) + "/";
		
		// The selection must be loaded before updateList, because the row checkboxes are set from
		// selectedFiles.
		readSmallBodies();
		readSelectionList();
		updateList();
	}

	@Override
    public void onResume() {
		super.onResume();
		// The rescan is repeated here because the add and remove activities change the folder
		// while this one is paused.
		readSmallBodies();
		readSelectionList();
		updateList();
		// The receiver is registered only while the activity is in the foreground. A download that
		// finishes while it is paused is picked up by the rescan on the next resume.
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		// The adapter holds the live checkbox state, so it is copied into selectedFiles before
		// saving; otherwise clicks made since the last rebuild would be lost.
		selectedFiles = sbla.getSelection();
		saveSelectionList();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.small_body, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = true;
		Intent intent;
		
		switch(item.getItemId())
		{
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.action_small_body_add:
			intent = new Intent(this, SmallBodyAddActivity.class);
			startActivity(intent);
			break;
		case R.id.action_small_body_remove:
			intent = new Intent(this, SmallBodyRemoveActivity.class);
			startActivity(intent);
			break;
		case  R.id.action_small_body_deselect_all:
			// This clears only the stored names. The rebuilt adapter then shows every row
			// unchecked, and onPause later saves the empty selection.
			selectedFiles.clear();
			updateList();
			break;
		default:
			r = super.onOptionsItemSelected(item);
		}
		
		return r;
	}
	
	private void readSmallBodies() {
		sbList.clear();
        File folder = new File(pathToData);

        // Each entry is tested twice: once as a finished .aed file and once as a completed
        // download that still has its temporary name.
        for (File fileEntry : folder.listFiles()) {
            if (!fileEntry.isDirectory() && fileEntry.getName().endsWith(".aed")) {
            	SmallBody sb = new SmallBody(fileEntry.getPath());
            	if (sb.active)
            		sbList.add(sb);
            }
        	// Finished downloads are still named *.$$$.<rnd>; copy them to *.aed
        	if (!fileEntry.isDirectory() && fileEntry.getName().contains(".$$$.") && this.isFileSuccessfulDownloaded(fileEntry.getPath())) {
        		// lastIndexOf cuts at the last marker. For example, "/d/ceres.$$$.042100" becomes
        		// "/d/ceres.aed".
        		int idx = fileEntry.getPath().lastIndexOf(".$$$.");
        		if (idx >= 0) {
        			String newFileName = fileEntry.getPath().substring(0, idx) + ".aed";
        			try {
        				// existed is read before the copy. If the .aed file was already there,
        				// this loop adds it as its own entry, so adding it here too would list it
        				// twice. A newly created file is not in the listFiles array taken at loop
        				// start, so it is added only here.
        				boolean existed = new File(newFileName).exists();
        				LscUtils.copyFile(fileEntry, new File(newFileName));
        				SmallBody sb = new SmallBody(newFileName);
        				if (sb.active && !existed)
            				sbList.add(sb);
        			} catch (IOException e) {
        				Log.d("de.zalnenex.livestarchart", "Copy failed.");
        			}
        		}
        	}
        }
        
        // The sort is ascending by object type, then by object id. For example, (type 2, id 5)
        // comes before (2, 9), which comes before (3, 1).
        Collections.sort(sbList, new Comparator<SmallBody>() {
    	    public int compare(SmallBody o1, SmallBody o2) {
    	        return ((o1.sbec.getObjectType() > o2.sbec.getObjectType()) ? 1 :
    	        	(o1.sbec.getObjectType() < o2.sbec.getObjectType() ? -1 :
    	        		((o1.sbec.getObjectID() > o2.sbec.getObjectID()) ? 1 : 
    	        			(o1.sbec.getObjectID() < o2.sbec.getObjectID() ? -1 : 0))));
    	    }
    	});

	}
	
	private void updateList() {
		// A new adapter is built on each call, with rows checked according to selectedFiles, so
		// that list must be up to date first.
		sbla = new SmallBodyListAdapter(getLayoutInflater());
		
		for (SmallBody sb : sbList) {
			String fileName = new File(sb.sbec.getFileName()).getName();
			// The caption has two lines: the object name, then the value of the CLASS field.
			sbla.addItem(String.format("%s\n%s", sb.sbec.getObjectName(), sb.sbec.getField("CLASS")), selectedFiles.contains(fileName), fileName);
		}
		
		lvBodies.setAdapter(sbla);
	}
	
	public boolean saveSelectionList() {
		// The selection is kept in the app's private data directory, apart from the .aed files in
		// the external folder.
		String fileName = this.getApplicationInfo().dataDir + "/" + "SmallBodies.dat";

		FileOutputStream fos;
		DataOutputStream dos;
		try {
			fos = new FileOutputStream(fileName);
			dos = new DataOutputStream(fos);
		}
		catch(IOException e) {
			return false;
		}
		
		try {
			int count = selectedFiles.size();
			// The layout is an int count followed by that many writeUTF strings; readSelectionList
			// reads the same layout back.
			dos.writeInt(count);
			for (int i = 0; i < count; i++)
				dos.writeUTF(selectedFiles.get(i));
			dos.close();
			fos.close();
			return true;
		}
		catch(IOException e){
			return false;
		}
	}

	public boolean readSelectionList() {
		// Clearing first means a missing file leaves nothing selected, and a partly read file
		// keeps only the names read before the error.
		selectedFiles.clear();
		String fileName = this.getApplicationInfo().dataDir + "/" + "SmallBodies.dat";

		FileInputStream fis;
		DataInputStream dis;
		try {
			// FileNotFoundException is an IOException, so on the first run, with no saved file,
			// this returns false and nothing is selected.
			fis = new FileInputStream(fileName);
			dis = new DataInputStream(fis);
		}
		catch(IOException e) {
			return false;
		}
		
		try {
			int count = dis.readInt();
			for (int i = 0; i < count; i++)
				selectedFiles.add(dis.readUTF());
			dis.close();
			fis.close();
			return true;	
		}
		catch(IOException e){
			try {
				dis.close();
			} catch (IOException e2) {
			}
			return false;
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	        String action = intent.getAction();
	        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
	            // The id defaults to 0 if the extra is absent.
	            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
	            DownloadManager.Query query = new DownloadManager.Query();
	            query.setFilterById(downloadId);
	            Cursor c = dm.query(query);
	            if (c.moveToFirst()) {
	                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
	                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
	                	// The path from the local URI, as in LSCApplication.receiver.
	                	String fileName = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
	                	if(fileName.contains(".$$$.")) {
	                		File in = new File(fileName);
	                		int idx = fileName.lastIndexOf(".$$$.");
	                		if (idx >= 0) {
	                			String newFileName = fileName.substring(0, idx) + ".aed";
	                			File out = new File(newFileName);
	                			try {
	                				LscUtils.copyFile(in, out);
	                			} catch (IOException e) {
	                				Log.d("de.zalnenex.livestarchart", "Copy failed.");
	                			}
	                			// The selection is taken from the current adapter before the
	                			// rebuild, so checks made since the last rebuild survive.
	                			readSmallBodies();
	                			selectedFiles = sbla.getSelection();
	                			updateList();
	                		}
	                	}
	                }
	            }
	            c.close();
	        }
	    }

	};


	/**
	 * Walks every download that DownloadManager reports as successful and compares the path of its
	 * local URI with fileName. It returns true on the first match and false if none match, closing
	 * the cursor on both paths.
	 */
	private boolean isFileSuccessfulDownloaded(String fileName) {
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor c = dm.query(query);
        if (c.moveToFirst()) {
            do {
                String fn = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                if (fn.equals(fileName)) {
                	c.close();
                	return true;
                }
            } while (c.moveToNext());
        }
        c.close();
        return false;
	}
	
}
