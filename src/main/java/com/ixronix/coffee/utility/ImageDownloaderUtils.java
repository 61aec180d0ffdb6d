/*
 * Downloads one image on a background thread into the app cache and hands the saved file path to a
 * listener on the main thread. execute takes the Context and the URL string in that order;
 * doInBackground streams the response body to a cache file and records success in a field, and
 * onPostExecute reports the path and that flag together.
 */
package com.ixronix.coffee.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloaderUtils extends AsyncTask<Object, Void, String> {
    private DownloadCompleteListener downloadCompleteListener;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background work returns, so the listener sees the outcome of this run.
     */
    private boolean success=false;

    @Override
    protected String doInBackground(Object... parameters) {

        //parameters[0]=>Context,parameters[1]=>String url
        Context context=(Context)parameters[0];
        String url=(String)parameters[1];


        String result = null;
        int count;
        HttpURLConnection conexion = null;
        FileOutputStream output = null;
        InputStream input = null;
        try {
            URL Url = new URL(url);
            conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(Url.openConnection());
            conexion.setDoOutput(false);
            conexion.setConnectTimeout(60*1000);
            conexion.setReadTimeout(60*1000);
            conexion.connect(); //Real Connection

            File dir=context.getCacheDir();
            // Every download writes the same file name in the cache directory, so each one
            // replaces the image saved by the one before.
            String path="image.jpg";
            File file = new File(dir, path);
            output = new FileOutputStream(file);

            input = conexion.getInputStream();
            conexion.getContentLength();

            byte data[] = new byte[1024];

            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((count = input.read(data)) > 0) {
                output.write(data, 0, count);
            }

            // result stays null if anything above throws, so the listener then gets a null path
            // with success false.
            result = file.getAbsolutePath();
            success=true;
        } catch (Exception e) {
            success=false;
            e.printStackTrace();
        } finally {
            // The file, the body and the connection are closed whether or not the copy finished.
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conexion != null) conexion.disconnect();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String imagePath) {
        super.onPostExecute(imagePath);
        if(downloadCompleteListener!=null){
            downloadCompleteListener.onFinished(imagePath,success);
        }
    }

    public interface DownloadCompleteListener{
        public void onFinished(String imagePath,boolean success);
    }

    public void setDownloadCompleteListener(DownloadCompleteListener listener){
        this.downloadCompleteListener=listener;
    }
}
