/*
 * Shows a full-screen list of recorded flights. onCreate creates a FlightDao. initView then reads
 * every stored FlightBean once through getAll and gives that list to MyAdapter, which renders one
 * row per bean with date, distance, speed and altitude. initListener makes the back control close
 * the screen. The list is read only at creation, so records stored while the screen is open appear
 * only after it is created again.
 */
package com.valdelix.macrochip.sj.gps.pro.flightRecord.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity{

    private ImageView backIv;
    private ListView contentLv;

    private FlightDao flightDao;
    private List<FlightBean> data;

    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_flight_main);

        // The DAO must exist before initView, which reads from it straight away.
        flightDao = new FlightDao(this);

        initView();

        initListener();
    }

    private void initView() {
        backIv = findViewById(R.id.back_tv);
        contentLv = findViewById(R.id.content_lv);

        // The adapter keeps this same list reference, so the rows show whatever getAll returned at
        // this moment.
        data = flightDao.getAll();
        myAdapter = new MyAdapter(this,data);
        contentLv.setAdapter(myAdapter);
    }

    private void initListener() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    
    /**
     * Holds the four row TextViews so each inflated row looks them up once instead of on every
     * bind.
     */
    private final class ViewHolder{

        private TextView dateTv;//日期
        private TextView distanceTv;//距离
        private TextView speedTv;//速度
        private TextView altitudeTv;//高度

    }
    
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private List<FlightBean> data;

        public MyAdapter(Context context,List<FlightBean> data){
            this.data = data;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Formats epoch milliseconds in the device's default time zone as year/month/day, a
         * newline, then 24-hour hours:minutes, so the date cell shows two lines. A new
         * SimpleDateFormat is built on each call.
         */
        private String dateTransition(long dateTemp){
            Date date = new Date(dateTemp);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd\nHH:mm");

            return simpleDateFormat.format(date);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View convertView = view;
            ViewHolder holder = null;
            // A null view means no recycled row is available, so a row is inflated and its four
            // TextViews are looked up and kept in the tag. A recycled row reuses the holder
            // already in its tag.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_flight, null);
                holder.dateTv = convertView.findViewById(R.id.date_tv);
                holder.distanceTv = convertView.findViewById(R.id.distance_tv);
                holder.speedTv = convertView.findViewById(R.id.speed_tv);
                holder.altitudeTv = convertView.findViewById(R.id.altitude_tv);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            FlightBean bean = data.get(i);

            // Units are appended as plain text: a distance value d shows as d followed by "m",
            // speed gets "m/s" and altitude "m".
            holder.dateTv.setText(dateTransition(bean.getDate()));
            holder.distanceTv.setText(bean.getDistance()+"m");
            holder.speedTv.setText(bean.getSpeed()+"m/s");
            holder.altitudeTv .setText(bean.getAltitude()+"m");

            return convertView;
        }
    }

}
