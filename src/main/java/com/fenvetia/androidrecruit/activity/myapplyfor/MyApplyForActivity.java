/*
 * Lists the projects the current user has applied for, in a pull-to-refresh list. The list reloads
 * on every onResume and on each pull, and each response arrives through onResult. Each response's
 * entries are copied into the list the adapter already holds. When the list is not empty, a status
 * row shows the user's application status. Tapping a row opens ProjectDetailActivity for that
 * project.
 */
package com.fenvetia.androidrecruit.activity.myapplyfor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
 * 我的应征界面
 */
public class MyApplyForActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        ResponseCallback {
    private PullToRefreshListView listView;

    private ProjectsListEntity entity;
    /**
     * After the first successful response, this is the same list object the adapter was built
     * with; later updates change its contents, not the reference.
     */
    private ArrayList<ProjectsListEntity.Projects> projects;
    private ProjectAdapter adapter;

    private LinearLayout statusLayout;
    private TextView statusText;

    /**
     * 设置用户申请当前项目的状态
     */
    private void showUserStatus(String status) {
        switch (status) {
            case "not_applied":
                statusText.setText(R.string.not_applied);
                break;
            case "canceled":
                statusText.setText(R.string.canceled);
                break;
            case "applied":
                statusText.setText(R.string.applied);
                break;
            case "contacted":
                statusText.setText(R.string.contacted);
                break;
            case "waiting_examination":
                statusText.setText(R.string.waiting_examination);
                break;
            case "joined":
                statusText.setText(R.string.joined);
                break;
            case "not_joined":
                statusText.setText(R.string.not_joined);
                break;
            case "left":
                statusText.setText(R.string.left);
                break;
            case "complete":
                statusText.setText(R.string.complete);
                break;
        }
    }

    /**
     * 获取自己应征的项目
     */
    private void requestAppliedProjects() {

        // Requests only with a non-empty access token; otherwise it ends the refresh at once so
        // the pull indicator does not stay visible.
        if (userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
            // 请求网络
            SubjectApi.getInstance().getSelfAppliedProjects(MyApplyForActivity.this,
                    userToken.getAccess_token(), MyApplyForActivity.this);
        } else {
            listView.onRefreshComplete();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // 初始化
        listView = (PullToRefreshListView) findViewById(R.id.lv_projects);
        statusLayout = (LinearLayout) findView(R.id.linearLayout);
        statusText = (TextView) findView(R.id.tv_user_status);

        // 设置监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestAppliedProjects();
            }
        });

        // 实现ListView子项点击监听器
        listView.getRefreshableView().setOnItemClickListener(this);
    }

    /**
     * 请求回调函数
     */
    @Override
    public void onResult(String response, Boolean isSuccess, int statusCode) {
        // Ends the refresh indicator for every response, including failures.
        listView.onRefreshComplete();
        if (isSuccess) {
            // Parsed before the status check, so the error text is available for the non-200
            // branch.
            entity = ProjectsListEntity.toObject(response);

            // 请求成功
            if (statusCode == 200) {
                // Later loads copy into the existing list and notify the adapter; the first load
                // adopts the parsed list and creates the adapter around it.
                if (projects != null) {
                    projects.clear();
                    projects.addAll(entity.projectsList);
                    adapter.notifyDataSetChanged();
                } else {
                    projects = entity.projectsList;
                    adapter = new ProjectAdapter(MyApplyForActivity.this, projects);
                    listView.getRefreshableView().setAdapter(adapter);
                }

                // Hides the status row when there are no projects. A null status keeps the
                // previous text but still shows the row.
                if (projects.size() == 0) {
                    statusLayout.setVisibility(View.GONE);
                } else {
                    if (entity.current_user_status != null) {
                        showUserStatus(entity.current_user_status);
                    }
                    statusLayout.setVisibility(View.VISIBLE);
                }
            }
            // 请求失败
            else {
                // Reached when the request succeeded but the status code is not 200. When
                // isSuccess is false, nothing is shown beyond ending the refresh.
                new MessageDialog(MyApplyForActivity.this, "错误", entity.error, null, null, false)
                        .show();
            }
        }
    }

    @Override
    protected void initSystemBar() {
        super.initSystemBar();

        TextView textView = (TextView) titleView.findViewById(R.id.tv_midtitle);
        textView.setText(R.string.tab_item_myapplyfor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apply_for);
        initSystemBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (entity != null) {
            // Drops the list reference only if a response was ever parsed.
            projects = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ProjectDetailActivity.class);
        // The click position is one ahead of the data index: position 1 opens projects.get(0).
        intent.putExtra("project_id", projects.get(position - 1).getId());
        // This screen adds an "Apply" extra of 1; MyAttentionActivity opens the same detail screen
        // without it.
        intent.putExtra("Apply", 1);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display after onCreate and each time the screen returns to the foreground,
        // so the list is reloaded each time.
        requestAppliedProjects();
    }
}
