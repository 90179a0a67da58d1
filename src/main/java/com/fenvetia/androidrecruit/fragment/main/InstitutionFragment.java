/*
 * Shows the institution tab: a pull-to-refresh list of institutions from SubjectApi with a search
 * box above it. The initial load, each pull-to-refresh, and each search text change or submit all
 * send requests whose responses arrive in onResult. The list therefore shows whichever response,
 * full list or search result, arrived last. The first successful response creates the adapter, and
 * later ones refill the institutions list in place. Tapping a row opens
 * OrganizationDatailsActivity with that institution's id.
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
import com.fenvetia.androidrecruit.activity.organizationdetails.OrganizationDatailsActivity;
import com.fenvetia.androidrecruit.adapter.InstitutionAdapter;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.customUI.SearchView;
import com.fenvetia.androidrecruit.entity.InstitutionsEntity;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class InstitutionFragment extends Fragment implements AdapterView.OnItemClickListener, ResponseCallback, SearchView.SearchViewListener {

    private View rootView;
    private InstitutionAdapter adapter;
    /**
     * Holds the rows currently shown. onItemClick indexes it, so it must stay in step with the
     * adapter.
     */
    private ArrayList<InstitutionsEntity.Institution> institutions;

    private SearchView searchView;
    private PullToRefreshListView listView;

    private void initViews() {
        searchView = (SearchView) rootView.findViewById(R.id.main_search_layout);
        searchView.setSearchViewListener(this);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_projects);
        listView.getRefreshableView().setOnItemClickListener(this);

        //上拉下拉监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 重新获取数据
                loadData();
            }
        });
    }

    private void loadData() {
        SubjectApi.getInstance().getAllInstitutions(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_institution, container, false);
        initViews();
        loadData();
        return rootView;
    }

    @Override
    public void onResult(String json, Boolean isSuccess, int statusCode) {

        // 拉数据加载完毕，重置load more listView
        listView.onRefreshComplete();
        if (isSuccess) {

            InstitutionsEntity institutionsEntity = InstitutionsEntity.toObject(json);
            if (statusCode == 200) {

                // The adapter is built only once. Later responses clear and refill institutions
                // and then call notifyDataSetChanged rather than replacing the adapter.
                if (adapter == null) {
                    institutions = institutionsEntity.hospitalsList;
                    adapter = new InstitutionAdapter(getContext(), institutionsEntity.hospitalsList);
                    listView.setAdapter(adapter);
                } else {
                    institutions.clear();
                    institutions.addAll(institutionsEntity.hospitalsList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onQueryTextChange(String newText) {
        // Every change in the query text sends a search request, and its results replace the list
        // through onResult.
        SubjectApi.getInstance().searchInstitutions(getContext(), newText, this);
    }

    @Override
    public void onQueryTextSubmit(String query) {
        SubjectApi.getInstance().searchInstitutions(getContext(), query, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), OrganizationDatailsActivity.class);
        // The position is offset by one for the refresh header row that the pull-to-refresh list
        // places before the items, so the first institution is at position 1.
        intent.putExtra("id", institutions.get(position - 1).getId());
        startActivity(intent);
    }

}
