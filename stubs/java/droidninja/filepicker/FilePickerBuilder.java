/*
 * The library's builder also offers other settings, such as preselected files and camera support;
 * only those shown here exist in this stub.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the file picker library (not served here): collects the picker's settings and
 * opens PickMediaActivity, which returns RESULT_OK with the chosen absolute paths as the string
 * list extra "SELECTED_PHOTOS".
 */
public class FilePickerBuilder {

    private final Intent extras = new Intent();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    private FilePickerBuilder() {
        extras.putExtra(PickMediaActivity.EXTRA_IMAGES, true);
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        extras.putExtra(PickMediaActivity.EXTRA_MAX_COUNT, maxCount);
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        extras.putExtra(PickMediaActivity.EXTRA_THEME, theme);
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        extras.putExtra(PickMediaActivity.EXTRA_VIDEOS, enable);
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        extras.putExtra(PickMediaActivity.EXTRA_IMAGES, enable);
        return this;
    }

    public void pickPhoto(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity), requestCode);
    }

    public void pickPhoto(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getContext()), requestCode);
    }

    private Intent intent(Context context) {
        return new Intent(context, PickMediaActivity.class).putExtras(extras);
    }
}
