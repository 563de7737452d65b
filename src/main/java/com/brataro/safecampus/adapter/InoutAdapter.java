/*
 * Shows one list row per RecordDate: a date label above a grid of that day's record photos. Each
 * row builds its own InoutContentAdapter, which yields two cells per record, and sizes the grid to
 * an explicit height for the rows those cells need. Tapping a cell reads the full-size URL array
 * and the cell index from tags that InoutContentAdapter stored on the cell. These are then passed
 * to ImagePagerActivity as "image_urls" and "image_index".
 */
package com.brataro.safecampus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brataro.safecampus.R;
import com.brataro.safecampus.activity.support.ImagePagerActivity;
import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.model.RecordDate;
import com.brataro.safecampus.tool.SystemOrder;

import java.util.ArrayList;
import java.util.List;

public class InoutAdapter extends BaseAdapter {

    private List<RecordDate> list;
    private Context context;
    /**
     * Reassigned on every getView, so it holds only the adapter of the row bound most recently.
     */
    private InoutContentAdapter adapter;

    public InoutAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Mutators do not notify the list view; the caller must call notifyDataSetChanged.
     */
    public void addList(List<RecordDate> list) {
        this.list.addAll(list);
    }

    public void addData(RecordDate recordDate) {
        this.list.add(recordDate);
    }

    public void clear() {
        this.list.clear();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordDate recordDate = (RecordDate) getItem(position);
        ViewHolder viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.item_inout, null);
        viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        viewHolder.gv_inout = (GridView) convertView.findViewById(R.id.gv_inout);


        // Each record yields two cells, and rows are cells/4 rounded up, each SCREEN_WIDTH/4 +
        // dip2px(20) high to match InoutContentAdapter's cell size. Example: 3 records give 6
        // cells, 3*2/4 = 1, plus 1 for the odd count, so 2 rows; 2 records give 4 cells and
        // exactly 1 row.
        if (recordDate.getRecordList().size() % 2 == 0) {
            viewHolder.gv_inout.setLayoutParams(new LinearLayout.LayoutParams(StaticData.SCREEN_WIDTH, (StaticData.SCREEN_WIDTH / 4 + SystemOrder.dip2px(20)) * (recordDate.getRecordList().size() * 2 / 4)));
        } else {
            viewHolder.gv_inout.setLayoutParams(new LinearLayout.LayoutParams(StaticData.SCREEN_WIDTH, (StaticData.SCREEN_WIDTH / 4 + SystemOrder.dip2px(20)) * (recordDate.getRecordList().size() * 2 / 4 + 1)));
        }
        convertView.setTag(viewHolder);


        // A new content adapter is built per bind because rows are freshly inflated and each holds
        // a different day's records.
        adapter = new InoutContentAdapter(context);

        // addList must be used rather than addData, because only addList rebuilds the URL array
        // that the click handler reads.
        adapter.addList(recordDate.getRecordList());
        viewHolder.tv_date.setText(recordDate.getRecordDate());
        viewHolder.gv_inout.setAdapter(adapter);

        viewHolder.gv_inout.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int arg2, long arg3) {
                //图片地址列表与序号从条目的tag中取出
                String [] urls = (String[])view.getTag(R.id.tag_second);
                // The cell position stored in tag_first indexes the URL array directly, because
                // InoutContentAdapter puts record i's two images at indices 2i and 2i+1.
                int index=(Integer)view.getTag(R.id.tag_first);
                ArrayList<String> imgUrl=new ArrayList<>();
                for (int i = 0; i < urls.length; i++) {
                    imgUrl.add(urls[i]);

                }

                imageBrower(index,imgUrl);
            }
        });


        return convertView;
    }

    /**
     * Passes the full list and the starting index, so the pager opens on the tapped image.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }


    class ViewHolder {
        TextView tv_date;
        GridView gv_inout;
    }

}
