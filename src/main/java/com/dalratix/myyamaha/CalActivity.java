/*
 * Instalment calculator for one model. From price, down payment, months and percent it shows the
 * amount financed and a flat-rate monthly payment. Inputs are saved per id through Utils. They are
 * restored and recomputed in onCreate, and saved again after a successful calculation, on Clear
 * and when leaving. Opening the screen sends an analytics event labelled with moto_name.
 */
package com.dalratix.myyamaha;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalratix.myyamaha.manager.GAmanager;
import com.dalratix.myyamaha.model.CalculateInfo;

import utils.ENUM;
import utils.Utils;

public class CalActivity extends Activity {
	
	private EditText etPrice, etDown, etMonth, etPercent;
	private TextView tvSum1, tvSum2, tvClear, tvCal;
	private CalculateInfo calculateInfo;
	/**
	 * Filled by getData from the edit texts; calculate and finish(View) call getData before
	 * reading these fields.
	 */
	private String price,down,month,percent,id,moto_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cal);
		// id keys the saved inputs, and moto_name labels the analytics event.
		id = getIntent().getStringExtra("id");	
		moto_name= getIntent().getStringExtra("moto_name");
		GAmanager.getInstance().sendEvent(ENUM.Product_Calculate.GET(), moto_name);

		
		etPrice = (EditText) findViewById(R.id.cal_et_price);
		etDown = (EditText) findViewById(R.id.cal_et_down);
		etMonth = (EditText) findViewById(R.id.cal_et_amount_month);
		etPercent = (EditText) findViewById(R.id.cal_et_percent);
		
		tvSum1 = (TextView) findViewById(R.id.cal_tv_sum1);
		tvSum2 = (TextView) findViewById(R.id.cal_tv_sum2);
		tvClear = (TextView) findViewById(R.id.cal_tv_clear);
		tvCal = (TextView) findViewById(R.id.cal_tv_cal);
		
		tvClear.setOnClickListener(onClearClickListener);
		tvCal.setOnClickListener(onCalClickListener);
		
		// Null means nothing is saved for this id yet. Otherwise the last inputs are restored and
		// recomputed, so the results show again on return.
		calculateInfo = Utils.getInstance().getCalculateInfos(id);
		if(calculateInfo!=null){
			etPrice.setText(calculateInfo.getPrice());
			etDown.setText(calculateInfo.getDown());
			etMonth.setText(calculateInfo.getMonth());
			etPercent.setText(calculateInfo.getPercent());
			calculate();
		}
		
	}
	
	
	private void calculate(){
		getData();

			// skip the calculation while any field is still blank
			if(price!=null&&down!=null&&month!=null&&percent!=null
					&&!price.isEmpty()&&!down.isEmpty()&&!month.isEmpty()&&!percent.isEmpty()){
				try {
					// A month of 0 has no monthly payment (it would divide by zero): nothing is
					// computed, as for a blank field.
					if(Float.parseFloat(month)==0) return;
					// Amount financed, e.g. 50000 - 10000 = 40000; the interest below is charged
					// on this amount.
					float sum1 = Float.parseFloat(price)-Float.parseFloat(down);
					// Flat-rate monthly payment. For 40000 at 2% over 24 months: 40000*0.02*24 =
					// 19200, plus 40000 = 59200, divided by 24 = 2466.67.
					float sum2 = (((sum1*Float.parseFloat(percent)/100)*Float.parseFloat(month))+sum1)/Float.parseFloat(month);
					// Shown unrounded, as float text such as 2466.6667.
					tvSum1.setText(sum1+"");
					tvSum2.setText(sum2+"");
					
					// Saved only after a successful calculation; early returns and parse failures
					// save nothing.
					Utils.getInstance().addCalculateInfos(id,new CalculateInfo(price,down,month,percent));
				} catch (NumberFormatException e) {
					// Text that is no number, such as a lone ".", computes nothing, as a blank does.
				}
				
			} 
	
	}
	
	private void getData(){
		price = etPrice.getText().toString();
		down = etDown.getText().toString();
		month = etMonth.getText().toString();
		percent = etPercent.getText().toString();
	}

	View.OnClickListener onClearClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clear writes zeros to every field and to the saved inputs, so a later calculate
			// stops at the month check and leaves the sums at 0.
			etPrice.setText("0");
			etDown.setText("0");
			etMonth.setText("0");
			etPercent.setText("0");
			tvSum1.setText("0");
			tvSum2.setText("0");
			Utils.getInstance().addCalculateInfos(id,new CalculateInfo("0","0","0","0"));
			
		}
	};

	
	View.OnClickListener onCalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			calculate();
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back goes through finish(View), so the inputs are saved even if they were never
		// calculated.
		finish(null);
	}
	/**
	 * Saves the current text, blank or not, then closes the screen.
	 */
	public void finish(View v) {
		getData();
		Utils.getInstance().addCalculateInfos(id,new CalculateInfo(price,down,month,percent));
		finish();
	}
	
}
