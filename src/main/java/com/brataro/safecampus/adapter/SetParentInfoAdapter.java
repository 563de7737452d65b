/*
 * Binds a student's parents to swipeable rows that show appellation, name and a main-parent
 * marker, and offers edit and delete buttons. Edit opens an appellation dialog; delete asks for
 * confirmation first. Either action runs an AsyncTask against UserService, and on success calls
 * the hosting IndicatorActivity's onActivityResult with REQUESTCODE_PARENTFLUSH so it reloads the
 * list. Swipe menus are coordinated through mTouch, showMenuTag and mapView, which all rows share,
 * so that only one row's menu stays open.
 */
package com.brataro.safecampus.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.globe.ConstData;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.model.User;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.InputParentAppellationDialog;
import com.brataro.safecampus.ui.SwView;
import com.brataro.safecampus.utils.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetParentInfoAdapter  extends BaseAdapter{
	
	/**
	 * The constructor casts its Context to IndicatorActivity, so any other Context throws
	 * ClassCastException. The tasks call onActivityResult on it directly.
	 */
	IndicatorActivity context; 
	List<User> list;
	Student student;

	public SetParentInfoAdapter(Context context,Student student) {
		this.context = (IndicatorActivity)context;
		list = new ArrayList<User>();
		mapView = new HashMap<Integer, SwView>();
		this.student=student;
	}
	
	/**
	 * Neither this, addData nor clear calls notifyDataSetChanged, so the caller must do that after
	 * changing the list.
	 */
	public void addList(List<User> li){
		list.addAll(li);
	}
	
	public void addData(User u){
		list.add(u);
	}
	
	public void clear(){
		list.clear();
	}
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Rows are recycled, so the ViewHolder is built only on first inflation and read back from
		// the tag afterwards.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_parent_me, null);
			viewHolder.tv_parent_appellation=(TextView) convertView.findViewById(R.id.tv_parent_appellation);
			viewHolder.tv_parent_name=(TextView) convertView.findViewById(R.id.tv_parent_name);
			viewHolder.iv_parent_tip = (ImageView)convertView.findViewById(R.id.iv_parent_tip);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final User user = (User)getItem(position);
		viewHolder.tv_parent_appellation.setText(user.getAppellation());
		viewHolder.tv_parent_name.setText(user.getParentName());
		// Both branches set visibility because a recycled row may still show the previous user's
		// marker.
		if(user.isMainParent){
			viewHolder.iv_parent_tip.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_parent_tip.setVisibility(View.INVISIBLE);
		}
		
		// Each bound SwView is stored under its position so showMainLayout can reach every row.
		// Entries are overwritten but never removed.
		SwView mView=(SwView) convertView.findViewById(R.id.layout);
		mView.setTag(position);
		mapView.put(position, mView);
		// Swiping is wired only when the student's parent is the logged-in parent, so other
		// parents cannot open the edit/delete menu.
		if(student.getParent().getParentId().equals(LocalUserService.getParentInfo().getParentId())){
			mView.setScreenListener(new SwView.ScreenListener(){
				@Override
				public boolean startTouch(String tag) {
					// If a menu is open, touching the same row clears mTouch; touching another row
					// closes every menu. The resulting mTouch is returned to SwView.
					if(mTouch){
						if (showMenuTag.equals(tag)){
							mTouch = false;
						}else{
							Integer.parseInt(showMenuTag);
							showMainLayout();
						}
					}
					return mTouch;
				}
				@Override
				public void changeScreen(int type, String tag) {
					// Only type 1 records a row as opened, remembering its tag for the next
					// startTouch comparison.
					if(type==1){
						mTouch=true;
						showMenuTag = tag;
					}
				}
				@Override
				public void canTouch(boolean can) {
					// The argument is ignored, and any call clears mTouch.
					mTouch=false;
				}
			});
	   } 

		
		TextView edit_btn=(TextView) convertView.findViewById(R.id.edit_btn);
		//点击事件
		edit_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog hands back the entered appellation, which is sent with this row's
				// student and parent ids.
				InputParentAppellationDialog actionDialog=new InputParentAppellationDialog(
						context,R.style.showdialog,
						new InputParentAppellationDialog.PriorityListener() {
							@Override
							public void refreshPriorityUI(String appellation) {
								//修改家长称谓
				            	new ModifyStudentParentRefTask().execute(student.getStudentId(),user.getParentId(),appellation);
							}
				});
				//设置位置
				actionDialog.getWindow().setGravity(Gravity.CENTER);
				actionDialog.show();
			}
		});
		TextView delete_btn=(TextView) convertView.findViewById(R.id.delete_btn);
		//点击事件
		delete_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog(student.getStudentId(),user.getParentId());
			}
		});
		// Reset to visible first, because a recycled row may have hidden it. It is hidden only
		// when this row is the main parent and is also the logged-in user.
		delete_btn.setVisibility(View.VISIBLE);
		if(user.isMainParent&&user.getParentId().equals(LocalUserService.getParentInfo().getParentId())){
			delete_btn.setVisibility(View.GONE);
		}
		
		
		
		// The row's User is stored under tag_first so code holding only the view can recover it.
		convertView.setTag(R.id.tag_first, user);
		return convertView;
	}
	
	/**
	 * These are shared by all rows: mTouch says whether a menu is open, and showMenuTag says which
	 * row owns it.
	 */
	private boolean mTouch = false;
	private String showMenuTag;
	private Map<Integer, SwView> mapView;
	
	//收起所有已滑出的菜单
	public void showMainLayout() {
		// showScreen(0) is used as the collapsed state for each stored row.
		for(Integer key : mapView.keySet()){
			mapView.get(key).showScreen(0);
		}
	}
	
	//删除对话框
	private void dialog(final String studentId,final String parentId) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(context);
			 builder.setMessage("是否确定删除");
			 builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
			       @Override
			       public void onClick(DialogInterface dialog, int which) {
			        dialog.dismiss();
			       }
			 });
			 
			 // The "是" choice sits in the negative-button slot and is the only path that starts
			 // the delete; "否" only dismisses.
			 builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
			       @Override
			       public void onClick(DialogInterface dialog, int which) {
			           dialog.dismiss();
			        new DeleteStudentParentRefTask().execute(studentId,parentId);
			       }
			 });
			        
			 builder.create().show();
	}
	
	
	class ViewHolder{
		ImageView iv_parent_tip;
		TextView tv_parent_appellation;
		TextView tv_parent_name;
		
	}
	//删除家长
	class DeleteStudentParentRefTask extends AsyncTask<String, Void, Result<Void>>{
		@Override
		protected Result<Void> doInBackground(String... params) {
			// params are studentId then parentId, matching the execute call in dialog.
			return UserService.deleteStudentParentRef(params[0],params[1]);
		}
		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if(result.isSuccess()){
				Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
				context.onActivityResult(ConstData.REQUESTCODE_PARENTFLUSH, 0, null);
			}else{
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
			}	
		}
	}
	
	//修改家长
	class ModifyStudentParentRefTask extends AsyncTask<String, Void, Result<Void>>{
		@Override
		protected Result<Void> doInBackground(String... params) {
			// params are studentId, parentId, then the new appellation.
			return UserService.modifyStudentParentRef(params[0],params[1],params[2]);
		}
		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if(result.isSuccess()){
				Toast.makeText(context, "修改成功！", Toast.LENGTH_SHORT).show();
				context.onActivityResult(ConstData.REQUESTCODE_PARENTFLUSH, 0, null);
			}else{
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
			}	
		}
	}

	
	
}
