/*
 * Holds three app-wide references, all null until other code assigns them, and a broadcast
 * receiver for finished downloads. For a completed download, the receiver looks up its row by id.
 * Only if the status is successful and the local path contains the marker ".$$$." does it rename
 * the file: everything from the last marker onward is replaced by ".aed". It then shows a toast
 * naming the download's title.
 */
package de.zalnenex.livestarchart;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class LSCApplication extends Application {

    public StarFinder sf = null;

    public OrbitDiagram pod = null;

    public LunarView lv = null;

    public BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action;
            int idx;
            int columnIndex;
            int status;
            long downloadId;
            String fileName;
            String objectName;
            String newFileName;
            
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            action = intent.getAction();
            // check if download is completed
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
            {
                // A missing id extra gives 0, and the query then filters on id 0.
                downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = dm.query(query);
                // When no row is found, for example for a download already removed, control skips
                // straight to closing the cursor.
                if (c.moveToFirst())
                {
                    // check if download was successful
                    columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    status = c.getInt(columnIndex);
                    if (DownloadManager.STATUS_SUCCESSFUL == status)
                    {
                        // The file's path from its local URI: COLUMN_LOCAL_FILENAME is refused to apps that target Android 7 or later.
                        fileName = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                        // if filename contains .$$$. replace it by .aed
                        if (fileName.contains(".$$$."))
                        {
                            File in = new File(fileName);
                            idx=fileName.lastIndexOf(".$$$.");
                            if (idx >= 0)
                            {
                                // Example: "/x/moon.$$$.part" has idx at the marker and becomes
                                // "/x/moon.aed"; any text after the marker is dropped.
                                newFileName = fileName.substring(0,idx) + ".aed";
                                File out = new File(newFileName);
                                in.renameTo(out);
                                objectName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                                // The toast appears only on this rename path, with the download's
                                // title filling the format argument of the string resource.
                                Toast.makeText(context,String.format(context.getString(R.string.sb_download_completed),objectName),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                // Every query result reaches this line, so the cursor is closed whether or not a
                // row was found.
                c.close();
            }

        }
    };
}
