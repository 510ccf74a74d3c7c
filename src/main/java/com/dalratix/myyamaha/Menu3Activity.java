/*
 * Fetches the fan-page list as XML with one SingleConnection request and shows each root child's
 * name in a ListView. A tap logs an analytics event and opens that child's link. onReceive and
 * onError answer only the request id sent in onCreate. They post their changes through handler, so
 * the progress layout, the list data and the adapter change only on the thread that ran onCreate.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.ad.io.SingleConnection;
import com.dalnonia.ad.io.SingleConnectionListener;
import com.dalratix.myyamaha.manager.GAmanager;

import java.util.Vector;

import nanoxml.kXMLElement;

import utils.ENUM;

/**
 * Lists the fan pages (root children with @name and @link); a tap opens the link.
 */
public class Menu3Activity extends Activity implements SingleConnectionListener {
	private Handler handler = null;
	private RelativeLayout layout_pg;
	private BaseAdapter ba_fanpage;
	/**
	 * onReceive replaces this whole vector rather than filling it. The adapter reads the field on
	 * every call, so it sees the new vector after notifyDataSetChanged.
	 */
	private Vector<kXMLElement> fanpages = new Vector<kXMLElement>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu3);

		GAmanager.getInstance().sendEvent(ENUM.Fan_Page.GET(), ENUM.Fan_Page.GET());

		layout_pg = (RelativeLayout) findViewById(R.id.layout_pg);

		((TextView) findViewById(R.id.tv_navibar)).setText(R.string.menuicon_3);
		Button bn_back = (Button) findViewById(R.id.bn_back);
		bn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button bn_home = (Button) findViewById(R.id.bn_home);
		bn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		ListView lv_fanpage = (ListView) findViewById(R.id.lv_fanpage);
		lv_fanpage.setAdapter(ba_fanpage = new BaseAdapter() {
			public View getView(int index, View convertView, ViewGroup parent) {
				// A recycled row is reused directly, since each row is the single TextView of
				// simple_list_item_1; a missing name shows as empty.
				TextView tv_name = (TextView) convertView;
				if (tv_name == null)
					tv_name = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
				tv_name.setText(fanpages.elementAt(index).getProperty("name", ""));
				return tv_name;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int index) {
				return fanpages.elementAt(index);
			}

			public int getCount() {
				return fanpages.size();
			}
		});

		lv_fanpage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
				kXMLElement fanpage = fanpages.elementAt(index);
				GAmanager.getInstance().sendEvent(ENUM.Fan_Page_Detail.GET(), fanpage.getProperty("name", ""));
				Agent.gotoWeb(Menu3Activity.this, fanpage.getProperty("link", ""));
			}
		});

		// Created before the request starts, because the reply callbacks post through it.
		handler = new Handler();
		new SingleConnection(this).get(Agent.YAMAHA_NETWORK_ID, null, Agent.YAMAHA_NETWORK_URL);
	}

	/**
	 * Hides the progress layout and shows a long toast, both on the handler's thread.
	 */
	private void showMessage(final String message) {
		handler.post(new Runnable() {
			public void run() {
				layout_pg.setVisibility(View.GONE);
				Toast.makeText(Menu3Activity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void onReceive(String sessionId, String[] refValue, byte[] data) {
		if (sessionId.equals(Agent.YAMAHA_NETWORK_ID)) {
			String xmlstr;
			try {
				// UTF-8 is tried first, and the platform default charset is the fallback.
				xmlstr = new String(data, "UTF-8");
			} catch (Exception e) {
				xmlstr = new String(data);
			}
			// Any failure while parsing shows an error toast in place of the list, and the
			// progress layout is still hidden.
			try {
				kXMLElement xml = new kXMLElement();
				xml.parseString(xmlstr);
				final Vector<kXMLElement> items = xml.getChildren();
				handler.post(new Runnable() {
					public void run() {
						layout_pg.setVisibility(View.GONE);
						fanpages = items;
						ba_fanpage.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				showMessage("ข้อมูลผิดพลาด กรุณาลองใหม่อีกครั้งค่ะ");
			}
		}
	}

	public void onError(String sessionId, String[] refValue, int errCode, String description) {
		if (sessionId.equals(Agent.YAMAHA_NETWORK_ID))
			showMessage("การสื่อสารขัดข้อง กรุณาลองใหม่อีกครั้งค่ะ");
	}
}
