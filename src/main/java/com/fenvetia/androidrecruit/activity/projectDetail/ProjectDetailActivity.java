/*
 * Shows one clinical-trial project and lets the user follow it or apply for it. onCreate reads the
 * project id and the apply flag from the intent, builds the three tab titles and the description
 * list, and wires the tab indicator to the pager. onResume then requests the detail each time the
 * screen comes back, so a login made in between takes effect on return. onResult parses the reply
 * into detailEntity, which bindDetail copies into the views and which the follow and apply
 * handlers in onClick read and update. Both handlers reload the stored token first, and when none
 * is present they offer LoginActivity through a confirm dialog.
 */
package com.fenvetia.androidrecruit.activity.projectDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.activity.registerAndLogin.LoginActivity;
import com.fenvetia.androidrecruit.adapter.TextPagerAdapter;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.customUI.ViewPagerForScrollView;
import com.fenvetia.androidrecruit.entity.ProjectDetailEntity;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.CommonUtil;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ProjectDetailActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {


    private SimpleDraweeView detailImage;
    private TextView projectName;
    private TextView projectNumber;
    private TextView healthStyle;
    private TextView payment;
    private TextView deadline;
    private TextView recruitSum;
    private TextView indicationView;
    private TextView researchCenterView;
    private TextView croCompanyView;
    private TextView firstPartyView;
    private MagicIndicator magicIndicator;
    private CommonNavigator navigator;
    /**
     * Titles of the three tabs, set in onCreate before initViews. Their order matches the three
     * entries that bindDetail puts in descriptions.
     */
    private String[] tabTitles;

    private ViewPagerForScrollView viewPager;
    /**
     * Page texts for the pager: description, joining standard and experiment process, in tab
     * order. The list is cleared and refilled on each successful load.
     */
    private ArrayList<String> descriptions;
    private TextView favoriteView;
    private TextView researchCenterAddress;

    /**
     * Last parsed detail response. It is null until the first onResult, and the follow button
     * checks it before use.
     */
    private ProjectDetailEntity detailEntity;
    /**
     * Taken from the "project_id" extra, 0 if absent. It is used for the detail, follow and apply
     * requests.
     */
    private int projectId;
    private Button applyButton;
    private LinearLayout contentLayout;
    /**
     * Kept so that bindDetail can zero the content margins when the apply button is hidden.
     */
    private LinearLayout.LayoutParams contentLayoutParams;
    /**
     * Taken from the "Apply" extra, -1 if absent. A value of 1 hides the apply button whatever the
     * project state.
     */
    private int applyFlag;

    private void loadDetail() {
        // With a non-empty access token the request carries it; otherwise an empty string is sent
        // in its place.
        if (userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
            SubjectApi.getInstance().getProjectDetail(this, projectId, userToken.getAccess_token(), this);
        } else {
            SubjectApi.getInstance().getProjectDetail(this, projectId, "", this);
        }
    }

    /**
     * Must run after tabTitles is set, because the navigator adapter reads it. getCount returns 0
     * while the array is null.
     */
    private void initViews() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        viewPager = (ViewPagerForScrollView) findViewById(R.id.view_pager);

        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(ContextCompat.getColor(ProjectDetailActivity.this, R.color.light_blue_color));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                // index runs from 0 to getCount()-1, so tabTitles[index] stays within bounds.
                simplePagerTitleView.setText(tabTitles[index]);
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(ProjectDetailActivity.this, R.color.project_tag_color));
                // Selected and normal colours are the same, so only the line indicator marks the
                // current tab.
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(ProjectDetailActivity.this, R.color.project_tag_color));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title switches the pager to that page. ViewPagerHelper.bind
                        // below keeps the indicator in step when the pager is swiped.
                        viewPager.setCurrentItem(index);
                    }
                });

                return simplePagerTitleView;
            }
        });
        magicIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

        this.detailImage = (SimpleDraweeView) findView(R.id.sdv_detail);
        this.projectName = (TextView) findView(R.id.tv_project_name);
        this.projectNumber = (TextView) findView(R.id.tv_project_number);
        this.healthStyle = (TextView) findView(R.id.tv_health_style);
        this.payment = (TextView) findView(R.id.tv_payment);
        this.deadline = (TextView) findView(R.id.tv_deadLine);
        this.recruitSum = (TextView) findView(R.id.tv_recruit_sum);

        this.indicationView = (TextView) findView(R.id.tv_indication);
        this.researchCenterView = (TextView) findView(R.id.tv_research_center);
        this.researchCenterAddress = (TextView) findView(R.id.tv_research_center_adderss);
        this.croCompanyView = (TextView) findView(R.id.tv_cro_company);
        this.firstPartyView = (TextView) findView(R.id.tv_first_party);
        this.applyButton = (Button) findView(R.id.btn_apply_for);
        this.contentLayout = (LinearLayout) findView(R.id.ll_linearlayout);
        // The params are stored so that bindDetail can edit the margins later.
        contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
    }

    private void bindDetail() {
        // Clearing first keeps the list at exactly three pages when onResume loads the detail
        // again.
        descriptions.clear();
        descriptions.add(detailEntity.project.getDescription());
        descriptions.add(detailEntity.project.getJoining_standard());
        descriptions.add(detailEntity.project.getExperiment_process());
        detailImage.setImageURI(detailEntity.project.getAvatar_url());
        projectName.setText(detailEntity.project.getName());
        projectNumber.setText("批号：" + detailEntity.project.getBatch_num());
        // Any health state other than these three leaves the text as it was.
        switch (detailEntity.project.getHealth_state()) {
            case "sick":
                healthStyle.setText("患者");
                break;
            case "well":
                healthStyle.setText("健康人");
                break;
            case "none":
                healthStyle.setText("不限");
                break;
        }
        // Payment is shown only when a token object exists. Otherwise a grey login prompt replaces
        // the amount.
        if (userToken != null) {
            payment.setTextColor(ContextCompat.getColor(this, R.color.yellow_color));
            payment.setText(detailEntity.project.getPayment()+"元");

        } else {
            payment.setTextColor(ContextCompat.getColor(this, R.color.project_detail_hint_color));
            payment.setText("登录可见");

        }
        deadline.setText(CommonUtil.formatDate(detailEntity.project.getApplication_ended_at()));
        recruitSum.setText(detailEntity.project.getDemand_count() + "人");
        indicationView.setText(detailEntity.project.getIndication());
        researchCenterView.setText(detailEntity.project.getHospital());
        researchCenterAddress.setText(detailEntity.project.getHospital_address());
        croCompanyView.setText(detailEntity.project.getCro_company_name());
        firstPartyView.setText(detailEntity.project.getSponsor_company_name());
        // A new adapter is set on every bind, so the pager shows the refreshed descriptions.
        TextPagerAdapter textPagerAdapter = new TextPagerAdapter(this, descriptions);
        viewPager.setAdapter(textPagerAdapter);//为ViewPager设置适配器
        // Measured again with the pager's stored specs after the adapter changes, so its size
        // follows the new pages.
        viewPager.measure(viewPager.widthMeasureSpec, viewPager.heightMeasureSpec);
        // The button shows only when the state is not "finished" and the caller did not pass
        // Apply=1. For example, another state with applyFlag -1 shows it, while "finished" hides
        // it and zeroes the content margins.
        if (!detailEntity.project.getState().equals("finished") && applyFlag != 1) {
            applyButton.setVisibility(View.VISIBLE);
            // An existing application shows the already-applied text on a hint-coloured background
            // with no click handler, so it cannot be sent again.
            if (detailEntity.project.getUser_apply().equals("apply")) {
                applyButton.setText(R.string.already_apply_for);
                applyButton.setOnClickListener(null);
                applyButton.setBackgroundResource(R.color.hint_color);
            } else {
                applyButton.setOnClickListener(this);
            }

        } else {
            applyButton.setVisibility(View.GONE);
            contentLayoutParams.setMargins(0, 0, 0, 0);
            contentLayout.setLayoutParams(contentLayoutParams);
        }
        updateFavoriteIcon();
    }

    /**
     * Only the exact string "yes" counts as followed; null or any other value shows the unselected
     * icon.
     */
    private void updateFavoriteIcon() {
        if ("yes".equals(detailEntity.project.getFavorite())) {
            favoriteView.setBackgroundResource(R.drawable.favorite_select);
        } else {
            favoriteView.setBackgroundResource(R.drawable.favorite_unselect);
        }
    }

    @Override
    public void onResult(String info, Boolean ok, int code) {
        // The reply is parsed before the code check so that a non-200 response can show its error
        // in a dialog.
        detailEntity = ProjectDetailEntity.toObject(info);
        if (code == 200) {
            bindDetail();
        } else {
            new MessageDialog(this, "错误", detailEntity.error, null, null, false).show();
        }

    }

    @Override
    protected void initSystemBar() {
        super.initSystemBar();
        TextView midTitle = (TextView) titleView.findViewById(R.id.tv_midtitle);
        midTitle.setText(getString(R.string.project_detail));
        // The right title view is reused as the follow button. It ends up visible, with the follow
        // text and this activity as its click listener.
        titleView.findViewById(R.id.iv_rightitle).setVisibility(View.INVISIBLE);
        favoriteView = (TextView) titleView.findViewById(R.id.iv_rightitle);
        favoriteView.setText(R.string.follow);
        favoriteView.setVisibility(View.VISIBLE);
        favoriteView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_rightitle:
                // The token is read again from preferences because the user may have logged in
                // since the detail loaded.
                userToken = SharedPreferencesHelper.getUserToken(getApplicationContext());
                if (userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
                    // 详情尚未加载成功时无法关注
                    if (detailEntity == null || detailEntity.project == null) {
                        break;
                    }
                    // If the project is already followed, ask for confirmation and then remove the
                    // favourite; otherwise add it directly.
                    if (detailEntity.project.getFavorite().equals("yes")) {
                        MessageDialog messageDialog = new MessageDialog(this, R.string.prompt, R.string.follow_alert, null, new MessageDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(boolean ok, Bundle obj) {
                                if (ok) {
                                    SubjectApi.getInstance().removeFavorite(ProjectDetailActivity.this, userToken.getAccess_token(), projectId, new ResponseCallback() {
                                        @Override
                                        public void onResult(String info, Boolean ok, int code) {
                                            if (ok) {
                                                ProjectDetailEntity resultEntity = ProjectDetailEntity.toObject(info);
                                                // The server reports success as 204. Only then are
                                                // the cached flag and the icon switched to
                                                // unfollowed.
                                                if (code == 204) {
                                                    ProjectDetailActivity.this.detailEntity.project.setFavorite("no");
                                                    favoriteView.setBackgroundResource(R.drawable.favorite_unselect);
                                                } else {
                                                    new MessageDialog(ProjectDetailActivity.this, "错误", resultEntity.error, null, null, false).show();

                                                }

                                            }
                                        }
                                    });
                                }
                            }
                        }, true);
                        messageDialog.show();
                    } else {
                        SubjectApi.getInstance().addFavorite(this, userToken.getAccess_token(), projectId, new ResponseCallback() {
                            @Override
                            public void onResult(String info, Boolean ok, int code) {
                                if (ok) {
                                    ProjectDetailEntity resultEntity = ProjectDetailEntity.toObject(info);
                                    // Success updates the icon and the cached flag together, so
                                    // the next tap takes the remove path.
                                    if (code == 204) {
                                        favoriteView.setBackgroundResource(R.drawable.favorite_select);
                                        ProjectDetailActivity.this.detailEntity.project.setFavorite("yes");
                                        MessageDialog messageDialog = new MessageDialog(ProjectDetailActivity.this, R.string.prompt, R.string.focus_on_success, null, new MessageDialog.ConfirmListener() {
                                            @Override
                                            public void onConfirm(boolean ok, Bundle obj) {
                                            }
                                        }, false);
                                        messageDialog.show();
                                    } else {
                                        new MessageDialog(ProjectDetailActivity.this, "错误", resultEntity.error, null, null, false).show();
                                    }

                                }
                            }
                        });
                    }
                } else {
                    // With no token, the dialog offers login and, on confirm, opens LoginActivity
                    // with a slide-up transition. onResume reloads the detail when the user
                    // returns.
                    MessageDialog messageDialog = new MessageDialog(this, R.string.prompt, R.string.login_tip, null, new MessageDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(boolean ok, Bundle obj) {
                            if (ok) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                ProjectDetailActivity.this.overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
                            }
                        }
                    }, true);
                    messageDialog.show();
                }
                break;
            case R.id.btn_apply_for:
                userToken = SharedPreferencesHelper.getUserToken(getApplicationContext());
                if (userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
                    // A 200 response means the application went through; confirming the dialog
                    // then closes this screen.
                    SubjectApi.getInstance().applyProject(this, projectId, userToken.getAccess_token(), new ResponseCallback() {
                        @Override
                        public void onResult(String info, Boolean ok, int code) {
                            if (ok) {
                                ProjectDetailEntity applyEntity = ProjectDetailEntity.toObject(info);
                                if (code == 200) {
                                    MessageDialog messageDialog = new MessageDialog(ProjectDetailActivity.this,
                                            R.string.prompt, R.string.applied_tip, null, new MessageDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm(boolean ok, Bundle obj) {
                                            if (ok) {
                                                ProjectDetailActivity.this.finish();

                                            }
                                        }
                                    }, false);
                                    messageDialog.show();
                                } else {
                                    new MessageDialog(ProjectDetailActivity.this, "错误", applyEntity.error, null, null, false).show();

                                }
                            }
                        }
                    });
                } else {
                    MessageDialog messageDialog = new MessageDialog(this, R.string.prompt, R.string.login_tip, null, new MessageDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(boolean ok, Bundle obj) {
                            if (ok) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                ProjectDetailActivity.this.overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
                            }
                        }
                    }, true);
                    messageDialog.show();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail);
        // Defaults are project 0 and apply flag -1 when the extras are absent.
        projectId = getIntent().getIntExtra("project_id", 0);
        applyFlag = getIntent().getIntExtra("Apply", -1);
        descriptions = new ArrayList<>();
        // The tab titles must exist before initViews, whose navigator adapter reads them.
        tabTitles = new String[]{getString(R.string.project_detail),
                getString(R.string.join_standard), getString(R.string.test_process)};
        initSystemBar();
        // No request is made here. onResume issues it, so it also runs on the first show.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailEntity != null) {
            // Drops the cached detail reference when the activity is destroyed.
            detailEntity = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so payment visibility, follow state and the apply button
        // reflect a login done in LoginActivity.
        loadDetail();
    }


}
