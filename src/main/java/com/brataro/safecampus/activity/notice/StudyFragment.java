/*
 * Shows a student's exams, filtered by five exam-type toggles and one subject, in pages of ten.
 * Loading runs in two stages: ClassCourseListTask fetches the student's courses and puts an "all
 * subjects" entry with an empty id at the front. Its success then starts ExamListTask for
 * currentCourseId. ExamListTask builds the type filter from the toggles' selected state and pages
 * by the createtime of the last loaded exam. Toggling a type or choosing a subject reloads from
 * the first page. Pull-up load more is turned off when a later page comes back empty and turned
 * back on by the next first-page load.
 */
package com.brataro.safecampus.activity.notice;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.safecampus.R;
import com.brataro.safecampus.adapter.StudyAdapter;
import com.brataro.safecampus.comm.UserService;
import com.brataro.safecampus.model.ClassCourse;
import com.brataro.safecampus.model.Course;
import com.brataro.safecampus.model.Exam;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.ui.LoadingDialog;
import com.brataro.safecampus.ui.SelectSubjectDialog;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshBase;
import com.brataro.safecampus.ui.refresh.library.PullToRefreshListView;
import com.brataro.safecampus.utils.Result;
import com.brataro.safecampus.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/** 
 * 考试列表
 */
public class StudyFragment extends Fragment implements View.OnClickListener {
   	/**
   	 * Position in LocalUserService.getStudentInfo(); it stays 0 until setStudentIndex changes it.
   	 */
   	private int index ;
	private LoadingDialog loadingDialog;
	private Student student;
   	private View view;
	private PullToRefreshListView lv_info;
	private StudyAdapter adapter;
	/**
	 * Exams loaded so far; the createtime of the last element is the cursor for load more.
	 */
	private List<Exam> list;
	/**
	 * The selected state of the five type toggles is the exam filter itself, read by ExamListTask
	 * when building its request.
	 */
	private TextView tv_unit,tv_month,tv_midterm,tv_terminal,tv_other,tv_sel_subject;
	/**
	 * The server course list with a leading "全部科目" entry, used to map a subject name picked in the
	 * dialog back to its course id.
	 */
	private List<ClassCourse> courseList = new ArrayList<>();
	private RelativeLayout rl_sel_subject;
	/**
	 * An empty id means all subjects, and it is passed as the last argument of every exam request.
	 */
	private String currentCourseId= "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_study, container, false);
		}
		// 缓存的view需要判断是否已经被加入parent，
		// 如果有parent需要从parent删除，
		// 要不然会发生这个view已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		student = LocalUserService.getStudentInfo().get(index);
		initView();
		loadingDialog.show();
		// Exams are not fetched here; the course task's success starts the first exam load.
		new ClassCourseListTask().execute();
		return view;
	}

	/**
	 * Switches students and restarts both stages; it needs loadingDialog, which only initView
	 * creates.
	 */
	public void setStudentIndex(int index) {
		this.index = index;
		student = LocalUserService.getStudentInfo().get(index);
		loadingDialog.show();
		new ClassCourseListTask().execute();
	}

	protected void initView() {
		loadingDialog = LoadingDialog.createDialog(getActivity());
		lv_info = (PullToRefreshListView) view.findViewById(R.id.lv_info);
		lv_info.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv_info.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new StudyAdapter(getActivity());
		list = new ArrayList<>();
		lv_info.setAdapter(adapter);
		tv_unit = (TextView) view.findViewById(R.id.tv_unit);
		tv_month = (TextView) view.findViewById(R.id.tv_month);
		tv_midterm = (TextView) view.findViewById(R.id.tv_midterm);
		tv_terminal = (TextView) view.findViewById(R.id.tv_terminal);
		tv_other = (TextView) view.findViewById(R.id.tv_other);
		rl_sel_subject = (RelativeLayout) view.findViewById(R.id.rl_sel_subject);
		tv_sel_subject = (TextView) view.findViewById(R.id.tv_sel_subject);
		tv_unit.setOnClickListener(this);
		tv_month.setOnClickListener(this);
		tv_midterm.setOnClickListener(this);
		tv_terminal.setOnClickListener(this);
		tv_other.setOnClickListener(this);
		rl_sel_subject.setOnClickListener(this);
		
		// Every type starts selected, so the first request asks for all five codes.
		tv_unit.setSelected(true);
		tv_month.setSelected(true);
		tv_midterm.setSelected(true);
		tv_terminal.setSelected(true);
		tv_other.setSelected(true);
		// White text marks a selected toggle, and onClick sets bg_blue2 for an unselected one.
		tv_unit.setTextColor(getResources().getColor(R.color.white));
		tv_month.setTextColor(getResources().getColor(R.color.white));
		tv_midterm.setTextColor(getResources().getColor(R.color.white));
		tv_terminal.setTextColor(getResources().getColor(R.color.white));
		tv_other.setTextColor(getResources().getColor(R.color.white));
		lv_info.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Both modes show the loading dialog; pull-down reloads page one, and pull-up
				// appends with the same subject id.
				if (refreshView.getCurrentMode().equals(
						PullToRefreshBase.Mode.PULL_FROM_START)) {
					// 下拉刷新
					loadingDialog.show();
					new ExamListTask(0).execute(currentCourseId);
				} else {
					// 加载更多
					loadingDialog.show();
					new ExamListTask(1).execute(currentCourseId);
				}
			}
		});
	}
	class ClassCourseListTask extends
			AsyncTask<String, Void, Result<List<ClassCourse>>> {
		@Override
		protected Result<List<ClassCourse>> doInBackground(String... params) {
			return UserService.getClassCourseList(student.getStudentId());
		}
		@Override
		protected void onPostExecute(Result<List<ClassCourse>> result) {
			super.onPostExecute(result);
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (result.isSuccess()) {
				// courseList is replaced by the server list on each load, so the "all subjects"
				// entry is added once per load rather than piling up.
				courseList = result.getReturnObj();
				ClassCourse classCourse = new ClassCourse();
				Course course = new Course();
				course.setCourseId("");
				course.setCourseName("全部科目");
				classCourse.setCourse(course);
				courseList.add(0, classCourse);
				loadingDialog.show();
				// The dialog dismissed above is shown again for the exam load that now follows.
				new ExamListTask(0).execute(currentCourseId);
			} else {
				Toast.makeText(getActivity(), result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	class ExamListTask extends
			AsyncTask<String, Void, Result<List<Exam>>> {
		/**
		 * Type 0 replaces the list; any other value appends after the last loaded exam.
		 */
		int type;
		String msg_type;

		public ExamListTask(int type) {
			this.type = type;
		}

		@Override
		protected Result<List<Exam>> doInBackground(String... params) {
			String date;
			if (type == 0) {
				date = StringUtils.getStringDateLong();
			} else {
				// An empty list has no cursor, so load more falls back to the current time.
				if(!list.isEmpty())
					date = list.get(list.size() - 1).getCreatetime();
				else
					date = StringUtils.getStringDateLong();
			}
			// Each selected toggle adds its code: unit 1, month 2, midterm 3, terminal 4, other 0.
			// For example, unit plus midterm gives "[1,3]" and all five give "[1,2,3,4,0]".
			StringBuilder examtypes_sb = new StringBuilder();
			examtypes_sb.append("[");
			if(tv_unit.isSelected())
				examtypes_sb.append("1,");
			if(tv_month.isSelected())
				examtypes_sb.append("2,");
			if(tv_midterm.isSelected())
				examtypes_sb.append("3,");
			if(tv_terminal.isSelected())
				examtypes_sb.append("4,");
			if(tv_other.isSelected())
				examtypes_sb.append("0,");
			// The trailing comma is dropped only when at least one code was added, so no selection
			// gives "[]".
			if (examtypes_sb.length() > 1)
				examtypes_sb.deleteCharAt(examtypes_sb.length()-1);
			examtypes_sb.append("]");
			// params[0] is the course id given to execute, and "10" is the page size.
			return UserService.getExamList(date, "10", student.getStudentId(),examtypes_sb.toString(),params[0]);
		}

		@Override
		protected void onPostExecute(Result<List<Exam>> result) {
			super.onPostExecute(result);
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (result.isSuccess()) {
				List<Exam> lm = result.getReturnObj();
				if (type == 0)
					list.clear();
				list.addAll(lm);
				adapter.clear();
				adapter.addList(list);
				adapter.notifyDataSetChanged();
				lv_info.onRefreshComplete();
				// An empty later page means there is nothing more to load, so only pull-down stays
				// enabled; any first-page success restores BOTH.
				if(type != 0){
					if(lm.size()<=0){
						lv_info.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					}
				} else {
					lv_info.setMode(PullToRefreshBase.Mode.BOTH);
				}
			} else {
				// On failure the pull indicator is reset and the server message is shown, while
				// list and mode stay as they were.
				lv_info.onRefreshComplete();
				Toast.makeText(getActivity(), result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_unit:
			tv_unit.setSelected(!tv_unit.isSelected());
			if (tv_unit.isSelected())
				tv_unit.setTextColor(getResources().getColor(R.color.white));
			else
				tv_unit.setTextColor(getResources().getColor(R.color.bg_blue2));
			// Reloads only while at least one type is still selected, so deselecting the last one
			// leaves the shown list unchanged; each toggle below repeats this rule.
			if(tv_unit.isSelected() || tv_month.isSelected() || tv_midterm.isSelected() || tv_terminal.isSelected() || tv_other.isSelected()){
				loadingDialog.show();
				new ExamListTask(0).execute(currentCourseId);
			}
			break;
		case R.id.tv_month:
			tv_month.setSelected(!tv_month.isSelected());
			if (tv_month.isSelected())
				tv_month.setTextColor(getResources().getColor(R.color.white));
			else
				tv_month.setTextColor(getResources().getColor(R.color.bg_blue2));
			if(tv_unit.isSelected() || tv_month.isSelected() || tv_midterm.isSelected() || tv_terminal.isSelected() || tv_other.isSelected()){
				loadingDialog.show();
				new ExamListTask(0).execute(currentCourseId);
			}
			break;
		case R.id.tv_midterm:
			tv_midterm.setSelected(!tv_midterm.isSelected());
			if (tv_midterm.isSelected())
				tv_midterm.setTextColor(getResources().getColor(R.color.white));
			else
				tv_midterm.setTextColor(getResources().getColor(R.color.bg_blue2));
			if(tv_unit.isSelected() || tv_month.isSelected() || tv_midterm.isSelected() || tv_terminal.isSelected() || tv_other.isSelected()){
				loadingDialog.show();
				new ExamListTask(0).execute(currentCourseId);
			}
			break;
		case R.id.tv_terminal:
			tv_terminal.setSelected(!tv_terminal.isSelected());
			if (tv_terminal.isSelected())
				tv_terminal.setTextColor(getResources().getColor(R.color.white));
			else
				tv_terminal.setTextColor(getResources().getColor(R.color.bg_blue2));
			if(tv_unit.isSelected() || tv_month.isSelected() || tv_midterm.isSelected() || tv_terminal.isSelected() || tv_other.isSelected()){
				loadingDialog.show();
				new ExamListTask(0).execute(currentCourseId);
			}
			break;
		case R.id.tv_other:
			tv_other.setSelected(!tv_other.isSelected());
			if (tv_other.isSelected())
				tv_other.setTextColor(getResources().getColor(R.color.white));
			else
				tv_other.setTextColor(getResources().getColor(R.color.bg_blue2));
			if(tv_unit.isSelected() || tv_month.isSelected() || tv_midterm.isSelected() || tv_terminal.isSelected() || tv_other.isSelected()){
				loadingDialog.show();
				new ExamListTask(0).execute(currentCourseId);
			}
			break;
		// Opens a bottom dialog listing courseList, with the current label as the preselected
		// subject.
		case R.id.rl_sel_subject:
			SelectSubjectDialog actionDialog = new SelectSubjectDialog(
							getActivity(), R.style.groupdialog,
							new SelectSubjectDialog.PriorityListener() {
								@Override
								public void refreshPriorityUI(String string) {
									// An empty choice changes nothing and starts no request.
									if (!StringUtils.isEmpty(string)) {
										tv_sel_subject.setText(string);
										String id = "";
										// The first course whose name matches wins; if no name
										// matches, id stays "" and the request covers all
										// subjects.
										for (ClassCourse c : courseList) {
											if (c.getCourse().getCourseName().equals(string)) {
												id = c.getCourse().getCourseId();
												break;
											}
										}
										currentCourseId = id;
										loadingDialog.show();
										new ExamListTask(0).execute(currentCourseId);
										return;
									}
								}
							}, tv_sel_subject.getText().toString() == null?"全部科目":tv_sel_subject.getText().toString(),courseList);
			actionDialog.getWindow().setGravity(Gravity.BOTTOM);
			actionDialog.show();
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() { //统计页面
		super.onResume();
		MobclickAgent.onPageStart("StudyFragment");
	}
	
	@Override
	public void onPause() {//统计页面
		super.onPause();
		MobclickAgent.onPageEnd("StudyFragment");
	}
}
