/*
 * Main menu screen. It sends an analytics event and, when a Facebook token is stored, sends a
 * login request. It then starts the shared location getter and labels the log button from the
 * isLogin extra. Eight icon buttons open menu activities, with Menu1Activity reached by two of
 * them through different type extras, and icon 8 offers to dial a hotline. The log button always
 * logs out and returns to SplashActivity.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalratix.myyamaha.connect.ApiClientParameter;
import com.dalratix.myyamaha.enums.KEYS;
import com.dalratix.myyamaha.enums.URLS;
import com.dalratix.myyamaha.manager.GAmanager;
import com.privolor.libs.fn.ZSharePref;

import org.json.JSONObject;

import utils.ENUM;

public class MainMenuActivity extends Activity {
	private Button bn_log;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mainmenu);
		GAmanager.getInstance().sendEvent(ENUM.Menu.GET(), ENUM.Menu.GET());
	
		//check authen
		if(ZSharePref.getString(this, KEYS.KEY.SHAREPREF_FACEBOOK_TOKEN.GETKEY())!=null){
			AQuery aquery = new AQuery(this);
			aquery.ajax(URLS.URL.LOGIN.GETURL(), ApiClientParameter.getAuthenParam(this), JSONObject.class,new AjaxCallback<JSONObject>(){
				
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					super.callback(url, object, status);

				}

			});
		}


		// Run here so Agent.getMyLocation has a getter in the screens opened from this menu; each
		// visit creates a new one.
		Agent.initLocation(this);
		
		// A missing extra counts as false, so the button then reads "Log in".
		boolean isLogin = getIntent().getBooleanExtra("isLogin", false);
		bn_log = (Button)findViewById(R.id.main_bt_log);
		if(isLogin){
			bn_log.setText("Log out");
		}else{
			bn_log.setText("Log in");
		}
		
		bn_log.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Logs out whichever label is shown. SplashActivity is told it came from the menu,
				// and finish removes this screen so back does not return to it.
				SplashActivity.onClickLogout();

				Intent intent = new Intent(MainMenuActivity.this, SplashActivity.class);
				intent.putExtra("isFromMain", true);
				startActivity(intent);
				finish();
			}
		});
		
		Button bn_menuicon1 = (Button)findViewById(R.id.bn_menuicon1);
		bn_menuicon1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainMenuActivity.this, Menu1Activity.class);
				// Menu1Activity serves two icons: type 0 here, type 1 from icon 7.
				intent.putExtra("type", 0);
				startActivity(intent);
				
			}
		});
		
		Button bn_menuicon2 = (Button)findViewById(R.id.bn_menuicon2);
		bn_menuicon2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainMenuActivity.this, Menu2Activity.class);
				startActivity(intent);
				
			}
		});
		
		Button bn_menuicon3 = (Button)findViewById(R.id.bn_menuicon3);
		bn_menuicon3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainMenuActivity.this, Menu3Activity.class);
				startActivity(intent);
				
			}
		});
		
		
		Button bn_menuicon4 = (Button)findViewById(R.id.bn_menuicon4);
		bn_menuicon4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainMenuActivity.this, Menu4Activity.class);
				startActivity(intent);
			}
		});
		
		
		Button bn_menuicon5 = (Button)findViewById(R.id.bn_menuicon5);
		bn_menuicon5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainMenuActivity.this, Menu5Activity.class);
				startActivity(intent);
			}
		});
		
		
		Button bn_menuicon6 = (Button)findViewById(R.id.bn_menuicon6);
		bn_menuicon6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainMenuActivity.this, Menu6Activity.class);
				startActivity(intent);
				
			}
		});
		
		
		Button bn_menuicon7 = (Button)findViewById(R.id.bn_menuicon7);
		bn_menuicon7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainMenuActivity.this, Menu1Activity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				
			}
		});
		
		
		Button bn_menuicon8 = (Button)findViewById(R.id.bn_menuicon8);
		bn_menuicon8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Confirm dialog before dialing. The shown number and the tel URI carry the same
				// digits, the URI without dashes.
				AlertDialog.Builder alert = new AlertDialog.Builder(MainMenuActivity.this);  
				alert.setTitle("สายตรงยามาห่า");  
				alert.setMessage("02-000-0000");
				alert.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int sel) {
	            		// ACTION_CALL places the call directly rather than opening the dialer,
	            		// which requires the CALL_PHONE permission.
	            		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:020000000"));
	            		startActivity(callIntent);
	                }
	                
	            });
				// A null listener makes the negative button just dismiss the dialog.
				alert.setNegativeButton("ยกเลิก", null);
				alert.show();
				
			}
		});
		
		
		Button bn_menuicon9 = (Button)findViewById(R.id.bn_menuicon9);
		bn_menuicon9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainMenuActivity.this, Menu9Activity.class);
				startActivity(intent);
				
			}
		});
	}
}
