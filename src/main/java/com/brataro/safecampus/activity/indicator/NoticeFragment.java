/*
 * Hosts a five-tab notice screen whose pages are child fragments in a swipeable pager, with a
 * clickable header label for each tab and an avatar button for switching between students. Tapping
 * a header label and swiping both go through changeTitleState, which highlights one label, records
 * it in pageIndex and moves the pager, so headers and pages stay in step. Picking a student in the
 * dialog reloads the avatar and pushes the new student index to every child fragment and to
 * StaticData.notice_student_index. The view is built in onCreateView, which must run initView
 * before setData and changeTitleState because both use views that initView looks up.
 */
package com.brataro.safecampus.activity.indicator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brataro.safecampus.globe.ConstData;
import com.brataro.safecampus.globe.HttpUrl;
import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.notice.HomeJobFragment;
import com.brataro.safecampus.activity.notice.ManagerFragment;
import com.brataro.safecampus.activity.notice.StudentLeaveFragment;
import com.brataro.safecampus.activity.notice.StudyFragment;
import com.brataro.safecampus.activity.notice.TeacherCommFragment;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.tool.SystemOrder;
import com.brataro.safecampus.ui.MyViewPager;
import com.brataro.safecampus.ui.SelectStudentDialog;
import com.brataro.safecampus.utils.ImageManager;
import com.umeng.analytics.MobclickAgent;

