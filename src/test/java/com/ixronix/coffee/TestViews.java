package com.ixronix.coffee;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.ApiInterface;

import org.junit.function.ThrowingRunnable;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Shared test helpers: waiting for background work, reading list rows and taking the network away. */
public class TestViews {

    /** Idles the main looper until the condition holds, as background work and replies land. */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The row view at a position once the list is laid out on a phone-sized screen, or null. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Runs the body with the app's server calls pointed at a closed loopback port, as with no network. */
    public static void offline(ThrowingRunnable body) throws Throwable {
        Field api = ApiClient.class.getDeclaredField("apiInterface");
        api.setAccessible(true);
        Object online = ApiClient.getClient();
        api.set(null, new Retrofit.Builder().baseUrl("http://127.0.0.1:1/").client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface.class));
        try {
            body.run();
        } finally {
            api.set(null, online);
        }
    }

    /**
     * Binds a laid-out row to position 0 (with a picture) and, while the picture loads, to position
     * 1; returns that row once another row bound to position 0 shows the picture.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static View reboundWhileThePictureLoads(RecyclerView.Adapter adapter) throws InterruptedException {
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        RecyclerView.ViewHolder rebound = adapter.createViewHolder(parent, 0), other = adapter.createViewHolder(parent, 0);
        for (View row : new View[] {rebound.itemView, other.itemView}) {
            row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            row.layout(0, 0, 1080, 200);
        }
        adapter.bindViewHolder(rebound, 0);
        adapter.bindViewHolder(rebound, 1);
        adapter.bindViewHolder(other, 0);
        ImageView picture = other.itemView.findViewById(R.id.ivProfile);
        until("the picture loads", () -> picture.getDrawable() instanceof BitmapDrawable);
        shadowOf(Looper.getMainLooper()).idle();
        return rebound.itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
