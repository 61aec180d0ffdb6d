/*
 * Hands a file URL to the system DownloadManager, which fetches it in the background, shows a
 * notification during the download and after it completes, and saves it under the public Downloads
 * folder.
 */
package com.ixronix.coffee.messaging;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.ixronix.coffee.R;
import com.ixronix.coffee.utility.Utils;

import java.io.File;

public class FileDownloader {

    public static void download(Context context, String fileName, String fileUrl){
        // The saved file name is taken from the URL; fileName only appears in the visible title,
        // so the file lands in Downloads/<app name>/<name from URL>.
        String fileNameWithExt = Utils.getFileName(fileUrl);
        Uri uri = Uri.parse(fileUrl);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(context.getResources().getString(R.string.downloading_file) + fileName);
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, context.getResources().getString(R.string.app_name) + File.separator + fileNameWithExt);
        downloadManager.enqueue(request);
    }

}
