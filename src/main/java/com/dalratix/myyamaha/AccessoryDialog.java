/*
 * Shows one accessory's details in an untitled dialog: name, ID and price with Thai labels, a
 * description and an image. The image comes from the shared cache in Agent when its URL is already
 * there. Otherwise a SingleConnection request fetches the bytes, decodes them, caches the bitmap
 * and posts it to the ImageView through a Handler. All data is passed to the constructor and only
 * read in onCreate.
 */
package com.dalratix.myyamaha;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonia.ad.io.SingleConnection;
import com.dalnonia.ad.io.SingleConnectionListener;

public class AccessoryDialog extends Dialog {

	final String name, id, price, desc, imgUrl;
	private SingleConnection conn = null;
	private Handler handler = null;
	
	public AccessoryDialog(Context context, String name, String id, String price, String desc, String imgUrl) {
		super(context);
		
		this.name 	= name;
		this.id		= id;
		this.price 	= price;
		this.desc	= desc;
		this.imgUrl	= imgUrl;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_accessory);
		
		final ImageView iv_image = (ImageView)findViewById(R.id.iv_image); 
		if(imgUrl != null && !imgUrl.equals("")) {
			Bitmap image = Agent.imageTable.get(imgUrl);
			
			if(image == null) {
				// Created here on the thread running onCreate, so the download callback can hand
				// the bitmap back to that thread through post.
				handler = new Handler();
				conn = new SingleConnection(new SingleConnectionListener() {
					
					@Override
					public void onReceive(String sesId, String[] values, byte[] data) {
						final Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
						// Bytes that are no image decode to null: nothing is cached, the image stays blank.
						if(image == null) return;
						// The lookup above reads the cache by URL, so a later dialog finds this
						// entry only if sesId equals imgUrl.
						Agent.imageTable.put(sesId, image);
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								iv_image.setImageBitmap(image);
							}
						});
					}
					
					@Override
					public void onError(String sesId, String[] values, int errCode, String errMsg) {
						
					}
				});
				conn.get(imgUrl, null, imgUrl);
				
				// Cleared while the download runs; onError does nothing, so a failed request
				// leaves the image blank.
				iv_image.setImageBitmap(null);
			}else {
				iv_image.setImageBitmap(image);
			}
		}else {
			iv_image.setImageBitmap(null);
		}
		
		TextView tv_name = (TextView)findViewById(R.id.tv_name);
		tv_name.setText(name);
		
		TextView tv_id = (TextView)findViewById(R.id.tv_id);
		tv_id.setText("รหัสสินค้า: "+id);
		
		TextView tv_price = (TextView)findViewById(R.id.tv_price);
		tv_price.setText("ราคา: "+price+" บาท");
		
		TextView tv_desc = (TextView)findViewById(R.id.tv_desc);
		tv_desc.setText(desc);
	}
}
