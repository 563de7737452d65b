/*
 * Builds a list whose first row shows one parent's profile and whose other rows each show a
 * student with a nested list of that student's parents. Student rows come from the internal list
 * shifted by one, and the header reads the User passed to setParent. Tapping a student's add icon
 * starts a chain: a phone-number dialog runs GetParentTask, whose result opens a second dialog,
 * whose confirmation runs AddParentRefTask. The two tasks share currentStudent and currentParent,
 * which are filled in that order before the second task reads them.
 */
package com.brataro.safecampus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;
import com.brataro.safecampus.activity.set.PersonalDataActivity;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.globe.ConstData;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.model.User;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.tool.SystemOrder;
import com.brataro.safecampus.ui.AddParentDialog;
import com.brataro.safecampus.ui.InputParentDialog;
import com.brataro.safecampus.utils.ImageManager;
import com.brataro.safecampus.utils.Result;

import java.util.ArrayList;
import java.util.List;

public class ParentAdapter extends BaseAdapter {
	private List<Student> list;
	/**
	 * Cast in the constructor, so any other Context type fails there; it inflates rows, starts
	 * activities and receives the refresh call.
	 */
	private IndicatorActivity context;
	private User user;
	private View.OnClickListener click;
	/**
	 * Filled by GetParentTask after a successful lookup and read by AddParentRefTask.
	 */
	private User currentParent;
	/**
	 * Filled when the phone dialog confirms, just before GetParentTask runs; read later by
	 * AddParentRefTask.
	 */
	private Student currentStudent;
	public ParentAdapter(Context context,View.OnClickListener click) {
		this.context = (IndicatorActivity) context;
		this.click=click;
		list = new ArrayList<Student>();
	}
	public void setParent(User user) {
		this.user = user;
	}
	public void addList(List<Student> list) {
		this.list.addAll(list);
	}
	public void addData(Student student) {
		this.list.add(student);
	}
	public void clear() {
	    this.list.clear();
	}
	// The first row shows the parent, the following rows show the students.
	@Override
	public int getCount() {
		// An empty student list still yields one row, the parent header.
		return list.size() + 1;
	}
	@Override
	public Object getItem(int position) {
		// Valid only from position 1 upward: position 1 maps to list index 0, and position 0 is
		// the header, which has no student.
		return list.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder and a newly inflated row are made on every call; convertView is not reused
		// and the holder is never kept as a tag.
		ViewHolder viewHolder = new ViewHolder();
		if (position == 0) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_parent, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			// With no parent set, the header keeps the layout's default text and image.
			if (user != null) {
				viewHolder.tv_name.setText(user.getParentName());
				// The image URL carries the stored token and the parent id; default_head is the
				// placeholder.
				String imgUrl = HttpUrl.HOST + "/adtservice/p/parentHead?"+"token="+LocalUserService.getToken()+"&"+"parentId="+user.getParentId();
				ImageManager.getInstance().get(imgUrl, viewHolder.iv_head,R.drawable.default_head);
				if (!StringUtils.isEmpty(user.getParentAddress())) {
					viewHolder.tv_add.setText(user.getParentAddress());
				}
			}
			// The header carries a null tag_first and student rows carry their Student, so code
			// reading that tag can tell the two apart.
			convertView.setTag(R.id.tag_first, null);
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_student_info, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
			viewHolder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			viewHolder.lv_info = (ListView) convertView.findViewById(R.id.lv_list);
			viewHolder.lv_info.setSelector(new ColorDrawable(Color.TRANSPARENT));
			final Student student = (Student) getItem(position);
			viewHolder.tv_name.setText(student.getStudentName());
			String imgUrl = HttpUrl.HOST + "/adtservice/p/studentHead?"+"token="+LocalUserService.getToken()+"&"+"studentId="+student.getStudentId();
			ImageManager.getInstance().get(imgUrl, viewHolder.iv_head,R.drawable.default_head);
			// School and class names are joined with no separator.
			viewHolder.tv_school.setText(student.getO_school().schoolName
					+ student.getO_class().className);
			SetParentInfoAdapter adapter = new SetParentInfoAdapter(context,student);
			// This local list hides the field of the same name; it holds the main parent first,
			// then any linked parents.
			List<User> list = new ArrayList<User>();
			User mainParent = student.getParent();
			// Flags the object returned by getParent as the main parent before it is listed.
			mainParent.isMainParent = true;
			list.add(mainParent);
			if (student.getParentListRef() != null) {
				list.addAll(student.getParentListRef());
			}
			adapter.addList(list);
			// Height is 30 dp per entry, e.g. a main parent plus two linked parents gives 3 × 30
			// dp in pixels, at full screen width.
			viewHolder.lv_info.setLayoutParams(new LinearLayout.LayoutParams(StaticData.SCREEN_WIDTH, SystemOrder.dip2px(30.0F) * list.size()));
			viewHolder.lv_info.setAdapter(adapter);
			// The tapped entry is stored as the nested ListView's tag before the shared click
			// listener is called, so that listener receives the ListView and reads the entry from
			// its tag.
			viewHolder.lv_info.setOnItemClickListener((listView, row, index, id) -> { listView.setTag(listView.getItemAtPosition(index)); click.onClick(listView); });
			// Only the main parent may add further parents.
			if (student.getParent().getParentId()
					.equals(LocalUserService.getParentInfo().getParentId())) {
				viewHolder.iv_add.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_add.setVisibility(View.GONE);
			}
			viewHolder.iv_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					InputParentDialog actionDialog = new InputParentDialog(
							context, R.style.showdialog, new InputParentDialog.PriorityListener() {
								@Override
								public void refreshPriorityUI(String phone) {
									// Set here so that AddParentRefTask, reached later through
									// GetParentTask, links the parent to this row's student.
									currentStudent = student;
									new GetParentTask().execute(phone);
									
								}
							});
					actionDialog.getWindow().setGravity(Gravity.CENTER);
					actionDialog.show();
				}
			});
			viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The activity starts 50 ms after the tap, posted through a Handler on the
					// current thread.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(context,
									PersonalDataActivity.class);
							// The whole Student goes along as an extra under the key student.
							intent.putExtra("student", student);
							context.startActivity(intent);
							context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}, 50);
				}
			});
			convertView.setTag(R.id.tag_first, student);
		}
		return convertView;
	}
	class GetParentTask extends AsyncTask<String, Void, Result<User>>
	{

	    @Override
	    protected Result<User> doInBackground(String... params) {
	        // Looks up a parent by the phone number entered in the input dialog, off the main
	        // thread.
	        return UserService.getParent(params[0]);
	    }

	    @Override
	    protected void onPostExecute(Result<User> result) {
	        super.onPostExecute(result);
	        // A failed lookup only shows the server message; no second dialog opens and the chain
	        // stops.
	        if (result.isSuccess()) {
				final User user = result.getReturnObj();
				AddParentDialog actionDialog = new AddParentDialog(context, R.style.showdialog, new AddParentDialog.PriorityListener() {

					@Override
					public void refreshPriorityUI(String appellation) {
						new AddParentRefTask().execute(appellation);
					}
				}, user);
				actionDialog.getWindow().setGravity(Gravity.CENTER);
				actionDialog.show();
				// Assigned after show(), but the confirm callback only comes from a later user
				// action, so the field is set before AddParentRefTask reads it.
				currentParent = user;
	        } else {
	        	Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
	        }
	    }
	}
	class AddParentRefTask extends AsyncTask<String, Void, Result<Void>>
	{

	    @Override
	    protected Result<Void> doInBackground(String... params) {
	        // params[0] is the appellation chosen in AddParentDialog; both shared fields must
	        // already be filled by the earlier steps.
	        return UserService.addParentRef(currentStudent.getStudentId(), currentParent.getParentId(), params[0]);
	    }

	    @Override
	    protected void onPostExecute(Result<Void> result) {
	        super.onPostExecute(result);
	        if (result.isSuccess()) {
	        	Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
	        	// Calls the activity's onActivityResult directly with REQUESTCODE_PARENTFLUSH,
	        	// result code 0 and no data.
	        	context.onActivityResult(ConstData.REQUESTCODE_PARENTFLUSH, 0, null);
	        } else {
	        	Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
	        }
	    }
	}
	/**
	 * Filled per row type: tv_add only for the header, and tv_school, iv_add and lv_info only for
	 * student rows.
	 */
	class ViewHolder {
		TextView tv_name;
		ImageView iv_head;
		TextView tv_add;
		TextView tv_school;
		ImageView iv_add;
		ListView lv_info;
	}

}
