/*
 * Feeds a cover-flow strip of color swatches, decoding each item's image from a file whose path is
 * Menu1ColorActivity.root followed by that item's color string. The constructor copies the given
 * list, so later changes to the caller's list do not reach the strip. It also passes a
 * cached-display configuration to the shared ImageLoader singleton, although the swatches here are
 * decoded directly with BitmapFactory.
 */
package com.dalratix.myyamaha.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalratix.myyamaha.Menu1ColorActivity;
import com.dalratix.myyamaha.R;
import com.dalratix.myyamaha.model.DataColor;

import java.util.ArrayList;

public class ColorAdapter extends FancyCoverFlowAdapter {

	Context context;
	ArrayList<DataColor> data;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ColorAdapter(Context context, ArrayList<DataColor> data) {
		this.context = context;
		this.data = new ArrayList<DataColor>();
		this.data.addAll(data);

		this.imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public DataColor getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
		View view;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (reuseableView != null) {
			view = reuseableView;

		} else {
			// Only freshly inflated views get the fixed 80 by 50 cover-flow size; a recycled view
			// keeps the parameters it was given when first inflated.
			view = mInflater.inflate(R.layout.item_color, null);
			view.setLayoutParams(new FancyCoverFlow.LayoutParams(80, 50));
		}

		ImageView img = (ImageView) view.findViewById(R.id.img);
		// The file is decoded synchronously on every call. If decodeFile cannot read it and
		// returns null, the ImageView is left without a bitmap.
		Bitmap bitmap = BitmapFactory.decodeFile(Menu1ColorActivity.root
				+data.get(i).getColor());
		img.setImageBitmap(bitmap);
		return view;
	}
}
