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
 * Re-encodes a video to 720p in the background and hands the output path to the listener.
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
            // Encoder errors are only logged, so a returned path does not prove the file was
            // written.
            try {
                sampleMediaResampler.start();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            return fileURL;
        }
        catch (Exception e)
        {
            // Any earlier exception, such as a null thumbnail, makes the result null, and
            // onSuccess still receives it.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s)
    {
        if(dataLoaderListener!=null)
            dataLoaderListener.onSuccess(s);
    }

    public void setDataLoaderListener(DataLoaderListener dataLoaderListener) {
        this.dataLoaderListener = dataLoaderListener;
    }
}
