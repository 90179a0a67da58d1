/*
 * Builds the home tab: an auto-playing banner of three bundled drawables above a list of projects
 * fetched from SubjectApi. onCreateView inflates the layout and creates the projects list.
 * initViews then looks up and configures the views, and only after that does loadData start the
 * banner and the request, because loadData uses the banner field. The fragment is its own banner
 * adapter, network callback and list click listener, so pages, results and clicks all come back
 * into this class.
 */
package com.fenvetia.androidrecruit.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.projectDetail.ProjectDetailActivity;
import com.fenvetia.androidrecruit.adapter.ProjectAdapter;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.customUI.MyListView;
import com.fenvetia.androidrecruit.entity.ProjectsListEntity;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener, BGABanner.Adapter, ResponseCallback {

    private View mainView;
    private BGABanner banner;
    private MyListView projectListView;
    private ArrayList<ProjectsListEntity.Projects> projects;

    /**
     * Banner pictures in display order. fillBannerItem indexes this array by page position, so it
     * needs one entry per banner page.
     */
    private final int[] bannerImages = {R.drawable.first, R.drawable.second, R.drawable.third};

    private void initViews() {
        banner = (BGABanner) mainView.findViewById(R.id.mainBanner);
        // A page transition takes 2000 ms, and a new page is shown every 5000 ms once auto-play is
        // on.
        banner.setPageChangeDuration(2000);
        banner.setAutoPlayInterval(5000);

        projectListView = (MyListView) mainView.findViewById(R.id.lv_projects);
        projectListView.setOnItemClickListener(this);
    }

    private void loadData() {

        banner.setAutoPlayAble(true);
        ArrayList<Integer> image = new ArrayList<>();
        for (int i = 0; i < bannerImages.length; i++)
            image.add(bannerImages[i]);

        banner.setData(R.layout.item_image_pager, image, null);
        banner.setAdapter(this);
        banner.setDelegate(new BGABanner.Delegate() {

            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {

            }
        });

        SubjectApi.getInstance().getAllProjects(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_home, container, false);
        // Created before loadData so that onResult has a list to add to.
        projects = new ArrayList<>();
        initViews();
        loadData();

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResult(String json, Boolean isSuccess, int statusCode) {
        // Parsing happens before the status check, and isSuccess is not consulted; only a 200
        // status fills the list.
        ProjectsListEntity projectsListEntity = ProjectsListEntity.toObject(json);
        if (statusCode == 200) {
            // onItemClick looks projects up by row position, so this list must line up with the
            // rows the adapter shows.
            projects.addAll(projectsListEntity.projectsList);

            projectListView.setAdapter(new ProjectAdapter(getContext(), projectsListEntity.projectsList));
        }
    }

    @Override
    public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
        // The cast requires the root view of item_image_pager to be a SimpleDraweeView.
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) itemView;

        simpleDraweeView.setImageResource(bannerImages[position]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
        // The row position indexes projects directly, and the detail screen receives the id under
        // the key project_id.
        intent.putExtra("project_id", projects.get(position).getId());
        startActivity(intent);
    }
}
