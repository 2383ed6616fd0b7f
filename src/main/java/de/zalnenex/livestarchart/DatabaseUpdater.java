/*
 * Keeps the app's local database file current from a remote update folder, in two passes across
 * calls to update(). If a downloaded database waits in the external update folder, update()
 * installs it over the current one and keeps a backup for rollback on a copy failure. Otherwise,
 * on Wi-Fi or Ethernet and once the stored next-check time has passed, an AsyncTask fetches a
 * small properties file and compares its version with the installed one. A newer version is handed
 * to the system DownloadManager, which saves the file where a later update() call picks it up.
 * Version and next-check time are read from and written back through DatabaseHandler.
 */
package de.zalnenex.livestarchart;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Properties;

public class DatabaseUpdater {
	
    // The system property points the update folder elsewhere, e.g. at the stand-in in stubs/ (README).
    private final String UPDATE_URL         = System.getProperty("lsc.update.url", "https://updates.example/lsc/update/");
    private final String UPDATE_INFO_FILENAME     = "lsc.upd";
    private final String UPDATE_DATABASE_FILENAME   = "lsc.db3";
    private final String BACKUP_DATABASE_FILENAME   = "lsc_backup.db3";
    /**
     * Delay stored after a successful install or when the server has nothing newer:
     * 1000·60·60·24·15 = 1,296,000,000 ms.
     */
    private static final long NEXT_UPDATE_DELTA = 1000L * 60 * 60 * 24 * 15; // 15 days
    /**
     * Retry delay of 86,400,000 ms, stored at the start of every info check, so a failed check or
     * a pending download is tried again a day later.
     */
    private static final long NEXT_UPDATE_DELTA_FAIL = 1000 * 60 * 60 * 24; // 1 day
    /**
     * Used both for updatePath and as the DownloadManager destination relative to the external
     * files dir, so both name the same file.
     */
    private final String UPDATE_PATH        = "/update/";
    private final String DATABASE_PATH      = "/databases/";
    
    /**
     * Cached once in the constructor; update() compares databaseNextUpdate against
     * System.currentTimeMillis(), so it holds an absolute time in milliseconds.
     */
    private int databaseVersion = -1;
    private long databaseNextUpdate = 0;
    private String updatePath = "";
    private String databasePath = "";
	
    private Context context;
    
	public DatabaseUpdater(Context context) {
	    this.context = context;
	    updatePath = context.getExternalFilesDir(null) + UPDATE_PATH;
	    File f = new File(updatePath);
	    f.mkdirs();
	    // The database directory lives under the app's private data dir, while updates land in
	    // external storage.
	    databasePath = context.getApplicationContext().getApplicationInfo().dataDir + DATABASE_PATH;
	    f = new File(databasePath);
	    f.mkdirs();
	    
	    DatabaseHandler db = new DatabaseHandler(context);
	    databaseVersion = db.getDatabaseVersion();
	    databaseNextUpdate = db.getDatabaseNextUpdate();
	}
	
	public void update() {
	    // check if there is an database update file
	    File updateFile = new File(updatePath + UPDATE_DATABASE_FILENAME);
	    if (updateFile.exists()) {
		// rename old database, create new database
		// if anything fails restore old database file
		File oldDBFile = new File(databasePath + UPDATE_DATABASE_FILENAME);
		// The current database is renamed aside first so the catch block can move it back if the
		// copy fails; on success the backup file stays in place.
		oldDBFile.renameTo(new File(databasePath + BACKUP_DATABASE_FILENAME));
		File dbFile = new File(databasePath + UPDATE_DATABASE_FILENAME);
		try {
		    DatabaseUpdater.copyFile(updateFile,dbFile);
		    // Removing the downloaded file stops the next update() call from installing it again.
		    updateFile.delete();
		    DatabaseHandler db = new DatabaseHandler(context);
		    db.setDatabaseNextUpdate(NEXT_UPDATE_DELTA);
		}
		catch (IOException x) {
		    // Drops any partly written copy before the backup is renamed back.
		    if (dbFile.exists()) {
			dbFile.delete();
		    }
		    new File(databasePath + BACKUP_DATABASE_FILENAME).renameTo(new File(databasePath + UPDATE_DATABASE_FILENAME));
		    x.printStackTrace();
		}
	    }
	    else 
	    // if there is no update file, check if an update is available
	    if (isWIFIorEthernetConnected() && (System.currentTimeMillis() > databaseNextUpdate)) {
		DownloadUpdateInfoTask info = new DownloadUpdateInfoTask();
		info.execute(UPDATE_URL + UPDATE_INFO_FILENAME);
	    }
	}
	
