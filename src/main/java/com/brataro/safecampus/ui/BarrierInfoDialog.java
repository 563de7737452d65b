/*
 * Edits one Barrier record: its area type (home or normal), name, contact phone and radius, shown
 * alongside its stored address, which is read-only. The constructor loads the record into the
 * views through viewSetting; each tap on an area or radius option writes that choice into the
 * Barrier at once through setArea or setRadius, while name and phone are copied in only on
 * confirm. Confirm hands the Barrier to the PriorityListener and closes; cancel closes without
 * calling it, though area and radius picks already made stay written into the object. Only one
 * record may be home, enforced through the isHasHome flag supplied by the caller.
 */
package com.brataro.safecampus.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.brataro.safecampus.R;
import com.brataro.safecampus.model.Barrier;

/**
 * 地址信息设置对话框
 */
public class BarrierInfoDialog extends Dialog implements View.OnClickListener {
	/**
	 * Used for toasts and to look up the highlight colours.
	 */
	Context context;
	private PriorityListener listener;

	private TextView tv_diss,tv_true;		//取消 确定
	private TextView tv_home;				//家
	private TextView tv_normal;
	private EditText et_add_name,et_phone;	//地点名称
	private TextView tv_add;				//地址
	/**
	 * One option per radius value; setRadius keeps at most one of them highlighted.
	 */
	private TextView tv_300,tv_400,tv_500,tv_600,tv_700,tv_800,tv_900,tv_1000;		//半径
	
	/**
	 * Either the caller's instance, edited in place and returned through the listener, or a fresh
	 * Barrier when null was passed.
	 */
	private Barrier barrier;				//地址信息
	/**
	 * Set only in viewSetting from the stored area, so it records whether the record was home when
	 * opened; later taps never change it.
	 */
	private boolean isHome=false;		//指示是否为家
	/**
	 * Supplied by the caller; when true, switching a record that was not home to home is refused.
	 */
	private boolean isHasHome=false;		//指示是否已经有home地址
	
	/**
	 * Layout is set before findView, and findView before viewSetting, since each step reads what
	 * the previous one prepared.
	 */
	public BarrierInfoDialog(Context context, int theme,PriorityListener listener,Barrier barrier,boolean isHasHome) {
		super(context,theme);
		setContentView(R.layout.dialog_barrier_info);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		this.context = context;
		setCanceledOnTouchOutside(false);
		this.listener = listener;
		this.isHasHome=isHasHome;
		if(barrier!=null){
			this.barrier=barrier;			
		}else{
			this.barrier=new Barrier();
		}
		findView();
		viewSetting();
	}

	private void findView() {
		tv_diss = (TextView) findViewById(R.id.tv_diss);
		tv_diss.setOnClickListener(this);
		tv_true = (TextView) findViewById(R.id.tv_true);
		tv_true.setOnClickListener(this);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_home.setOnClickListener(this);
		tv_normal = (TextView) findViewById(R.id.tv_normal);
		tv_normal.setOnClickListener(this);
		et_add_name = (EditText) findViewById(R.id.et_add_name);
		et_phone= (EditText) findViewById(R.id.et_phone);
		tv_300= (TextView) findViewById(R.id.tv_300);
		tv_300.setOnClickListener(this);
		tv_400= (TextView) findViewById(R.id.tv_400);
		tv_400.setOnClickListener(this);
		tv_500= (TextView) findViewById(R.id.tv_500);
		tv_500.setOnClickListener(this);
		tv_600= (TextView) findViewById(R.id.tv_600);
		tv_600.setOnClickListener(this);
		tv_700= (TextView) findViewById(R.id.tv_700);
		tv_700.setOnClickListener(this);
		tv_800= (TextView) findViewById(R.id.tv_800);
		tv_800.setOnClickListener(this);
		tv_900= (TextView) findViewById(R.id.tv_900);
		tv_900.setOnClickListener(this);
		tv_1000= (TextView) findViewById(R.id.tv_1000);
		tv_1000.setOnClickListener(this);
		tv_add= (TextView) findViewById(R.id.tv_add);
	}
		
