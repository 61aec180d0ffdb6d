package com.ixronix.coffee.video;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixronix.coffee.listeners.DataLoaderListener;
import com.ixronix.coffee.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Re-encodes a video to 720p in the background and hands the output path to the listener, or
 * reports onFailed when no output was written.
 */
public class CompressVideo extends AsyncTask<Object, Integer, String>
{
    private DataLoaderListener dataLoaderListener;
    @Override
    protected String doInBackground(Object... objects)
    {
        try
        {
        // Locale.US keeps the timestamp in the file name in ASCII digits.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String fileURL = Utils.buildFileUrl(df.format(new Date()) +".mp4", "CoffeeAdda");
            Uri inFile = Uri.parse((String) objects[0]);
            Uri outFile = Uri.parse(fileURL);
            Resolution outputResolution = Resolution.RESOLUTION_720P;
            Bitmap bitmap = MediaHelper.GetThumbnailFromVideo(inFile, 500L);
            // A portrait frame swaps 720p's width and height.
            if (bitmap.getHeight() > bitmap.getWidth()) {
                outputResolution = outputResolution.rotate();
            }
            VideoResampler sampleMediaResampler = new VideoResampler();

            sampleMediaResampler.addSamplerClip(new SamplerClip(inFile));
            sampleMediaResampler.setOutput(outFile);
            sampleMediaResampler.setOutputResolution(outputResolution.getWidth(), outputResolution.getHeight());
            // 1048576 is 1024 × 1024. An I-frame interval of 1 gives one keyframe per interval.
            sampleMediaResampler.setOutputBitRate(1048576);
            sampleMediaResampler.setOutputFrameRate(30);
            sampleMediaResampler.setOutputIFrameInterval(1);
            // An encoder error makes the result null, as the file may be missing or partial.
            try {
                sampleMediaResampler.start();
            } catch (Throwable ex) {
                ex.printStackTrace();
                return null;
            }
            return fileURL;
        }
        catch (Exception e)
        {
            // Any earlier exception, such as a null thumbnail, makes the result null, which
            // the listener hears as onFailed.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s)
    {
        if(dataLoaderListener!=null) {
            if (s != null) dataLoaderListener.onSuccess(s);
            else dataLoaderListener.onFailed(null);
        }
    }

    public void setDataLoaderListener(DataLoaderListener dataLoaderListener) {
        this.dataLoaderListener = dataLoaderListener;
    }
}
