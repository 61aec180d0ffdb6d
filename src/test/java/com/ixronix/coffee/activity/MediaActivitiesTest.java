/*
 * Exercises the media screens under Robolectric against the local ApiServer: ImageViewActivity and
 * VideoPlayerActivity load from a server URL, and a picked video goes through EditProfileActivity,
 * VideoTrimmerActivity and compression before it is uploaded. upload() puts every file the tests
 * need on the server first, reusing the app's profile-photo sync under the user id uploads and
 * returning the stored URL. Robolectric shadows cover the platform parts: ShadowVideoView reports
 * the player state, ShadowMediaMetadataRetriever is given the frame that compression reads, and
 * the DownloadManager shadow records requests. CompressVideo is also driven directly to check its
 * failure callback.
 */
package com.ixronix.coffee.activity;

import static com.ixronix.coffee.TestViews.row;
import static com.ixronix.coffee.TestViews.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.listeners.DataLoaderListener;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.BackgroundRequests;
import com.ixronix.coffee.video.CompressVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;

/**
 * J19: a full image and a chat video from the local API server, and a picked video trimmed and
 * compressed into a profile slot of EditProfileActivity and synced to the server, or its
 * compression reported as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaActivitiesTest {

    /**
     * Decoded from base64 once; the first test only checks that the shown bitmap keeps a width to
     * height ratio of 3:2.
     */
    private static final byte[] PNG_3X2 = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==");
    private final ApiServer server = ApiServer.startOnce();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fullImageShowsTheServerPicture() throws Exception {
        String url = upload("photo.png", PNG_3X2);
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(app, ImageViewActivity.class).putExtra("image", url)).setup().get();
        until("the picture is shown", () -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
        // Width to height must be 3:2, as in 300 by 200, where 3 × 200 = 2 × 300; the delta of 2
        // allows small rounding in a scaled bitmap.
        assertEquals(3 * shown.getHeight(), 2 * shown.getWidth(), 2);
    }

    @Test
    public void videoPlaysAndDownloads() throws Exception {
        // Four bytes are enough, because the player is only given the URL and its preparation is
        // triggered by hand below.
        String url = upload("clip.mp4", new byte[] {0, 0, 0, 24});
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("video_url", url).putExtra("friend_name", "Bea")).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoPlayer));
        assertEquals(url, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The shadow never prepares on its own; calling the listener hides the progress bar as a
        // real prepare would.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        activity.findViewById(R.id.ibDownload).performClick();
        assertEquals("Downloading. See the progress in the notification.", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse(url), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        assertEquals("Downloading Bea", shadowOf(shadowOf(downloads).getRequest(0)).getTitle().toString());
        // The download goes to the public Downloads folder under Coffee/, named after the URL's
        // last path segment.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Coffee/" + Uri.parse(url).getLastPathSegment())), shadowOf(shadowOf(downloads).getRequest(0)).getDestination());
    }

    @Test
    public void pickedVideoIsTrimmedCompressedIntoItsSlotAndSynced() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MyProfileInfo.setData(app, new UserModel("me", "Me", "+8801812345678", null, null, null, "male", "30", "1995-01-01",
                "1", null, null, "23.8", "90.4", null, null, null, null, "1", "1", "phone", "android", "topic_me"));
        // Slot 0 holds an uploaded picture, and the video is put in row 1.
        MyProfileInfo.setPhoto(app, "0", upload("me.png", PNG_3X2));
        File movie = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4");
        movie.getParentFile().mkdirs();
        // These bytes are not a real video; the test later expects the server to hold them
        // unchanged.
        byte[] clip = "not really a video".getBytes();
        Files.write(movie.toPath(), clip);

        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        RecyclerView slots = edit.findViewById(R.id.recyclerView);
        row(slots, 1).performClick();
        // Choosing item 1 of the chooser and idling lets the picker start.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        // The picker's answer is faked with the file's path in the SELECTED_PHOTOS list extra.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(movie.getPath()))));

        ShadowActivity.IntentForResult trim = shadowOf(edit).getNextStartedActivityForResult();
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, trim.intent).setup().get();
        ArrayList<View> save = new ArrayList<>();
        // The Save control is found by its text inside the timeline view.
        trimmer.findViewById(R.id.timeLine).findViewsWithText(save, "Save", View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        assertTrue(trimmer.isFinishing());
        Intent trimmed = shadowOf(trimmer).getResultIntent();
        // A frame at 500,000 µs is registered for the trimmed file's path before the result
        // reaches the editor, so the compression step finds one; without it compression fails, as
        // the last test shows.
        ShadowMediaMetadataRetriever.addFrame(Uri.parse(trimmed.getStringExtra("video_url")).getPath(), 500_000L,
                Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // The trimmer's own result code and intent are passed back to the editor.
        shadowOf(edit).receiveResult(trim.intent, shadowOf(trimmer).getResultCode(), trimmed);
        until("the slot shows the video", () -> row(slots, 1).findViewById(R.id.videoPlayer).getVisibility() == View.VISIBLE);

        edit.findViewById(R.id.btnSubmit).performClick();
        // Submit uploads the slots, and the wait ends once slot 1 exists on the server.
        until("the video reaches slot 1", () -> server.photos("me").containsKey("1"));
        assertTrue(server.photos("me").get("1").endsWith(".mp4"));
        assertArrayEquals(clip, server.file(server.photos("me").get("1")));
    }

    @Test
    public void compressingAClipWithoutAFrameOrAFileIsReportedAsFailed() throws Exception {
        // This file is never created.
        String clip = new File(app.getCacheDir(), "gone.mp4").getPath();
        List<String> results = new ArrayList<>();
        for (int run = 1; run <= 2; run++) {
            // the first run finds no frame; the second a frame, but no file to re-encode
            if (run == 2) ShadowMediaMetadataRetriever.addFrame(clip, 500_000L, Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
            CompressVideo compress = new CompressVideo();
            compress.setDataLoaderListener(new DataLoaderListener() {
                @Override
                public void onSuccess(Object path) {
                    results.add("success " + path);
                }

                @Override
                public void onFailed(Object object) {
                    results.add("failed");
                }
            });
            compress.execute(clip);
            int runs = run;
            // results grows by one per finished run, so each wait covers only its own run.
            until("the compression ends", () -> results.size() == runs);
        }
        assertEquals(Arrays.asList("failed", "failed"), results);
    }

    /** Puts a file on the local API server as the app's photo sync does; returns its URL there. */
    private String upload(String name, byte[] bytes) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        // The slot is the current number of uploads, so each call gets a fresh key: 0 first, then
        // 1.
        String slot = String.valueOf(server.photos("uploads").size());
        BackgroundRequests.getInstance().syncProfilePictures(app, "uploads",
                new ArrayList<>(Collections.singletonList(new ProfilePhotoModel(slot, file.getPath()))));
        // The sync runs in the background; waiting for the slot makes sure the returned URL
        // already exists on the server.
        until("the file is stored", () -> server.photos("uploads").containsKey(slot));
        return server.photos("uploads").get(slot);
    }
}
