/*
 * Lists the user's washout-period records from the server and lets the user page further and open
 * one record. onCreate loads the first page, and each pull-up from the end asks for the page after
 * the last one that loaded. The first successful response creates the adapter; later responses are
 * appended to washOutList and the adapter is notified. The static pageIndex and pageSize are
 * shared by every instance of this activity and are reset in onStop. When the activity resumes
 * after a list has loaded, it clears the list and loads page 1 again.
 */
package com.fenvetia.androidrecruit.activity.mywashout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.adapter.WashOutAdapter;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.entity.WashOut;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * @Title: MyWashOutActivity
 * @Description: 我的洗脱期
 */
public class MyWashOutActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView midTitle;// 中间标题内容
    private PullToRefreshListView listView;// 列表布局
    private String accessToken; // accessToken
    /**
     * Static, so it outlives this instance; it holds the last page that loaded successfully and
     * starts at 1.
     */
    static int pageIndex = 1;// 页码
    static int pageSize = 10;// 每页数量
    static int page = 1;
    private WashOutAdapter adapter;// 洗脱项适配器
    private List<WashOut.ResultBean> washOutList;// 洗脱项列表

    /**
     * @Description: 初始化界面
     */
    private void initViews() {
        midTitle = (TextView) findViewById(R.id.tv_midtitle);
        midTitle.setText("我的洗脱期");
        listView = (PullToRefreshListView) findViewById(R.id.ptrl_washout_list);
        // 设置模式
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 设置下拉标签
        ILoadingLayout header = listView.getLoadingLayoutProxy(true, false);
        header.setPullLabel("正在下拉刷新...");
        header.setRefreshingLabel("正在玩命加载中...");
        header.setReleaseLabel("放开以刷新");

        // 设置上拉标签
        ILoadingLayout footer = listView.getLoadingLayoutProxy(false, true);
        footer.setPullLabel("正在上拉刷新...");
        footer.setRefreshingLabel("正在玩命加载中...");
        footer.setReleaseLabel("放开以刷新");

        // 设置监听事件
        ListView list = listView.getRefreshableView();
        list.setOnItemClickListener(this);// 设置单项点击时监听
        // 设置刷新监听事件
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after the last successful one; for example, after page 1 has
                // loaded, a pull-up requests page 2 with 10 items.
                loadWashOuts(pageIndex + 1, pageSize);
            }
        });
    }

    /**
     * @Description: 加载洗脱项列表
     */
    private void loadWashOuts(final int pageIndex, int pageSize) {
        accessToken = userToken.getAccess_token();
        SubjectApi.getInstance().getActorElutionList(this, accessToken,
                pageIndex, pageSize, new ResponseCallback() {
                    @Override
                    public void onResult(String data, Boolean state, int code) {
                        // Ends the pull indicator before the result is checked, so a failed or
                        // non-200 response still stops the refresh animation.
                        listView.onRefreshComplete();
                        if (state) {
                            List<WashOut.ResultBean> mdata = WashOut.parse(data);
                            if (code == 200) {
                                // 加载成功后才记下页码，失败的页下次重新加载
                                MyWashOutActivity.pageIndex = pageIndex;
                                // No adapter means no page has arrived yet, so this response
                                // becomes washOutList and backs a new adapter; later pages are
                                // added to the same list.
                                if (adapter == null) {
                                    washOutList = mdata;
                                    adapter = new WashOutAdapter(MyWashOutActivity.this, mdata);
                                    listView.setAdapter(adapter);
                                } else {
                                    washOutList.addAll(mdata);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wash_out);
        initViews();// 调用
        //加载数据
        loadWashOuts(pageIndex, pageSize);
    }

    /**
     * @Description: 监听列表上某一项被点击时执行此方法
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (washOutList != null && washOutList.size() > 0) {
            Intent intent = new Intent(this, MyWashOutDetailActivity.class);
            // The click position counts one row before the first data item, so the record is at
            // position - 1; a tap at position 1 opens the first record.
            intent.putExtra("result", washOutList.get(position - 1));
            startActivity(intent);
        }
    }

    /**
     * @Description: 界面重新获得焦点时执行此方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();//更新适配器
        }

        //更新数据
        if (washOutList != null && washOutList.size() > 0) {
            washOutList.clear();
            adapter.notifyDataSetChanged();
            loadWashOuts(1, 10);
        }
    }

    /**
     * @Description: 停止时重置分页
     */
    @Override
    protected void onStop() {
        super.onStop();
        // These fields are static, so without this reset the next visit would keep paging from the
        // old page number.
        pageIndex = 1;
        pageSize = 10;
    }
}
