/*
 * Builds the POI search form, with type, province and district spinners and a keyword field, and
 * opens the list screen with the choices. onCreate shows single-entry placeholder spinners and
 * requests the type and province lists. onReceive, called on the connection thread, parses each
 * XML reply, builds new adapters and attaches them on the main thread through the Handler.
 * Choosing a province other than the first entry requests that province's districts, which arrive
 * the same way.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.ad.io.SingleConnection;
import com.dalnonia.ad.io.SingleConnectionListener;

import java.net.URLEncoder;
import java.util.Vector;

import nanoxml.kXMLElement;

public class Menu6SearchActivity extends Activity implements SingleConnectionListener {
	// Connections
	private SingleConnection conn = null;
	private Handler handler = null;
	
	// Layout
	private RelativeLayout layout_pg;
	
	private Spinner sp_type;
	/**
	 * The adapters are replaced, not changed in place: each reply builds a new ArrayAdapter, and
	 * the spinner is given it only on the main thread.
	 */
	private ArrayAdapter<String> ad_type;
	
	private Spinner sp_province;
	private ArrayAdapter<String> ad_province;

	private Spinner sp_district;
	private ArrayAdapter<String> ad_district;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_menu6search);
        
        // Initial Component
        layout_pg = (RelativeLayout) findViewById(R.id.layout_pg);
        ((TextView) findViewById(R.id.tv_navibar)).setText(R.string.menuicon_6);
        
        // Create spinner
        sp_type = (Spinner) findViewById(R.id.sp_type);
        // Placeholder until the Agent.EAT_POI_FILTER_ID reply arrives. In every spinner, position 0
        // means "all".
        ad_type = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "เลือกประเภท ทั้งหมด" } );
        sp_type.setAdapter(ad_type);
        
        sp_province = (Spinner) findViewById(R.id.sp_province);
        ad_province = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "เลือกจังหวัด ทั้งหมด" } );
        sp_province.setAdapter(ad_province);
        sp_province.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				// Please choose province
				if( position != 0 ) {
					// The loading view shown here is hidden only by the reply's main-thread
					// Runnable or by showMessage.
					showLoading(true);
					String province = ad_province.getItem(position);
					String postData = "Province="+URLEncoder.encode(province);
					conn.post(Agent.EAT_POI_DISTRICT_ID, null, "https://api.poi-service.example/app/api/get_district.php", postData.getBytes());
				}
				// Resets districts at once, so a district from the previous province can't stay
				// selected while the Agent.EAT_POI_DISTRICT_ID reply is pending.
				ad_district = new ArrayAdapter<String>(Menu6SearchActivity.this, android.R.layout.simple_spinner_item, new String[] { "เลือกอำเภอ/เขต ทั้งหมด" } );
		        sp_district.setAdapter(ad_district);
			}
			
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});

        // Assigned after the province listener is registered. The listener reads sp_district only
        // when a selection happens.
        sp_district = (Spinner) findViewById(R.id.sp_district);
        ad_district = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "เลือกอำเภอ/เขต ทั้งหมด" } );
        sp_district.setAdapter(ad_district);
        
		// Create button back
		Button bn_back = (Button) findViewById(R.id.bn_back);
		bn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		// Create button home
		Button bn_home = (Button) findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
			}
		});
		
		final EditText et_keyword = (EditText) findViewById(R.id.et_keyword);
		Button bn_search = (Button) findViewById(R.id.bn_search);
		bn_search.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Menu6SearchActivity.this, Menu6ListActivity.class);
				// Position 0 sends an empty string instead of the placeholder text, so that field
				// adds no filter. For example, a type left at position 0 reaches the list screen
				// as "". The keyword is sent as typed, even when empty.
				String type = sp_type.getSelectedItemPosition() > 0 ? (String) sp_type.getSelectedItem() : "";
				String province = sp_province.getSelectedItemPosition() > 0 ? (String) sp_province.getSelectedItem() : "";
				String district = sp_district.getSelectedItemPosition() > 0 ? (String) sp_district.getSelectedItem() : "";
				String keyword = et_keyword.getText().toString();
				intent.putExtra("type", type);
				intent.putExtra("province", province);
				intent.putExtra("district", district);
				intent.putExtra("keyword", keyword);
				// EXIT_REQUEST lets a RESULT_OK from the list screen close this screen as well.
				startActivityForResult(intent, Agent.EXIT_REQUEST);
			}
		});
		
		handler = new Handler();
		
		conn = new SingleConnection(this);
		
		// Loading type and province from sever
        conn.get(Agent.EAT_POI_FILTER_ID, null, "https://api.poi-service.example/app/api/get_poi_filter.php");
    }
	
	private void showLoading(final boolean isLoad) {
		layout_pg.setVisibility(isLoad ? View.VISIBLE : View.GONE);
	}
	
	private void showMessage(final String message) {
		handler.post(new Runnable() {
			public void run() {
				showLoading(false);
				Toast.makeText(Menu6SearchActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}
    
	@Override
	public void onReceive(String sessionID, String[] param, byte[] data) {
		String xmlstr;
		try {
			xmlstr = new String(data, "UTF-8");
		} catch (Exception ex) {
			xmlstr = new String(data); 
		}
		
		if( sessionID.equals(Agent.EAT_POI_FILTER_ID) ) {
			try {
				// Set array type
				kXMLElement xml = new kXMLElement();
				xml.parseString(xmlstr);
				
				// typeFilter is a comma-separated list, and the placeholder is put in front so it
				// lands at position 0. For example, "A,B" gives the entries placeholder, A, B.
				// provinceFilter below is handled the same way.
				String strTmp = "เลือกประเภท ทั้งหมด"+","+xml.getProperty("typeFilter");
				String[] types = strTmp.split(",");
				// The adapters are built here on the connection thread, but they are attached to
				// the spinners only in the posted Runnable.
				ad_type = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types);
				
				// Set array province
		        strTmp = "เลือกจังหวัด ทั้งหมด"+","+xml.getProperty("provinceFilter");
		        String[] provinces = strTmp.split(",");
		        ad_province = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, provinces);
		        
				handler.post(new Runnable() {
					public void run() {
						showLoading(false);
						sp_type.setAdapter(ad_type);
						// Setting new adapters resets both spinners to position 0, so a choice
						// made before the reply arrived is lost.
						sp_province.setAdapter(ad_province);
						ad_type.notifyDataSetChanged();
						ad_province.notifyDataSetChanged();
					}
				});
			} catch(Exception ex) {
				showMessage("ข้อมูลผิดพลาด กรุณาลองใหม่อีกครั้งคะ");
			}
		}
		else if( sessionID.equals(Agent.EAT_POI_DISTRICT_ID) ) {
			try {
				kXMLElement xml = new kXMLElement();
				xml.parseString(xmlstr);
				
				// Set array district
				@SuppressWarnings("unchecked")
				Vector<kXMLElement> districts = xml.getChildren();
				// One slot more than the number of children, for the placeholder. For example, 3
				// district elements give length 4, with child i-1 stored at index i.
				String[] district = new String[districts.size()+1];
				district[0] = "เลือกอำเภอ/เขต ทั้งหมด";
				for(int i=1; i < district.length; i++) {
					district[i] = districts.elementAt(i-1).getProperty("name");
				}
				ad_district = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, district);
		        
				handler.post(new Runnable() {
					public void run() {
						showLoading(false);
						sp_district.setAdapter(ad_district);
						ad_district.notifyDataSetChanged();
					}
				});
			} catch(Exception ex) {
				showMessage("ข้อมูลผิดพลาด กรุณาลองใหม่อีกครั้งคะ");
			}
		}
	}
	
	@Override
	public void onError(String sessionID, String[] param, int errCode, String errDesc) {
		// onError runs on the connection thread: showMessage hides the loading view on the main thread.
		showMessage("การสื่อสารขัดข้อง กรุณาลองใหม่อีกครั้งคะ"); // Connection unstable, please try again!
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch(requestCode) {
		case Agent.EXIT_REQUEST:
			// A RESULT_OK from the list screen is passed up, so this screen closes too.
			if( resultCode == RESULT_OK ) {
				setResult(RESULT_OK);
				finish();
			}
			
			break;
		}
	}
}
