package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Stand-in for the file picker library's screen (not served here): lists the image files of the
 * shared Pictures folder and/or the video files of the shared Movies folder (with subfolders).
 * Each tap adds one file; when max count files are chosen the screen returns RESULT_OK with their
 * absolute paths as the string list extra "SELECTED_PHOTOS". Back cancels.
 */
public class PickMediaActivity extends Activity {

    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_IMAGES = "images";
    static final String EXTRA_VIDEOS = "videos";

    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};
    private static final String[] VIDEO_TYPES = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};

    private final ArrayList<String> files = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        final int maxCount = Math.max(1, intent.getIntExtra(EXTRA_MAX_COUNT, 1));
        if (intent.getBooleanExtra(EXTRA_IMAGES, true)) {
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_TYPES);
        }
        if (intent.getBooleanExtra(EXTRA_VIDEOS, false)) {
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), VIDEO_TYPES);
        }
        if (files.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No files");
            setContentView(empty);
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        for (String path : files) names.add(new File(path).getName());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chosen file again leaves it chosen, unlike the library's picker, where
                // a second tap deselects it.
                if (!selected.contains(files.get(position))) selected.add(files.get(position));
                // The screen returns as soon as max count files are chosen, while the library
                // waits for its done action and also accepts fewer files.
                if (selected.size() >= maxCount) {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_MEDIA, selected));
                    finish();
                }
            }
        });
        setContentView(list);
    }

    private void collect(File dir, String[] types) {
        File[] children = dir.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, types);
                continue;
            }
            String name = f.getName().toLowerCase(Locale.US);
            for (String type : types) {
                if (name.endsWith(type)) {
                    files.add(f.getAbsolutePath());
                    break;
                }
            }
        }
    }
}