	/**
	 * Each stored field is written to its view only when non-empty, so a fresh Barrier leaves the
	 * layout's own text except for area and radius, which always receive a value.
	 */
	private void viewSetting() {
		if(!StringUtils.isEmpty(barrier.getBarrier_address()))
			tv_add.setText(barrier.getBarrier_address());
		
		if(!StringUtils.isEmpty(barrier.getBarrier_contactphone()))
			et_phone.setText(barrier.getBarrier_contactphone());

		
		// A stored area is shown as is; "1" marks home and any other value is shown as normal by
		// setArea.
		if(!StringUtils.isEmpty(barrier.getBarrier_area())){
			setArea(barrier.getBarrier_area());
			if(barrier.getBarrier_area().equals("1")){
				isHome=true;
			}else{
				isHome=false;
			}
		}else{
			// With no stored area, a new record defaults to normal if a home already exists,
			// otherwise to home, which also fills the name with 家. isHome stays false in both
			// cases.
			if(isHasHome)
				setArea("2");
			else
				setArea("1");
		}
		
		// Runs after the area step so a stored name replaces the 家 or empty text that setArea put
		// in the field.
		if(!StringUtils.isEmpty(barrier.getBarrier_name()))
			et_add_name.setText(barrier.getBarrier_name());
		
		// A stored radius highlights its option when it is one of 300 to 1000 in steps of 100;
		// zero is replaced by 100, which matches no option, so nothing is highlighted until the
		// user picks one.
		if(barrier.getBarrier_radius()!=0){
			setRadius(barrier.getBarrier_radius());
		}else{
			barrier.setBarrier_radius(100);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_home:{
				// A record that was home when opened may always be set back to home; otherwise
				// home is allowed only if no other home exists. Example: isHome false and
				// isHasHome true shows the toast and leaves the area unchanged.
				if(isHome){
					setArea("1");
				}else{
					if(!isHasHome){
						setArea("1");
					}else{
						Toast.makeText(context, "不能设定多个地址为家",
								Toast.LENGTH_SHORT).show();
					}
				}
			}break;
			// Always allowed, and clears the name field even when normal is already selected.
			case R.id.tv_normal:{
				setArea("2");
			}break;
			case R.id.tv_300:{
				setRadius(300);
			}break;
			case R.id.tv_400:{
				setRadius(400);
			}break;
			case R.id.tv_500:{
				setRadius(500);
			}break;
			case R.id.tv_600:{
				setRadius(600);
			}break;
			case R.id.tv_700:{
				setRadius(700);
			}break;
			case R.id.tv_800:{
				setRadius(800);
			}break;
			case R.id.tv_900:{
				setRadius(900);
			}break;
			case R.id.tv_1000:{
				setRadius(1000);
			}break;
			case R.id.tv_diss:{
				dismiss();				
			}break;
			// Only the name is required; an empty phone is stored as an empty string.
			case R.id.tv_true:{
				if(StringUtils.isEmpty(et_add_name.getText().toString())){
					Toast.makeText(context, "请填写地址名称", Toast.LENGTH_SHORT).show();
				}else{
					barrier.setBarrier_name(et_add_name.getText().toString());
					barrier.setBarrier_contactphone(et_phone.getText().toString());
					// The listener receives the same object held in the barrier field, with area
					// and radius already set by earlier taps.
					listener.refreshPriorityUI(barrier);
					dismiss();					
				}
			}break;
			default:
				break;
		}
	}

	/**
	 * Implemented by the caller to receive the confirmed Barrier.
	 */
	public interface PriorityListener {
		public void refreshPriorityUI(Barrier barrier);
	}
	