	/**
	 * Detects the system downloads UI activity; returns false below Gingerbread, when no activity
	 * matches, or on any exception.
	 */
	private boolean isDownloadManagerAvailable() {
	    try {
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
	            return false;
	        }
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
	        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	        return list.size() > 0;
	    } catch (Exception e) {
	        return false;
	    }
	}	
	
	private void downloadDatabase() {
	    // Without the download UI nothing is enqueued, and the info check stays on the one-day
	    // retry delay.
	    if (isDownloadManagerAvailable()) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(UPDATE_URL + UPDATE_DATABASE_FILENAME));
		request.setDescription("");
		request.setTitle("LSC database update");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		}
		// Resolves to updatePath + UPDATE_DATABASE_FILENAME, the file update() looks for.
		request.setDestinationInExternalFilesDir(context, null , UPDATE_PATH + UPDATE_DATABASE_FILENAME);

		// get download service and enqueue file
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		dm.enqueue(request);
	    }
	}
	
	/**
	 * Fetches the info file off the main thread and returns null on success or an error text;
	 * onPostExecute runs on the main thread, which the Toast needs.
	 */
	private class DownloadUpdateInfoTask extends AsyncTask<String, Integer, String> {

	    @Override
	    protected String doInBackground(String... sUrl) {
		    InputStream input = null;
		    OutputStream output = null;
		    HttpURLConnection connection = null;
		    try {
			    URL url = new URL(sUrl[0]);
			    connection = (HttpURLConnection) url.openConnection();
			    connection.connect();

			    // expect HTTP 200 OK, so we don't mistakenly save error report 
			    // instead of the file
			    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				    return "Server returned HTTP " + connection.getResponseCode()
					    + " " + connection.getResponseMessage();

			    input = connection.getInputStream();
			    // Each check overwrites the previous info file.
			    output = new FileOutputStream(updatePath + UPDATE_INFO_FILENAME);

			    byte data[] = new byte[1024];
			    int count;
			    while ((count = input.read(data)) != -1) {
				    output.write(data, 0, count);
			    }
		    } catch (Exception e) {
			    return e.toString();
		    } finally {
			    try {
				    if (output != null)
					    output.close();
				    if (input != null)
					    input.close();
			    } catch (IOException ignored) {
			    }

			    if (connection != null)
				    connection.disconnect();
		    }
		    // Null tells onPostExecute that the info file was fully written.
		    return null;
	    }

	    @Override
	    protected void onPostExecute(String result) {
		DatabaseHandler db = new DatabaseHandler(context);
		// Stored first so every failure path below, including error results and parse errors,
		// keeps the one-day retry.
		db.setDatabaseNextUpdate(NEXT_UPDATE_DELTA_FAIL);
		if (result == null) {
		    Properties prop = new Properties();
		    

		    try {
			FileInputStream infoStream = new FileInputStream(updatePath + UPDATE_INFO_FILENAME);
			try {
			    prop.load(infoStream);
			} finally {
			    infoStream.close();
			}
			// A missing key yields -1, which is not newer than any installed version of -1 or
			// more; a non-numeric value throws NumberFormatException and is caught below.
			int actualDatabaseVersion = Integer.parseInt(prop.getProperty("ACTUAL_DATABASE_VERSION","-1"));
			if (actualDatabaseVersion > databaseVersion) {
			    Toast.makeText(context,
					"A database update is available. Starting download.", Toast.LENGTH_LONG).show();
			    downloadDatabase();
			}
			else {
			    // Only an up-to-date version earns the 15-day delay; after starting a download the
			    // one-day delay stands.
			    db.setDatabaseNextUpdate(NEXT_UPDATE_DELTA);
			}
	                        
		    } catch (IOException ex) {
		    } catch (NumberFormatException ex) {
		    }
		    
		}
	    }
	}	
	
	/**
	 * Copies byte for byte through FileChannels, replacing destFile's contents; both channels are
	 * closed in finally even when the transfer throws.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
	    if(!destFile.exists()) {
	        destFile.createNewFile();
	    }
	
	    FileChannel source = null;
	    FileChannel destination = null;
	    
	    try {
		source = new FileInputStream(sourceFile).getChannel();
		destination = new FileOutputStream(destFile).getChannel();
		long count = 0; 
		long size = source.size();
		// transferFrom may move fewer bytes than asked, so the loop resumes at offset count until
		// size is reached; an empty source transfers 0 bytes once and exits.
		do {
		    count += destination.transferFrom(source, count, size-count);
		} while (count < size);
	    }
	    finally {
	        if(source != null) {
	            source.close();
	        }
	        if(destination != null) {
	            destination.close();
	        }
	    }
	}
	
	private boolean isWIFIorEthernetConnected() {
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // With no active network, or one reported unavailable, the result stays false, so mobile
	    // data never triggers a check.
	    NetworkInfo ni = cm.getActiveNetworkInfo(); 
	    boolean b = false;
	    if (ni != null) {
		if (ni.isAvailable()) {
		    b = (ni.getType() == ConnectivityManager.TYPE_WIFI) || (ni.getType() == ConnectivityManager.TYPE_ETHERNET);
		}
	    }
	    return b;
	}
}
