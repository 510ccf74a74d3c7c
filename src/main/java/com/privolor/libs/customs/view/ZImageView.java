package com.privolor.libs.customs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/**
 * Loads one image from a URL. Each setter sizes the view differently once the bitmap arrives.
 */
public class ZImageView extends RelativeLayout {
	private ImageView bannerImage;
	private Context context;
	public ZImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	public ZImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public ZImageView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	
	private void initView()
	{
		bannerImage = new ImageView(context);
		addView(bannerImage);
	}
	
	/**
	 * A null URL is ignored: nothing loads and any current image stays.
	 */
	public void setImageUrl(String urls)
	{
		if (urls != null)
		{
			setViewLayout(urls,false);
		}
	}
	
	/**
	 * ratio divides the screen width and must not be zero, or the integer division throws
	 * ArithmeticException. For example, 1080 px with ratio 3 gives a 360 px square.
	 */
	public void setImageUrlFixSize(String urls,final int ratio)
	{
		if (urls != null)
		{
			setViewLayoutFixSize(urls,false,ratio);
		}
	}
	
	/**
	 * isTablet halves the scaled height, e.g. 405 becomes 202 by integer division.
	 */
	public void setImageUrlOnGridView(String urls,boolean isTablet)
	{
		if (urls != null)
		{
			setViewLayout(urls,isTablet);
		}
	}

	public void setImageUrlUnfit(String urls)
	{
		if (urls != null)
		{
			setViewLayoutUnFit(urls);
		}
	}
	
	private void setViewLayout(String sampleUrlImage,final boolean isTablet) {
		AQuery androidQuery = new AQuery(context);
		androidQuery.ajax(sampleUrlImage, Bitmap.class,
				new AjaxCallback<Bitmap>() {

					@Override
					public void callback(String url, Bitmap object,
							AjaxStatus status) {
						if (object == null) {
							return; // failed download or no image: the view stays as it is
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
						// For example, a 600x400 image on a 1080 px screen gives 400*1080/600 =
						// 720.
						int imageHeight = object.getHeight() * imageWidth
								/ object.getWidth();
						if (isTablet) {
							imageHeight = imageHeight / 2;
						}
						/*
						 * Set Layout of this view.
						 */
						setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,
								imageHeight));

						/*
						 * Set Layout of Image Banner.
						 */
						bannerImage
								.setLayoutParams(new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.FILL_PARENT,
										imageHeight));
						/*
						 * Set Scale Type of Image Banner
						 */
						bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						/*
						 * Set Image to Banner
						 */
						bannerImage.setImageBitmap(object);

					}
				});
		

	}

	private void setViewLayoutFixSize(String sampleUrlImage,final boolean isTablet, final int ratio) {
		AQuery androidQuery = new AQuery(context);
		androidQuery.ajax(sampleUrlImage, Bitmap.class,
				new AjaxCallback<Bitmap>() {

					@Override
					public void callback(String url, Bitmap object,
							AjaxStatus status) {
						if (object == null) {
							return; // failed download or no image: the view stays as it is
						}
						WindowManager wm = (WindowManager) context
								.getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();

						Point size = new Point();

						display.getSize(size);

						/*
						 * The view is a square of screen width divided by ratio.
						 */
						int screenWidth = (size.x/ratio);
						int imageWidth = screenWidth;
						// The height keeps the bitmap's ratio, but the outer view below is a
						// square of imageWidth on each side. For example, with width 360, a
						// 400x300 bitmap gives an ImageView 270 high inside a 360x360 square.
						int imageHeight = object.getHeight() * imageWidth
								/ object.getWidth();
						
						/*
						 * Set Layout of this view.
						 */
						setLayoutParams(new RelativeLayout.LayoutParams(
								imageWidth,
								imageWidth));

						/*
						 * Set Layout of Image Banner.
						 */
						bannerImage
								.setLayoutParams(new RelativeLayout.LayoutParams(
										imageWidth,
										imageHeight));
						/*
						 * Set Scale Type of Image Banner
						 */
						bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						/*
						 * Set Image to Banner
						 */
						bannerImage.setImageBitmap(object);

					}
				});
		

	}

	/**
	 * The image fills whatever size this view already has; this view's own layout params are left
	 * unchanged.
	 */
	private void setViewLayoutUnFit(String sampleUrlImage) {
		AQuery androidQuery = new AQuery(context);
		androidQuery.ajax(sampleUrlImage, Bitmap.class,
				new AjaxCallback<Bitmap>() {

					@Override
					public void callback(String url, Bitmap object,
							AjaxStatus status) {						

						/*
						 * Set Layout of Image Banner.
						 */
						bannerImage
								.setLayoutParams(new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.FILL_PARENT,
										RelativeLayout.LayoutParams.FILL_PARENT));
						/*
						 * Set Scale Type of Image Banner
						 */
						bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						/*
						 * Set Image to Banner
						 */
						bannerImage.setImageBitmap(object);

					}
				});

	}

}
