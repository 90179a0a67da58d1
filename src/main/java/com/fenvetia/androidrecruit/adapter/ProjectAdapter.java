/*
 * Binds a list of projects to list rows, reusing recycled rows through a view holder stored in the
 * row's tag. Each row shows a cover image from the avatar URL, the name, the demand count and a
 * formatted deadline. A status tag and its background are chosen from the project's state string.
 * The recruit-count block is shown only while the state is "recruiting".
 */
package com.fenvetia.androidrecruit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.entity.ProjectsListEntity;
import com.fenvetia.androidrecruit.util.CommonUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ProjectAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ProjectsListEntity.Projects> projects;

    public ProjectAdapter(Context context,ArrayList<ProjectsListEntity.Projects> projects) {
        this.context=context;
        this.projects=projects;
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    @Override
    public Object getItem(int position) {
        return projects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProjectViewHolder projectViewHolder;
        // No recycled row is available, so one is inflated and its six child views are cached in a
        // holder for later rebinds.
        if(convertView==null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.item_project,null,false);
            projectViewHolder=new ProjectViewHolder();
            projectViewHolder.cover=(SimpleDraweeView)convertView.findViewById(R.id.sdv_project);
            projectViewHolder.projectName=(TextView)convertView.findViewById(R.id.tv_project_name);
            projectViewHolder.expiryDate=(TextView)convertView.findViewById(R.id.tv_expiry_date);
            projectViewHolder.recruitSum=(TextView)convertView.findViewById(R.id.tv_recruit_sum);
            projectViewHolder.tag=(TextView)convertView.findViewById(R.id.project_tag);
            projectViewHolder.recruitSumLayout=(LinearLayout)convertView.findViewById(R.id.lin_recruit_sum);
            convertView.setTag(projectViewHolder);
        }else {
            projectViewHolder=(ProjectViewHolder)convertView.getTag();
        }
        projectViewHolder.cover.setImageURI(projects.get(position).getAvatar_url());
        projectViewHolder.projectName.setText(projects.get(position).getName());
        // Appending "" hands setText a string. If the count is an int, passing it bare would make
        // setText treat it as a string resource id.
        projectViewHolder.recruitSum.setText(projects.get(position).getDemand_count()+"");
        // With no deadline the text is cleared, not skipped, because a recycled row would
        // otherwise keep the previous project's date.
        if(StringUtils.isNotEmpty(projects.get(position).getApplication_ended_at()))
            projectViewHolder.expiryDate.setText("截止日期："+ CommonUtil.formatDate(projects.get(position).getApplication_ended_at()));
        else
            projectViewHolder.expiryDate.setText("");
        // Only the exact string "recruiting" counts as recruiting; any other value takes the
        // finished branch. getState must not be null, since equals is called on it.
        if (projects.get(position).getState().equals("recruiting")){
            projectViewHolder.tag.setText(context.getString(R.string.recruiting));
            projectViewHolder.tag.setBackgroundResource(R.drawable.recruit_tag);
            // Both branches set the text, the background and the visibility, because a recycled
            // row carries all three over from the project it last showed.
            projectViewHolder.recruitSumLayout.setVisibility(View.VISIBLE);
        }else
        {
            projectViewHolder.tag.setText(context.getString(R.string.finished));
            projectViewHolder.tag.setBackgroundResource(R.drawable.complete_tag);
            projectViewHolder.recruitSumLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the child views of one project row; one instance is stored in each row's tag.
     */
    class ProjectViewHolder{
        SimpleDraweeView cover;
        TextView projectName;
        TextView expiryDate;
        TextView recruitSum;
        TextView tag;
        LinearLayout recruitSumLayout;
    }
}
