/*
 * Lists all projects from SubjectApi in a plain ListView and opens ProjectDetailActivity for a
 * tapped row. onCreateView creates the projects list before loadData so that the callback has
 * somewhere to store results. onResult fills both that list and a new adapter from each 200
 * response.
 */
package com.fenvetia.androidrecruit.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.projectDetail.ProjectDetailActivity;
import com.fenvetia.androidrecruit.adapter.ProjectAdapter;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.entity.ProjectsListEntity;
import com.fenvetia.androidrecruit.network.SubjectApi;

import java.util.ArrayList;

public class ProjectFragment extends Fragment implements ListView.OnItemClickListener, ResponseCallback {

    private View rootView;
    private ListView listView;
    /**
     * Looked up by row position in onItemClick, so its order must match the adapter's rows.
     */
    private ArrayList<ProjectsListEntity.Projects> projects;

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_projects);
        listView.setOnItemClickListener(this);
    }

    private void loadData() {
        SubjectApi.getInstance().getAllProjects(getContext(), this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_project, container, false);
        // Must exist before loadData, since a response appends to it.
        projects = new ArrayList<>();
        initViews();
        loadData();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResult(String json, Boolean isSuccess, int statusCode) {
        // Parsed before the status is checked. isSuccess is not consulted, and only status 200
        // updates the list.
        ProjectsListEntity projectsListEntity = ProjectsListEntity.toObject(json);
        if (statusCode == 200) {
            projects.addAll(projectsListEntity.projectsList);
            listView.setAdapter(new ProjectAdapter(getContext(), projectsListEntity.projectsList));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
        // Unlike the pull-to-refresh list, there is no header offset here: the position maps
        // directly to an index in projects.
        intent.putExtra("project_id", projects.get(position).getId());
        startActivity(intent);
    }
}
