/*
 * Binds a grid of motorcycle entries to the item_gridview_moto layout. Each picture loads
 * asynchronously through the ImageLoader singleton, with bg_onload as placeholder, empty-URI and
 * failure image, and the name, sale-start year and short description are filled in as text. The
 * list passed in is kept by reference, not copied. Binding a row also stores, once per class id,
 * that class's updated-resource value in shared preferences.
 */
package com.dalratix.myyamaha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalratix.myyamaha.R;
import com.dalratix.myyamaha.model.Moto;
import com.privolor.libs.fn.ZSharePref;

import java.util.ArrayList;

public class MotoGridAdapter extends BaseAdapter {

	private ArrayList<Moto> data;
	private Context context;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Kept as a field rather than a local, but getView reassigns it for each row before reading
	 * it, so it only ever refers to the row being bound.
	 */
	private ViewHolder holder;

	public MotoGridAdapter(Context c, ArrayList<Moto> data) {
		this.data = data;
		this.context = c;

		this.imageLoader = ImageLoader.getInstance();
		// Each new adapter hands this configuration to the process-wide ImageLoader, the same
		// singleton ColorAdapter configures.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_onload)
				.showImageForEmptyUri(R.drawable.bg_onload)
				.showImageOnFail(R.drawable.bg_onload).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

	public int getCount() {
		return data.size();
	}

	@Override
	public Moto getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inf.inflate(R.layout.item_gridview_moto, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.item_image);
			holder.txtName = (TextView) view.findViewById(R.id.item_txt_name);
			holder.txtYear = (TextView) view.findViewById(R.id.item_txt_year);
			holder.txtPrice = (TextView) view.findViewById(R.id.item_txt_price);
			holder.txtCC = (TextView) view.findViewById(R.id.item_txt_cc);
			view.setTag(holder);

		} else {
			// The holder tagged at inflation is recovered here; the lookups below repeat the ones
			// done then and fill the same fields again.
			holder = (ViewHolder) view.getTag();
			holder.imageView = (ImageView) view.findViewById(R.id.item_image);
			holder.txtName = (TextView) view.findViewById(R.id.item_txt_name);
			holder.txtYear = (TextView) view.findViewById(R.id.item_txt_year);
			holder.txtPrice = (TextView) view.findViewById(R.id.item_txt_price);
			holder.txtCC = (TextView) view.findViewById(R.id.item_txt_cc);
		}

		imageLoader.displayImage(data.get(position).getResource_image(),
				holder.imageView, options);
		holder.txtName.setText(data.get(position).getClassInfo().getName());
		holder.txtYear.setText(data.get(position).getSale_start_year());
		// The price view shows the model's short description, not a separate price value.
		holder.txtPrice.setText(data.get(position).getShortDesc());

		// Remember the resource version of each class the first time it is shown
		if(ZSharePref.getString(context, data.get(position).getClassInfo().getId()) == null)
			ZSharePref.putString(context, data.get(position).getClassInfo().getId(), data.get(position).getUpdatedResource());

		return view;
	}

	/**
	 * Caches the five child views of one grid cell, so they travel with the view through its tag.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView txtName;
		TextView txtYear;
		TextView txtPrice;
		TextView txtCC;
	}
}