	/**
	 * Each listed value gives its option the blue background and white text and clears the other
	 * seven to no background and black text, so exactly one option looks selected. Any other value
	 * falls to default and leaves the highlights as they were.
	 */
	protected void setRadius(int radius) {
		switch (radius) {
		case 300:
			tv_300.setBackgroundResource(R.drawable.btn_blue_small_item);
			tv_300.setTextColor(context.getResources().getColor(R.color.white));
			tv_400.setBackgroundResource(0);
			tv_400.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_500.setBackgroundResource(0);
			tv_500.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_600.setBackgroundResource(0);
			tv_600.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_700.setBackgroundResource(0);
			tv_700.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_800.setBackgroundResource(0);
			tv_800.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_900.setBackgroundResource(0);
			tv_900.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_1000.setBackgroundResource(0);
			tv_1000.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			break;
		case 400:
			tv_400.setBackgroundResource(R.drawable.btn_blue_small_item);
			tv_400.setTextColor(context.getResources().getColor(R.color.white));
			tv_300.setBackgroundResource(0);
			tv_300.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_500.setBackgroundResource(0);
			tv_500.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_600.setBackgroundResource(0);
			tv_600.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_700.setBackgroundResource(0);
			tv_700.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_800.setBackgroundResource(0);
			tv_800.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_900.setBackgroundResource(0);
			tv_900.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_1000.setBackgroundResource(0);
			tv_1000.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			break;
		case 500:
			tv_500.setBackgroundResource(R.drawable.btn_blue_small_item);
			tv_500.setTextColor(context.getResources().getColor(R.color.white));
			tv_300.setBackgroundResource(0);
			tv_300.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_400.setBackgroundResource(0);
			tv_400.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_600.setBackgroundResource(0);
			tv_600.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_700.setBackgroundResource(0);
			tv_700.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_800.setBackgroundResource(0);
			tv_800.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_900.setBackgroundResource(0);
			tv_900.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_1000.setBackgroundResource(0);
			tv_1000.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			break;
		case 600:
			tv_600.setBackgroundResource(R.drawable.btn_blue_small_item);
			tv_600.setTextColor(context.getResources().getColor(R.color.white));
			tv_300.setBackgroundResource(0);
			tv_300.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_400.setBackgroundResource(0);
			tv_400.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_500.setBackgroundResource(0);
			tv_500.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_700.setBackgroundResource(0);
			tv_700.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_800.setBackgroundResource(0);
			tv_800.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_900.setBackgroundResource(0);
			tv_900.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_1000.setBackgroundResource(0);
			tv_1000.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			break;
		case 700:
			tv_700.setBackgroundResource(R.drawable.btn_blue_small_item);
			tv_700.setTextColor(context.getResources().getColor(R.color.white));
			tv_300.setBackgroundResource(0);
			tv_300.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_400.setBackgroundResource(0);
			tv_400.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_500.setBackgroundResource(0);
			tv_500.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_600.setBackgroundResource(0);
			tv_600.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_800.setBackgroundResource(0);
			tv_800.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_900.setBackgroundResource(0);
			tv_900.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_1000.setBackgroundResource(0);
			tv_1000.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			break;
		case 800:
			tv_800.setBackgroundResource(R.drawable.btn_blue_small_item);
			tv_800.setTextColor(context.getResources().getColor(R.color.white));
			tv_300.setBackgroundResource(0);
			tv_300.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_400.setBackgroundResource(0);
			tv_400.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_500.setBackgroundResource(0);
			tv_500.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_600.setBackgroundResource(0);
			tv_600.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_700.setBackgroundResource(0);
			tv_700.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_900.setBackgroundResource(0);
			tv_900.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_1000.setBackgroundResource(0);
			tv_1000.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			break;
		case 900:
			tv_900.setBackgroundResource(R.drawable.btn_blue_small_item);
			tv_900.setTextColor(context.getResources().getColor(R.color.white));
			tv_300.setBackgroundResource(0);
			tv_300.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_400.setBackgroundResource(0);
			tv_400.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_500.setBackgroundResource(0);
			tv_500.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_600.setBackgroundResource(0);
			tv_600.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_700.setBackgroundResource(0);
			tv_700.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_800.setBackgroundResource(0);
			tv_800.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_1000.setBackgroundResource(0);
			tv_1000.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			break;
		case 1000:
			tv_1000.setBackgroundResource(R.drawable.btn_blue_small_item);
			tv_1000.setTextColor(context.getResources().getColor(R.color.white));
			tv_400.setBackgroundResource(0);
			tv_400.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_500.setBackgroundResource(0);
			tv_500.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_600.setBackgroundResource(0);
			tv_600.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_700.setBackgroundResource(0);
			tv_700.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_800.setBackgroundResource(0);
			tv_800.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_900.setBackgroundResource(0);
			tv_900.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_300.setBackgroundResource(0);
			tv_300.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			break;
		default:
			break;
		}
		// Stored for every value, including ones with no matching option, such as the 100 set by
		// viewSetting.
		barrier.setBarrier_radius(radius);
	}
	
	/**
	 * Value "1" selects home: the name field is filled with 家 and made unfocusable so it cannot be
	 * edited. Any other value selects normal, empties the name and makes it editable with focus,
	 * so switching from home to normal discards 家, and switching to home discards any typed name.
	 */
	protected void setArea(String value){
		if(value.equals("1")){
			tv_home.setBackgroundResource(R.drawable.btn_blue_small_item);
			tv_home.setTextColor(context.getResources().getColor(R.color.white));
			tv_normal.setBackgroundResource(0);
			tv_normal.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			
			et_add_name.setText("家");
			et_add_name.setFocusable(false);
			et_add_name.setFocusableInTouchMode(false);
		}else{
			tv_home.setBackgroundResource(0);
			tv_home.setTextColor(context.getResources().getColor(R.color.text_normal_black));
			tv_normal.setBackgroundResource(R.drawable.btn_blue_small_item);
			tv_normal.setTextColor(context.getResources().getColor(R.color.white));
			
			et_add_name.setText("");
			et_add_name.setFocusable(true);
			et_add_name.setFocusableInTouchMode(true);
			et_add_name.requestFocus();
		}
		// The value is stored unchanged, whichever branch ran.
		barrier.setBarrier_area(value);
	}
}
