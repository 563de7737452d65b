/*
 * Shows one student's homework for a selected day under a week-by-week calendar ViewPager, and
 * lets the user change a homework item's state. Tapping a day in a calendar page stores the day in
 * CalendarAdapter's static fields and in the date field, and HomeworkListTask fetches, sorts and
 * groups that day's list. Turning to a week checks the HomeworkManager cache, keyed by student id
 * and day, and if any day is missing it queues the seven days in datelist for a chain of
 * HomeworkListAllTask runs, each fetching one day. A state change reloads the selected day and
 * refetches the current week through the same queue, so a non-empty datelist means a chain is
 * running.
 */
package com.brataro.safecampus.activity.notice;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.CalendarAdapter;
import com.brataro.safecampus.adapter.FragmentAdapter;
import com.brataro.safecampus.adapter.HomeworkAdapter;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.model.Homework;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshBase.Mode;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshListView;
import com.brataro.safecampus.utils.CalendarUtils;
import com.brataro.safecampus.utils.HomeworkManager;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HomeJobFragment extends Fragment{
	/**
	 * The view is inflated once and reused across onCreateView calls.
	 */
	private View view;
	/**
	 * This index picks the student from LocalUserService and stays 0 until setStudentIndex is
	 * called.
	 */
	private int index;
	private Student student;
	private ViewPager viewPager;
	
	private FragmentManager mFragmentManager;
	private FragmentAdapter fragmentAdapter;
	
	private LoadingDialog loadingDialog;
	
	private PullToRefreshListView lv_info;
	private HomeworkAdapter adapter;
	
	private List<Homework> homeworklist;
	
	/**
	 * Holds the selected day, and HomeworkStateTask reloads this day after a state change.
	 */
	private String date;
	
	/**
	 * Used as a queue of days still to fetch, and any code that adds to it must start a chain only
	 * when it was empty.
	 */
	private List<Date> datelist = new ArrayList<Date>();
	private View.OnClickListener listener;
	private View.OnClickListener clickListener;
	
	/**
	 * The last position passed to onPageSelected, which HomeworkStateTask uses to rebuild the
	 * current week.
	 */
	private int currentPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home_job, container, false);
		}
		// A reused view may still be attached to an earlier container, and a view with a parent
		// cannot be returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		
		student = LocalUserService.getStudentInfo().get(index);
		
		initView();
		loadData();
		
		date = StringUtils.getStringDateShort();
		new HomeworkListTask().execute(date);
		return view;
	}
	
	protected void initView() {
		loadingDialog = LoadingDialog.createDialog(getActivity());
		
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new OnPageChangeListenerImpl());
		
		lv_info = (PullToRefreshListView) view.findViewById(R.id.lv_info);
		lv_info.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Pulling is disabled, and the list changes only through the calendar and the state task.
		lv_info.setMode(Mode.DISABLED);
		
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Homework item = (Homework) view.getTag();
				// The clicked view's tag must hold a Homework, and its id is sent to change that
				// item's state.
				new HomeworkStateTask().execute(item.getHomeworkId());
			}
		};
		
		adapter = new HomeworkAdapter(getActivity(), listener);
		homeworklist = new ArrayList<Homework>();
		lv_info.setAdapter(adapter);
	}
	
	/**
	 * This must be called only after onCreateView has set view, because initView looks up its
	 * child views through it.
	 */
	public void setStudentIndex(int index){
		this.index = index;
		student = LocalUserService.getStudentInfo().get(index);
		
		initView();
		loadData();
		
		loadingDialog.show();
		date = StringUtils.getStringDateShort();
		new HomeworkListTask().execute(date);
	}
	
	private void loadData(){
		clickListener = new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// The tag must be a year-month-day string split by "-", and a tag without three
				// numeric parts throws here.
				String[] arr = ((String)v.getTag()).split("-");
				CalendarAdapter.currentyear = Integer.parseInt(arr[0]);
	            CalendarAdapter.currentmonth = Integer.parseInt(arr[1]);
	            CalendarAdapter.currentday = Integer.parseInt(arr[2]);
				// The calendar pages are redrawn so the newly selected day is shown before the
				// list is fetched.
				fragmentAdapter.notifyDataSetChanged();
				String datestr = CalendarAdapter.currentyear + "-"
						+ StringUtils.formatInt(CalendarAdapter.currentmonth) + "-"
						+ StringUtils.formatInt(CalendarAdapter.currentday);
				date = datestr;
				new HomeworkListTask().execute(datestr);
			}
		};
		
		mFragmentManager = getChildFragmentManager();
		fragmentAdapter = new FragmentAdapter(mFragmentManager, clickListener);
		viewPager.setAdapter(fragmentAdapter);
		viewPager.setCurrentItem(500);
	}
	
	/**
	 * The passed calendar is moved and left one day past the week it returns. With DAY_OF_WEEK 1
	 * as the first day, a day-4 date is moved back 3 days and the seven days from there are
	 * returned.
	 */
	private List<Date> getDates(Calendar calStartDate) {
		int day_of_week = calStartDate.get(Calendar.DAY_OF_WEEK);
		calStartDate.add(Calendar.DATE, 1 - day_of_week);
		List<Date> dates = new ArrayList<Date>();
		for (int i = 0; i < 7; i++) {
			dates.add(calStartDate.getTime());
			calStartDate.add(Calendar.DATE, 1);
		}
		return dates;
	}
	
	protected String getMonthStr(int value) {
		String[] month_array = getActivity().getResources().getStringArray(R.array.array_month);
		// The value runs from 1 to 12, and value 1 reads index 0 of array_month.
		return month_array[value - 1];
	}
	
	class OnPageChangeListenerImpl implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			Calendar calendar = CalendarUtils.getSelectWeekCalendar(position);
			
			// The cache key is the student id followed directly by year-month-day with no
			// separator between them.
			boolean isclear = true;
			// A non-empty queue means a chain is already running, so a week with any day missing
			// from the cache is appended for that chain to fetch, and no new task is started.
			if(datelist.size()>0){
				List<Date> currentlist = getDates(calendar);
				for(int i=0;i<currentlist.size();i++){
					Date date = currentlist.get(i);
					String datestr = student.getStudentId()+(date.getYear() + 1900) + "-"
							+ StringUtils.formatInt(date.getMonth() + 1) + "-"
							+ StringUtils.formatInt(date.getDate());
					if(!HomeworkManager.createHomeworkManager().isHasDate(datestr)){
						isclear = false;
						break;
					}
				}
				if(!isclear){
					datelist.addAll(currentlist);
				}
				return;
			}
			
			datelist = getDates(calendar);
			
			boolean isClear = true;
			for(int i=0;i<datelist.size();i++){
				Date date = datelist.get(i);
				String datestr = student.getStudentId()+(date.getYear() + 1900) + "-"
						+ StringUtils.formatInt(date.getMonth() + 1) + "-"
						+ StringUtils.formatInt(date.getDate());
				if(!HomeworkManager.createHomeworkManager().isHasDate(datestr)){
					isClear = false;
					new HomeworkListAllTask().execute();
					break;
				}
			}
			
			// When the whole week is cached the queue is emptied again so it reads as idle.
			if(isClear){
				datelist.clear();
			}
		}
	}
	
	/**
	 * Treats datelist as a queue, taking one day per run. Each run caches its day, removes it and
	 * starts the next run until the queue is empty. A failed fetch ends the chain and empties the
	 * queue, so the next page change starts a new one.
	 */
	class HomeworkListAllTask extends AsyncTask<String, Void, Result<List<Homework>>> {
		@Override
		protected Result<List<Homework>> doInBackground(String... arg0) {
			String dateStr = "";
			if (datelist.size() > 0) {
				Date date = datelist.get(0);
				dateStr = (date.getYear() + 1900) + "-"
						+ StringUtils.formatInt(date.getMonth() + 1) + "-"
						+ StringUtils.formatInt(date.getDate());
			}

			return UserService.getHomeworkList(student.getStudentId(),dateStr);
		}
		
		@Override
		protected void onPostExecute(Result<List<Homework>> result) {
			super.onPostExecute(result);
			
			if (result.isSuccess()) {
				// This also replaces the field used by the day list, though the list adapter is
				// not refreshed here.
				homeworklist = result.getReturnObj();
				if (datelist.size() > 0) {
					Date date = datelist.get(0);
					String kdateStr = student.getStudentId()+(date.getYear() + 1900) + "-"
							+ StringUtils.formatInt(date.getMonth() + 1) + "-"
							+ StringUtils.formatInt(date.getDate());

					if (homeworklist.size() > 0) {
						HomeworkManager.createHomeworkManager().addHomework(kdateStr, result.getReturnObj());
					} else {
						// A day with no homework is stored under its key as null rather than as
						// its empty list.
						HomeworkManager.createHomeworkManager().addHomework(kdateStr, null);
					}
				}
				
				if (datelist.size() > 0) {
					datelist.remove(0);
				}
				if (datelist.size() > 0) {
					new HomeworkListAllTask().execute();
				} else {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// The calendar pages are redrawn only once the whole queue has drained, so
					// they pick up every cached day at once.
					fragmentAdapter.notifyDataSetChanged();
				}
			} else {
				datelist.clear();
			}
		}
	}
	class HomeworkListTask extends AsyncTask<String, Void, Result<List<Homework>>> {
		@Override
		protected Result<List<Homework>> doInBackground(String... params) {
			return UserService.getHomeworkList(student.getStudentId(),params[0]);
		}

		@Override
		protected void onPostExecute(Result<List<Homework>> result) {
			super.onPostExecute(result);
			if(loadingDialog !=null){
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				homeworklist = result.getReturnObj();
				//排序
				ComparatorHomework comparator = new ComparatorHomework();
				Collections.sort(homeworklist,comparator);
				
				//判断是否要显示标题
				String title = "无";
				// Only the first item of each run of equal course names gets isShowTitle, so
				// courses A, A, B mark the first and third items. Items are not reset to false
				// here.
				for(Homework item:homeworklist){
					if(!item.getCourse().getCourseName().equals(title)){
						item.isShowTitle = true;
						title = item.getCourse().getCourseName();
					}
				}

				adapter.clear();
				adapter.addList(homeworklist);
				adapter.notifyDataSetChanged();

				lv_info.onRefreshComplete();
			} else {
				Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	class HomeworkStateTask extends AsyncTask<String, Void, Result<Void>> {
		@Override
		protected Result<Void> doInBackground(String... params) {
			return UserService.setHomeworkState(student.getStudentId(),params[0]);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if(loadingDialog !=null){
				loadingDialog.dismiss();
			}
			if (result.isSuccess()) {
				// After a state change, reloads the selected day and refetches the whole current
				// week into the cache, queued behind a running chain rather than starting a second.
				new HomeworkListTask().execute(date);
				
				// The week comes from the last page position stored by onPageSelected.
				Calendar calendar = CalendarUtils.getSelectWeekCalendar(currentPosition);
				String weekStr = calendar.get(Calendar.YEAR)
						+ "  "
						+ getMonthStr(calendar.get(Calendar.MONTH) + 1);
				boolean running = datelist.size() > 0;
				datelist.addAll(getDates(calendar));
				if (!running) {
					new HomeworkListAllTask().execute();
				}
			} else {
				Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/** 按课程编号比较大小 */
	@SuppressWarnings("rawtypes")
	public class ComparatorHomework implements Comparator {
		public int compare(Object lhs, Object rhs) {
			Homework homework0 = (Homework) lhs;
			Homework homework1 = (Homework) rhs;

			// Course ids are parsed as integers, so a non-numeric id throws NumberFormatException
			// during the sort.
			int val1 = Integer.parseInt(homework0.getCourse().getCourseId());
			int val2 = Integer.parseInt(homework1.getCourse().getCourseId());
			if (val1 < val2) {
				return -1;
			} else if (val1 == val2) {
				// Equal ids compare as 0, and because Collections.sort is stable, items of the
				// same course keep the order in which the server returned them.
				return 0;
			} else {
				return 1;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomeJobFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HomeJobFragment");
	}
}
