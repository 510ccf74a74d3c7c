/*
 * Shows a banner image that takes the screen width and cycles through a list of image URLs on a
 * timer. setImageUrl loads the first URL, and once it arrives the callback sizes the view to the
 * image ratio, shows it and starts the timer. Each timer tick then loads the next URL with the
 * caller's AQuery and shows it. The link of the image on screen is kept in a static field shared
 * by all instances, so getLink returns whatever any banner set last. urls and links are matched by
 * index.
 */
package com.privolor.libs.customs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BannerView extends FrameLayout {
    private ImageView bannerImage;
    private Context context;
    private AQuery aQuery;
    private Timer timer;
    /**
     * In milliseconds: the delay before the first tick and the gap between ticks.
     */
    private int timePeriod = 6000;
    private int timeOffset = 6000;
    /**
     * Static, so two banners on screen overwrite each other's link.
     */
    public static String link;
    private ArrayList<String> urls;
    private ArrayList<String> links;
    /**
     * Index of the next URL the timer will load. It is set to 1 after the first image is shown and
     * advanced on the timer thread.
     */
    private int IndexBanner = 0;

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BannerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        bannerImage = new ImageView(context);
        addView(bannerImage);
    }

    /**
     * Expects links to have an entry for every index in urls, since each image index is also used
     * to pick its link. A null or empty urls leaves the view blank and starts no timer.
     */
    public void setImageUrl(ArrayList<String> urls, ArrayList<String> links,
                            AQuery androidQuery) {
        this.urls = urls;
        this.links = links;
        this.aQuery = androidQuery;
        if (urls != null && urls.size() > 0) {
            // This first load uses a fresh AQuery built from context; only the timer ticks use the
            // AQuery passed in.
            setViewLayout(urls.get(0), links.get(0));
        }
    }

    /**
     * The first tick runs after timeOffset and then every timePeriod. With three URLs, after the
     * first image the ticks load indexes 1, 2, 0, 1, and so on.
     */
    private void startTimerTask() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Wraps before reading, so an index past the end, such as 1 with a single URL,
                // goes back to 0. With one URL, each tick reloads the same image.
                if (IndexBanner >= urls.size()) {
                    IndexBanner=0;
                }
                // Taken and advanced on the timer thread alone; the callback keeps the index it loaded.
                final int index = IndexBanner++;
                // This is the only place the caller's AQuery is used.
                aQuery.ajax(urls.get(index), Bitmap.class,
                        new AjaxCallback<Bitmap>() {

                            @Override
                            public void callback(String url, Bitmap object,
                                                 AjaxStatus status) {
                                bannerImage.setImageBitmap(null);
                                bannerImage.setImageBitmap(object);
                                // Uses the captured index, so the link matches the image this
                                // callback shows even if the timer has moved on.
                                setLink(links.get(index));

                            }
                        });

            }
        }, timeOffset, timePeriod);
    }

    private void setViewLayout(String sampleUrlImage, final String link) {
        AQuery androidQuery = new AQuery(context);
        androidQuery.ajax(sampleUrlImage, Bitmap.class,
                new AjaxCallback<Bitmap>() {

                    @Override
                    public void callback(String url, Bitmap object,
                                         AjaxStatus status) {
                        if (object == null) {
                            return; // failed download or no image: nothing shows and no timer starts
                        }
                        WindowManager wm = (WindowManager) context
                                .getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();

                        Point size = new Point();

                        display.getSize(size);

                        /*
                         * Scale the height to keep the image ratio at screen width.
                         */
                        int screenWidth = size.x;
                        int imageWidth = screenWidth;
                        // The multiplication runs first to keep integer precision. For example, a
                        // 600x200 image on a 1080 px wide screen gives 200*1080/600 = 360 px.
                        int imageHeight = object.getHeight() * imageWidth
                                / object.getWidth();

                        /*
                         * Set Layout of this view.
						 */
                        setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.FILL_PARENT,
                                imageHeight));

                        /*
                         * Set Layout of Image Banner.
						 */
                        bannerImage
                                .setLayoutParams(new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.FILL_PARENT,
                                        FrameLayout.LayoutParams.FILL_PARENT));

						/*
                         * Set Scale Type of Image Banner
						 */
                        bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);

						/*
                         * Set Image to Banner
						 */
                        bannerImage.setImageBitmap(object);

                        setLink(link);
                        // The first image is index 0, so rotation continues from index 1.
                        IndexBanner = 1;
                        // Cancelling any earlier timer first means calling setImageUrl again
                        // leaves only one timer running.
                        stopTimeTask();
                        startTimerTask();
                    }
                });

    }

    public static String getLink() {
        return link;
    }

    public static void setLink(String link) {
        BannerView.link = link;
    }

    /**
     * Safe to call before any timer exists. After cancel, this Timer cannot be reused, which is
     * why startTimerTask makes a new one.
     */
    public void stopTimeTask() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

}
