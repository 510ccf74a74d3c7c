/*
 * Runs an emergency SMS screen. The user types a sender name, picks one preset message and adds
 * receivers from the device contacts, then confirms, and the text plus the current location is
 * sent as a GET request through a SingleConnection. The fields mix, receivers and hasReceiver are
 * shared by the two list adapters, the send button and onActivityResult. The reply comes back
 * through onReceive or onError, and both end in showMessage, which hides the progress overlay and
 * shows a toast. onCreate must run first because it creates handler, conn and ba_receiver, which
 * the other methods use.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonia.ad.io.SingleConnection;
import com.dalnonia.ad.io.SingleConnectionListener;
import com.dalratix.myyamaha.manager.GAmanager;

import java.util.Hashtable;
import java.util.Vector;

import utils.ENUM;

public class Menu9Activity extends Activity implements SingleConnectionListener {
	
	/**
	 * Request code sent with the contact picker intent; onActivityResult switches on it to
	 * recognise a picked contact.
	 */
	private final int PICK_CONTACT 		= 101;

	private SingleConnection conn 		= null;
	private Handler handler 			= null;
	private BaseAdapter ba_receiver 	= null;
	
	/**
	 * The position of each text is the index that mix stores and that the message list adapter
	 * shows.
	 */
	private String[] messages = {
			"ช่วยด้วย!",
			"ฉุกเฉิน!",
			"หลงทาง",
			"มารับด้วย",
			"ติดภารกิจ"
	};
	
	/**
	 * Progress overlay, hidden at start and shown only while a send request is waiting for its
	 * reply.
	 */
	private RelativeLayout 	layout_pg;
	
	/**
	 * Index into messages of the chosen text; -1 means nothing is chosen yet, and the send button
	 * refuses to go on.
	 */
	private int mix 						= -1;
	/**
	 * Each element is {display name, phone number} in the order it was picked; it backs the
	 * receiver list and supplies the phone list for sending.
	 */
	private Vector<String[]> receivers 		= new Vector<String[]>();
	/**
	 * Maps display name to phone so one name is never added twice; it must change together with
	 * receivers on every add and delete.
	 */
	private Hashtable<String, String> hasReceiver = new Hashtable<String, String>();
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.layout_menu9);
		
		GAmanager.getInstance().sendEvent(ENUM.Emergency.GET(), ENUM.Emergency.GET());
		

		layout_pg = (RelativeLayout)findViewById(R.id.layout_pg);
		layout_pg.setVisibility(View.GONE);

		((TextView)findViewById(R.id.tv_navibar)).setText(R.string.menuicon_9);
		
		Button bn_back = (Button)findViewById(R.id.bn_back);
		bn_back.setOnClickListener
		(
				new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						finish();
					}
				}
		);
		
		Button bn_home = (Button)findViewById(R.id.bn_home);
		bn_home.setOnClickListener
		(
				new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// Unlike the back button, sets RESULT_OK before finishing, so the calling
						// activity gets a different result for home.
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
		);
		
		final EditText et_sender 		= (EditText)findViewById(R.id.et_sender);
		
		Button bn_receiver = (Button)findViewById(R.id.bn_receiver);
		bn_receiver.setOnClickListener(new  View.OnClickListener()  {
					public void onClick(View v)  {
	
			            // The chosen contact comes back later in onActivityResult under
			            // PICK_CONTACT.
			            final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			            startActivityForResult(intent, PICK_CONTACT);
					}
					
				}
		);
		
		Button bn_send = (Button)findViewById(R.id.bn_send);
		bn_send.setOnClickListener
		(
				new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// The checks run in order and stop at the first failure, so only one toast
						// shows per press.
						if(et_sender.getText().toString().equals("")) {
							showMessage("กรุณาระบุชื่อผู้ส่งด้วยคะ");
							return;
						}
						
						if(mix == -1) {
							showMessage("กรุณาเลือกข้อความที่จะส่งด้วยคะ");
							return;
						}
						
						if(receivers.size() <= 0) {
							showMessage("กรุณาระบุผู้รับอย่างน้อย 1 คนด้วยคะ");
							return;
						}
						
						// Joins numbers with commas and then drops the last one, e.g. receivers
						// {"A","0811"},{"B","0822"} gives "0811,0822," and then "0811,0822".
						String phones = "";
						for(int i=0; i<receivers.size(); i++){
							String[] phone = receivers.elementAt(i);
							phones += phone[1] + ",";
						}
						final String fphones = phones.substring(0,phones.length()-1);
						
						// Read once per press, so the dialog and the request show the same
						// coordinates; index 0 is labelled lat and index 1 long.
						final double[] location = Agent.getMyLocation();
						
						AlertDialog.Builder alert = new AlertDialog.Builder(Menu9Activity.this);

						alert.setTitle("Confirmation?");

						alert.setMessage("คุณต้องการส่ง SMS ถึง "+fphones+" ด้วยข้อความ "+messages[mix]+" lat:"+location[0]+" long:"+location[1]+"\r\nผู้ส่ง:"+et_sender.getText().toString());

						alert.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int sel) {
								// The overlay stays up until onReceive or onError calls
								// showMessage.
								showLoading(true);
								String msg = messages[mix] + " lat:" + location[0] + " long:" + location[1] + " Sender:" + et_sender.getText().toString();
								// Both values are URL-encoded so the commas, spaces and Thai text
								// survive in the query string.
								String url = String.format("https://sms.example/sms/send.php?PhoneStr=%s&msg=%s", Uri.encode(fphones), Uri.encode(msg));
								// Returns at once; the outcome arrives later through onReceive or
								// onError.
								conn.get(Agent.EMERGENCY_ID, null, url);
							}
						});

						alert.setNegativeButton("ยกเลิก", null);

						alert.show();
					}	
					
					
				}
		);

		ListView lv_message = (ListView)findViewById(R.id.lv_message);
		final BaseAdapter ba_message = new BaseAdapter() {
			
			public View getView(int index, View convertView, ViewGroup parent) 
			{
				LinearLayout elem_message;
				if(convertView == null)
				{
					elem_message = (LinearLayout)getLayoutInflater().inflate(R.layout.element_emermessage, null);
				} else {
					elem_message = (LinearLayout) convertView;
				}
				
				// Colours only the row whose index equals mix; with mix at -1 every row stays
				// white.
				elem_message.setBackgroundColor(index==mix?0xFF0CA5EC:0xFFFFFFFF);
				
				// Relies on the message element layout having its TextView as the first child.
				TextView tv_name = (TextView)elem_message.getChildAt(0);
				tv_name.setText(messages[index]);
				

				return elem_message;
			}
			
			public long getItemId(int position) { return position; }
			public Object getItem(int index) { return messages[index]; }
			public int getCount() { return messages.length;  }
			
		};
		
		lv_message.setAdapter(ba_message);
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int index,
					long id) {
				// Stores the single selection and redraws the list so the highlight moves to the
				// tapped row.
				mix = index;
				ba_message.notifyDataSetChanged();
			}
		});
		
		ListView lv_receiver = (ListView)findViewById(R.id.lv_receiver);
		ba_receiver = new BaseAdapter() {
			
			public View getView(final int index, View convertView, ViewGroup parent) 
			{
				LinearLayout elem_receiver;
				if(convertView == null)
				{
					elem_receiver = (LinearLayout)getLayoutInflater().inflate(R.layout.element_emerreceiver, null);
				} else {
					elem_receiver = (LinearLayout) convertView;
				}
				
				String[] receiver = receivers.elementAt(index);
				
				// The receiver element holds a LinearLayout at child 0 with name and phone
				// TextViews, and the delete button at child 1.
				TextView tv_name = (TextView)((LinearLayout)elem_receiver.getChildAt(0)).getChildAt(0);
				tv_name.setText(receiver[0]);
				
				TextView tv_phone = (TextView)((LinearLayout)elem_receiver.getChildAt(0)).getChildAt(1);
				tv_phone.setText(receiver[1]);
				
				Button bn_delete = (Button)elem_receiver.getChildAt(1);
				// The listener is set again each time a row view is reused, so it removes the row
				// that is shown now.
				bn_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] removed = receivers.remove(index);
						// keep the duplicate check in step so the contact can be picked again
						hasReceiver.remove(removed[0]);
						ba_receiver.notifyDataSetChanged();
					}
				});

				return elem_receiver;
			}
			
			public long getItemId(int position) { return position; }
			public Object getItem(int index) { return receivers.elementAt(index); }
			public int getCount() { return receivers.size();  }
			
		};
		lv_receiver.setAdapter(ba_receiver);
		
		// Created here on the UI thread, so runnables posted by showMessage run on that thread.
		handler = new Handler();
		conn = new SingleConnection(this);
	}
	
	private void showLoading(boolean isLoad)
	{
		layout_pg.setVisibility(isLoad?View.VISIBLE:View.GONE);
	}

	private void showMessage(final String message)
	{
		// Posting through the handler lets the connection callbacks call this; hiding the overlay
		// here ends the loading state on every outcome.
		handler.post(new Runnable() {
			public void run() {
				showLoading(false);
				Toast.makeText(Menu9Activity.this, message, Toast.LENGTH_LONG).show();
			}
			
		});
	}
	
	@Override
	public void onReceive(String sessionId, String[] refValue, byte []data) {
		String xmlstr = "";
		try{
			// If UTF-8 decoding throws, it falls back to the platform default charset.
			xmlstr = new String(data, "UTF-8");
		} catch(Exception e) {
			xmlstr = new String(data);
		}

		if(xmlstr.indexOf("Message=Success") != -1) {
			showMessage("ข้อความถูกส่งเรียบร้อยแล้วค่ะ");
		} else {
			showMessage("ข้อมูลผิดพลาด กรุณาลองใหม่อีกครั้งค่ะ");
		}
			
	}

	@Override
	public void onError(String sessionId, String[] refValue, int err, String errstr) {
		showMessage("การสื่อสารขัดข้อง กรุณาลองใหม่อีกครั้งคะ");
	}


    /**
     * Handles only PICK_CONTACT; other request codes fall through the switch and do nothing.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT) :
                if (resultCode == Activity.RESULT_OK) {
                	
                    Uri contactData = data.getData();
                    // This cursor is managed by the activity and is not closed here, while pCur
                    // below is closed by hand.
                    final Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        final String  id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        final String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String phone = "";
                        
                        final ContentResolver cr = this.getContentResolver();
                        final String num = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER is read as a string and parsed; the phone table is
                        // queried only when it is above zero.
                        if (Integer.parseInt(num) > 0) {
                            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
                            // Keeps the first non-empty number of the contact and ignores any
                            // later ones.
                            while (pCur.moveToNext()) 
                            {
                                phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                if(phone != null && !phone.equals(""))
                            		break;
                            }
                            pCur.close();
                        }
                        
                        // A contact with no usable number is rejected with a toast and is not
                        // added.
                        if(phone == null || phone.equals(""))
                        {
                        	showMessage("ไม่พบหมายเลขโทรศัพท์ กรุณาเลือกใหม่อีกครั้ง");
                        } 
                        else 
                        {
                        	// Duplicates are found by display name, so picking the same name again
                        	// does nothing.
                        	if(hasReceiver.get(name) == null)
                        	{
                        		receivers.addElement(new String[]{name, phone});
                        		hasReceiver.put(name, phone);
                        		ba_receiver.notifyDataSetChanged();
                        	}
                        }
                    }
                }
                break;
        }           
    }

}
