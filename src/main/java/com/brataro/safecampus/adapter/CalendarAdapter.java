/*
 * Renders one week of dates as seven calendar cells and marks each one as the selected day, today,
 * or neither. The constructor rolls the given Calendar back to that week's Sunday and snapshots
 * seven consecutive days. For every cell, getView compares the date with the static selected date
 * and with today. It then builds a per-student key to look up homework in HomeworkManager, showing
 * a marker whose drawable depends on whether every homework item for that day is completed.
 */
package com.brataro.safecampus.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.Homework;
import com.brataro.safecampus.model.Student;
import com.brataro.safecampus.tool.LocalUserService;
import com.brataro.safecampus.utils.HomeworkManager;
import com.brataro.safecampus.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
    /**
     * The selected date is static, so every CalendarAdapter instance shares it; the month is
     * 1-based because getView compares it against Calendar.MONTH + 1.
     */
    public static int currentyear;
    public static int currentmonth;
    public static int currentday;
    /**
     * Today's date is captured once at construction and not refreshed, with the month stored
     * 1-based.
     */
    private int todayyear;
    private int todaymonth;
    private int todayday;
    private Resources resources;
    private List<Date> dates;
    private Context mContext;

    /**
     * This default instance is replaced by the constructor argument, which getDates then moves
     * forward.
     */
    private Calendar calStartDate = Calendar.getInstance();

    private View.OnClickListener click;


    public CalendarAdapter(Context context, Calendar cal,View.OnClickListener click) {
        this.mContext = context;
        this.calStartDate = cal;
        resources = context.getResources();
        // getDates advances the same Calendar object the caller passed in, so afterwards that
        // Calendar sits seven days past the week's Sunday.
        dates = getDates();
        this.click=click;
        Calendar c = Calendar.getInstance();
        todayyear = c.get(Calendar.YEAR);
        todaymonth = c.get(Calendar.MONTH) + 1;
        todayday = c.get(Calendar.DATE);

    }

    private List<Date> getDates() {
        //取得起始日期的dayOfWeek数，回退到所在周的第一天
        //日：1  一：2 二：3 三：4 四：5 五：6 六：7

        int dayOfWeek = calStartDate.get(Calendar.DAY_OF_WEEK);

        // Example: a Wednesday has DAY_OF_WEEK 4, so this adds -3 days and lands on the Sunday of
        // that week.
        calStartDate.add(Calendar.DAY_OF_MONTH, - dayOfWeek + 1);

        List<Date> dates = new ArrayList<Date>();
        for(int i=0; i<7; i++){
            // Calendar.getTime returns a new Date each call, so each entry keeps its own day even
            // though the Calendar keeps moving.
            dates.add(calStartDate.getTime());
            calStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }

        return dates;
    }

    @Override
    public int getCount() {
        // This is always 7, because getDates builds exactly one week.
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_calendar, null);
        viewHolder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
        viewHolder.iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
        viewHolder.iv_red = (ImageView) convertView.findViewById(R.id.iv_red);
        convertView.setTag(viewHolder);

        Date mDate = (Date) getItem(position);

        Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);


        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);


        // The selected day wins over today: it gets white text and the background image, and its
        // homework marker is hidden.
        if (currentyear == year && currentmonth == month && currentday == day) {
            viewHolder.tv_data.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.iv_bg.setVisibility(View.VISIBLE);
            viewHolder.iv_red.setVisibility(View.GONE);

        } else {
            //当前日期的颜色，为了特级
            if (year == todayyear && month == todaymonth && day == todayday) {

                viewHolder.tv_data.setTextColor(mContext.getResources().getColor(R.color.red));

            } else {
                viewHolder.tv_data.setTextColor(mContext.getResources().getColor(R.color.black));
            }
            viewHolder.iv_bg.setVisibility(View.INVISIBLE);
        }

        viewHolder.tv_data.setText(String.valueOf(day));
        // The tag carries an unpadded year-month-day string, for example month 3 and day 5 give
        // "-3-5", so the shared click listener can tell which date was tapped.
        viewHolder.tv_data.setTag(new StringBuilder(String.valueOf(year)).append("-").append(month).append("-").append(day).toString());

        // StaticData.notice_student_index must be a valid index into the stored student list, or
        // this get throws.
        Student student = LocalUserService.getStudentInfo().get(StaticData.notice_student_index);

        // The key joins the student id directly to the year with no separator, and it pads month
        // and day with StringUtils.formatInt, unlike the tag above.
        String  dateKey = new StringBuilder(String.valueOf(student.getStudentId())).append(year).append("-").append(StringUtils.formatInt(month)).append("-").append(StringUtils.formatInt(day)).toString();






        if (HomeworkManager.createHomeworkManager().isHasHomework(dateKey)) {

            // On the selected day the marker stays GONE from the earlier branch, so only the
            // drawable below changes.
            if (!(currentyear == year && currentmonth == month && currentday == day)) {
                viewHolder.iv_red.setVisibility(View.VISIBLE);
            }

            List<Homework> list = HomeworkManager.createHomeworkManager().getHomework(dateKey);
            // This starts true, so a day whose homework list is empty counts as finished; a single
            // item whose completed flag is not "1" makes it false.
            boolean isFinish=true;
            for (int i = 0; i < list.size(); i++) {

                if (!list.get(i).getCompleted().equals("1")) {
                    isFinish=false;
                    break;
                }
            }

            if(isFinish){
                viewHolder.iv_red.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.calendar_date_focused2));
            }else{
                viewHolder.iv_red.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.calendar_date_focused));
            }

        } else {
            viewHolder.iv_red.setVisibility(View.GONE);
        }
        viewHolder.tv_data.setOnClickListener(click);



        return convertView;
    }


    /**
     * notifyflush is a thin wrapper so subclasses or classes in the same package can trigger a
     * redraw.
     */
    protected void notifyflush() {
        this.notifyDataSetChanged();
    }


    class ViewHolder{
        TextView tv_data;
        ImageView iv_bg,iv_red;
    }

}
