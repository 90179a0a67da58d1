/*
 * Binds a list of result entries to rows showing a project name, a note and a view-state text.
 * Every call inflates a new row and fills a view holder that is also stored in the row's tag.
 */
package com.fenvetia.androidrecruit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.entity.WashOut;

import java.util.List;

public class WashOutAdapter extends BaseAdapter {
    private Context context;
    private List<WashOut.ResultBean> items;

    public WashOutAdapter(Context context, List<WashOut.ResultBean> items) {
        this.context=context;
        this.items=items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WashOutViewHolder washOutViewHolder;
        // Recycled views are not reused; every row is inflated anew.
        convertView=null;
        // Since convertView was just set to null, this branch runs on every call, and four child
        // views are looked up for each row.
        if(convertView==null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.item_mywashout,null,false);
            washOutViewHolder=new WashOutViewHolder();
            washOutViewHolder.name=(TextView)convertView.findViewById(R.id.tv_wash_name);
            washOutViewHolder.num=(TextView)convertView.findViewById(R.id.tv_wash_num);
            washOutViewHolder.stage=(TextView)convertView.findViewById(R.id.tv_wash_stage);
            washOutViewHolder.sign=(TextView)convertView.findViewById(R.id.tv_wash_sign);
            convertView.setTag(washOutViewHolder);
        }else {
            washOutViewHolder=(WashOutViewHolder)convertView.getTag();
        }
        // The project name goes to the name view, the note to the num view and the view state to
        // the sign view.
        washOutViewHolder.name.setText(items.get(position).getProjectName());
        washOutViewHolder.num.setText(items.get(position).getNote());
        washOutViewHolder.sign.setText(items.get(position).getViewState());
        return convertView;
    }

    /**
     * Caches the four child views of one row; it is created for every row inflated here.
     */
    class WashOutViewHolder{
        TextView name;
        TextView num;
        TextView stage;
        TextView sign;
    }
}
