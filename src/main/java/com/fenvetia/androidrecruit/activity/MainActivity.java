/*
 * Hosts four main tabs in one container. The home fragment is added at startup. Each ViewIndicator
 * selection hides every fragment the support manager holds, sets the bar title for that tab, then
 * shows that tab's fragment, creating and adding it on first use. Each tab fragment is kept in a
 * field, so later taps reuse the same instance. onCreate sets the layout before initSystemBar and
 * initViews because both look up views in it, and it ends by asking for storage write permission.
 */
package com.fenvetia.androidrecruit.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.customUI.ViewIndicator;
import com.fenvetia.androidrecruit.fragment.main.HomeFragment;
import com.fenvetia.androidrecruit.fragment.main.InstitutionFragment;
import com.fenvetia.androidrecruit.fragment.main.MyFragment;
import com.fenvetia.androidrecruit.fragment.main.ProjectFragment;

import java.util.List;

public class MainActivity extends BaseActivity {
    private HomeFragment homeFragment;
    private ProjectFragment projectFragment;
    private MyFragment myFragment;

	private TextView titleText;

    private ViewIndicator indicator;

	/**
	 * Maps tab index 0 to 3 to a title string. Index 0 gives the app name, as at startup; any
	 * other index leaves the title as it was.
	 */
	private void showTitleForTab(int index) {
		int resId = 0;
		switch (index) {
		case 0:
			resId = R.string.app_name_cn;
			titleText.setText(getResources().getString(resId));
			break;
		case 1:
			resId = R.string.tab_item_project;
			titleText.setText(getResources().getString(resId));
			break;
		case 2:
			resId = R.string.tab_item_institutions;
			titleText.setText(getResources().getString(resId));
			break;
		case 3:
			resId = R.string.tab_item_profiles;
			titleText.setText(getResources().getString(resId));
			break;
		default:
			break;
		}
	}
	
	private InstitutionFragment institutionFragment;

	@Override
	protected void initSystemBar() {
        super.initSystemBar();
		// The title is looked up inside titleView after the base setup has run. It starts as the
		// app name, matching tab 0.
		titleText = (TextView) titleView.findViewById(R.id.tv_midtitle);
		titleText.setText(getResources().getString(R.string.app_name_cn));
		titleView.findViewById(R.id.rl_back).setVisibility(View.GONE);
	}

	private void initViews() {
		
		homeFragment = new HomeFragment();
		// Tab 0 is added and shown at once so the container is not empty before any tap. The null
		// check in TabListener keeps it from being added a second time.
		getSupportFragmentManager().beginTransaction().add(R.id.mainconter,homeFragment).show(homeFragment).commit();
		indicator = findView(R.id.viewindicator);
		indicator.setOnIndicateListener(new TabListener());
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        initSystemBar();
        initViews();
        requestStoragePermission();
	}

    /**
     * Queues one hide transaction per fragment. When getFragments returns null nothing is hidden.
     * Transactions run in commit order, so these hides take effect before the show that onIndicate
     * queues next.
     */
    private void hideAllFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment frag : fragments) {
                getSupportFragmentManager().beginTransaction().hide(frag).commit();
            }
        }
    }

    /**
     * which is the tapped tab index. An index outside 0 to 3 still hides every fragment but shows
     * none and keeps the title.
     */
    class TabListener implements ViewIndicator.OnIndicateListener {
		@Override
		public void onIndicate(View view, int which) {
            hideAllFragments();
			showTitleForTab(which);
			switch (which) {
			case 0:
				// Lazy creation: add and show are two commits run in order, so the new fragment is
				// in the container before it is shown. Example: the first tap on index 1 creates
				// ProjectFragment, and a later tap only hides all and shows that same instance
				// again.
				if (homeFragment == null) {
					homeFragment = new HomeFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.mainconter,homeFragment).commit();
				}
				getSupportFragmentManager().beginTransaction().show(homeFragment).commit();
				break;
			case 1:
				if (projectFragment == null) {
                    projectFragment = new ProjectFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.mainconter, projectFragment).commit();
				}
				getSupportFragmentManager().beginTransaction().show(projectFragment).commit();
				break;
			case 2:
				if (institutionFragment == null) {
					institutionFragment = new InstitutionFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.mainconter,institutionFragment).commit();
				}
				getSupportFragmentManager().beginTransaction().show(institutionFragment).commit();
				break;
			case 3:
				if (myFragment == null) {
					myFragment = new MyFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.mainconter, myFragment).commit();
				}
				getSupportFragmentManager().beginTransaction().show(myFragment).commit();
				break;
			default:
				break;
			}
		}
	}

    private void requestStoragePermission() {
        // Runtime checks apply from Android 6.0 on; below that the prompt is skipped. Request code
        // 1 marks this request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }
}
