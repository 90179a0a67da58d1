/*
 * Lists the projects the user has marked as followed, in a pull-to-refresh list. It is loaded on
 * every onResume and on each pull through SubjectApi.getFavoriteList, and each response arrives
 * through onResult. The first successful response creates the adapter around the parsed list;
 * later ones copy into that list. Tapping a row opens ProjectDetailActivity with the project id.
 */
package com.fenvetia.androidrecruit.activity.myattention;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.adapter.ProjectAdapter;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.activity.projectDetail.ProjectDetailActivity;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.entity.ProjectsListEntity;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 我的关注界面
 */
public class MyAttentionActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        ResponseCallback {
    private PullToRefreshListView listView;

    private ProjectsListEntity entity;
    /**
     * Shared with the adapter once the first successful response creates it, so it must be changed
     * in place afterwards.
     */
    private ArrayList<ProjectsListEntity.Projects> projects;
    private ProjectAdapter adapter;

    /**
     * 初始化
     */
    private void initView() {
        // 初始化
        listView = (PullToRefreshListView) findView(R.id.lv_projects);

        // A pull reruns the same favorites request that onResume sends.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestAttentionProjects();
            }

        });

        // 实现ListView子项点击监听器
        listView.getRefreshableView().setOnItemClickListener(this);
    }

    /**
     * 刷新用户关注的项目
     */
    private void requestAttentionProjects() {
        // The access token is read from userToken directly; this screen has no check for a missing
        // token.
        SubjectApi.getInstance().getFavoriteList(this, userToken.getAccess_token(), this);
    }

    /**
     * 请求回调函数
     */
    @Override
    public void onResult(String response, Boolean isSuccess, int statusCode) {
        // Stops the refresh indicator whether or not the request succeeded.
        listView.onRefreshComplete();
        if (isSuccess) {
            entity = ProjectsListEntity.toObject(response);

            // 请求成功
            if (statusCode == 200) {
                // The first load is detected by the adapter being null; later loads clear the
                // shared list and add the new entries.
                if (adapter != null) {
                    projects.clear();
                    projects.addAll(entity.projectsList);
                    adapter.notifyDataSetChanged();
                } else {
                    projects = entity.projectsList;
                    adapter = new ProjectAdapter(this, projects);
                    listView.getRefreshableView().setAdapter(adapter);
                }
            }
            // 请求失败
            else {
                // Shows the server's error text when the request succeeded but the status code is
                // not 200.
                new MessageDialog(this, "错误", entity.error, null, null, false).show();
            }
        }
    }

    @Override
    protected void initSystemBar() {
        super.initSystemBar();

        TextView textView = (TextView) titleView.findViewById(R.id.tv_midtitle);
        textView.setText(R.string.my_attention);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        initSystemBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the list reference only after at least one response was parsed.
        if (entity != null) {
            projects = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ProjectDetailActivity.class);
        // Positions are one ahead of the data index, so position 1 opens projects.get(0).
        intent.putExtra("project_id", projects.get(position - 1).getId());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the followed list whenever the screen comes back to the foreground, so the
        // list is current after returning from the detail screen.
        requestAttentionProjects();
    }
}
