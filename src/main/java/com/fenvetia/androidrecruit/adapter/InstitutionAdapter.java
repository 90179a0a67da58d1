/*
 * Feeds a list view with one row per institution from the list given to the constructor. When the
 * list hands back a recycled row, the adapter reuses it through a view holder kept in the row's
 * tag. Each row shows an image loaded from the institution's avatar URI, the institution's name,
 * and a line made of the R.string.txt_major label followed by the certified therapy area.
 */
package com.fenvetia.androidrecruit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.entity.InstitutionsEntity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class InstitutionAdapter extends BaseAdapter{
    private Context context;
    /**
     * Stored as passed in, not copied, so getCount and getView read whatever the caller's list
     * holds at the time of the call.
     */
    private ArrayList<InstitutionsEntity.Institution> institutions;
    public InstitutionAdapter(Context context,ArrayList<InstitutionsEntity.Institution> institutions) {
            this.context=context;
            this.institutions=institutions;
    }
    @Override
    public int getCount() {
        return institutions.size();
    }

    @Override
    public Object getItem(int position) {
        return institutions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot and not the institution if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InstitutionViewHolder hospitalViewHolder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are cached in a holder; later rebinds then skip the findViewById lookups.
        if(convertView==null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.institution_item,null,false);
            hospitalViewHolder=new InstitutionViewHolder();
            hospitalViewHolder.avatarView=(SimpleDraweeView) convertView.findViewById(R.id.iv_picture);
            hospitalViewHolder.introduceView=(TextView)convertView.findViewById(R.id.tv_introduce);
            hospitalViewHolder.nameView=(TextView)convertView.findViewById(R.id.tv_hospitals_name);
            convertView.setTag(hospitalViewHolder);
        }else {
            hospitalViewHolder=(InstitutionViewHolder)convertView.getTag();
        }
        hospitalViewHolder.avatarView.setImageURI(institutions.get(position).getAvatar());
        hospitalViewHolder.nameView.setText(institutions.get(position).getName());
        // isNotEmpty is false for both null and "", so either case shows the label alone. An area
        // "X" gives the label immediately followed by "X", with no separator.
        if(StringUtils.isNotEmpty(institutions.get(position).getCertified_therapy_area()))
            hospitalViewHolder.introduceView.setText(context.getResources().getString(R.string.txt_major)+institutions.get(position).getCertified_therapy_area());
        else
            hospitalViewHolder.introduceView.setText(context.getResources().getString(R.string.txt_major));
        return convertView;
    }
    /**
     * Caches the three child views of one inflated row; one instance lives in each row's tag.
     */
    class InstitutionViewHolder{
        TextView nameView;
        SimpleDraweeView avatarView;
        TextView introduceView;
    }
}