/**
 * The ValidFragment lint check is suppressed because the only constructor takes the starting tab
 * index instead of being a no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class NoticeFragment extends Fragment implements View.OnClickListener{

	/**
	 * Header labels for tabs 0 to 4, in the order teacher, job, leave, manager, study, which
	 * matches both the adapter positions and changeTitleState.
	 */
	private TextView tv_teacher, tv_job, tv_study, tv_leave, tv_manager;

	private View view;
	private MyViewPager pager;
	private FragmentPagerAdapter adapter;

	private String[] arrtitle;
	// 学生切换
	private ImageView iv_select_student;

	/**
	 * Each child fragment is created once per NoticeFragment; the adapter returns these same
	 * objects and the student dialog calls setStudentIndex on them, so they must not be replaced.
	 */
	private TeacherCommFragment teacher = new TeacherCommFragment();
	private HomeJobFragment homejob = new HomeJobFragment();
	private StudentLeaveFragment leave = new StudentLeaveFragment();
	private ManagerFragment manager = new ManagerFragment();
	private StudyFragment study = new StudyFragment();
	private Student student;

	/**
	 * Tab to show when the view is created, applied by changeTitleState at the end of
	 * onCreateView.
	 */
	private int index;
	public NoticeFragment(int index){
		this.index = index;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_notice, container, false);
		}
		// Every new view starts on the first stored student, so the shared index is reset to match
		// the student loaded on the next line.
		StaticData.notice_student_index = 0;
		// get(0) needs at least one stored student.
		student = LocalUserService.getStudentInfo().get(0);
		initView();
		setData();
		changeTitleState(index);
		return view;
	}

	protected void initView() {
		tv_teacher = (TextView) view.findViewById(R.id.tv_teacher);
		tv_teacher.setOnClickListener(this);
		tv_job = (TextView) view.findViewById(R.id.tv_job);
		tv_job.setOnClickListener(this);
		tv_leave = (TextView) view.findViewById(R.id.tv_leave);
		tv_leave.setOnClickListener(this);
		tv_manager = (TextView) view.findViewById(R.id.tv_manager);
		tv_manager.setOnClickListener(this);
		tv_study = (TextView) view.findViewById(R.id.tv_study);
		tv_study.setOnClickListener(this);
		
		arrtitle = getResources().getStringArray(R.array.array_notice_title);
		adapter = new TabPageIndicatorAdapter(
				this.getChildFragmentManager());
		pager = (MyViewPager) view.findViewById(R.id.pager);

		// A limit of 5 lets the pager keep all five pages alive instead of rebuilding them as the
		// user moves between tabs.
		pager.setOffscreenPageLimit(5);
		pager.setAdapter(adapter);
		
		// A swipe selects a page without any header click, so the header highlight is updated here
		// to follow it.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeTitleState(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		//学生切换弹框点击事件
		iv_select_student = (ImageView) view.findViewById(R.id.iv_select_student);
		iv_select_student.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				SelectStudentDialog dialog = new SelectStudentDialog(
						getActivity(), new SelectStudentDialog.OnSelectStudentListener() {
							// Called with the position of the student chosen in the dialog; it
							// replaces the current student, reloads the avatar through setData,
							// then hands the same index to all five child fragments and to
							// StaticData.
							@Override
							public void refreshPriorityUI(int index) {
								// 刷新学生头像
								student = LocalUserService.getStudentInfo().get(
										index);
								setData();
								//刷新内容
								teacher.setStudentIndex(index);
								homejob.setStudentIndex(index);
								leave.setStudentIndex(index);
								manager.setStudentIndex(index);
								study.setStudentIndex(index);
								StaticData.notice_student_index = index;
							}
						});

				// With gravity TOP|LEFT, params.x and params.y act as offsets from the window's
				// top-left, so the dialog can be placed relative to the avatar's on-screen
				// position.
				WindowManager.LayoutParams params = dialog.getWindow()
						.getAttributes();
				dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

				int[] location = new int[2];
				v.getLocationInWindow(location);
				int x = location[0];
				int y = location[1];
				// Example: if the avatar's top-left sits at (40, 120) in the window, the dialog
				// goes to 40 plus the converted -5 offset and 120 plus the converted 10 offset,
				// just left of and below that corner.
				params.x = x + SystemOrder.dip2px(-5f);
				params.y = y + SystemOrder.dip2px(10f);
				dialog.getWindow().setAttributes(params);
				dialog.show();
			}
		});
		// The switch button is shown only when more than one student is stored; with one student
		// there is nothing to switch to.
		if (LocalUserService.getStudentInfo().size() > 1) {
			iv_select_student.setVisibility(View.VISIBLE);
		} else {
			iv_select_student.setVisibility(View.GONE);
		}
	}

	protected void setData() {
		// The avatar URL is built from the host, the stored token and the current student's id;
		// ImageManager shows default_head until the image arrives.
		String imgUrl = HttpUrl.HOST + "/adtservice/p/studentHead?token="+LocalUserService.getToken()+"&studentId="+student.getStudentId();
		ImageManager.getInstance().get(imgUrl, iv_select_student,
				R.drawable.default_head);

	}

	/**
	 * Maps pager positions to the five child fragment fields and takes its page count and titles
	 * from the notice title string array.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 4 return the same fragments the header labels refer to; any other
			// position returns null.
			switch (position) {
			case 0:
				return teacher;
			case 1:
				return homejob;
			case 2:
				return leave;
			case 3:
				return manager;
			case 4:
				return study;
			}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the lookup inside the title array for any non-negative position.
			return arrtitle[position % arrtitle.length];
		}

		@Override
		public int getCount() {
			// The page count is the title array length, so the array's size decides how many tabs
			// the pager offers.
			return arrtitle.length;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_teacher:
			// Clicking the label of the tab already shown does nothing; pageIndex holds the last
			// tab applied by changeTitleState.
			if (pageIndex != 0) {
				changeTitleState(0);
			}
			break;
		case R.id.tv_job:
			if (pageIndex != 1) {
				changeTitleState(1);
			}
			break;
		case R.id.tv_leave:
			if (pageIndex != 2) {
				changeTitleState(2);
			}
			break;
		case R.id.tv_manager:
			if (pageIndex != 3) {
				changeTitleState(3);
			}
			break;
		case R.id.tv_study:
			if (pageIndex != 4) {
				changeTitleState(4);
			}
			break;
		}
	}

	/**
	 * Last tab passed to changeTitleState; it starts at 0 and is read by onClick to ignore repeat
	 * taps.
	 */
	private int pageIndex;
	/**
	 * Highlights the label at index with the title_line background and blue text, resets the other
	 * four to no background and normal black, then stores index and moves the pager there with
	 * animation.
	 */
	protected void changeTitleState(int index) {
		if (index == 0) {
			tv_teacher.setBackgroundResource(R.drawable.title_line);
			tv_teacher.setTextColor(getResources()
					.getColor(R.color.text_blue));
		} else {
			// Resource id 0 clears any background previously set on the label.
			tv_teacher.setBackgroundResource(0);
			tv_teacher.setTextColor(getResources().getColor(
					R.color.text_normal_black));
		}
		if (index == 1) {
			tv_job.setBackgroundResource(R.drawable.title_line);
			tv_job.setTextColor(getResources().getColor(R.color.text_blue));
		} else {
			tv_job.setBackgroundResource(0);
			tv_job.setTextColor(getResources().getColor(
					R.color.text_normal_black));
		}
		if (index == 2) {
			tv_leave.setBackgroundResource(R.drawable.title_line);
			tv_leave.setTextColor(getResources().getColor(R.color.text_blue));
		} else {
			tv_leave.setBackgroundResource(0);
			tv_leave.setTextColor(getResources().getColor(
					R.color.text_normal_black));
		}
		if (index == 3) {
			tv_manager.setBackgroundResource(R.drawable.title_line);
			tv_manager.setTextColor(getResources().getColor(R.color.text_blue));
		} else {
			tv_manager.setBackgroundResource(0);
			tv_manager.setTextColor(getResources().getColor(
					R.color.text_normal_black));
		}
		if (index == 4) {
			tv_study.setBackgroundResource(R.drawable.title_line);
			tv_study.setTextColor(getResources()
					.getColor(R.color.text_blue));
		} else {
			tv_study.setBackgroundResource(0);
			tv_study.setTextColor(getResources().getColor(
					R.color.text_normal_black));
		}
		pageIndex = index;
		// When the call comes from onPageSelected, the pager is already on this page; for header
		// clicks this performs the animated scroll.
		pager.setCurrentItem(index, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed on by request code to the child fragment that handles them:
		// REQUESTCODE_APPLY to the leave page, REQUESTCODE_MANAGER to the manager page, others are
		// dropped.
		switch (requestCode) {
		case ConstData.REQUESTCODE_APPLY:
			leave.onActivityResult(requestCode, resultCode, data);
			break;
		case ConstData.REQUESTCODE_MANAGER:
			manager.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing starts here and is closed by the matching onPageEnd call in
		// onPause.
		MobclickAgent.onPageStart("NoticeFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NoticeFragment");
	}
	
}
