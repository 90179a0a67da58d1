/*
 * Collects a registrant's personal details, checks them locally, sends the required ones to a
 * remote check, and on success merges them into the stored registration record and moves the step
 * flow on. bindViews wires radio groups whose listeners keep the sex, health, marriage and
 * last-joined values current, and routes the tappable text fields and the Next button to onClick.
 * onClick either builds an object from cn.qqtheme.framework whose callback writes a returned
 * string into a field, or, for Next, strips the text inputs, runs an ordered chain of checks and
 * calls SubjectApi with this fragment as callback. onResult then merges the fields into the saved
 * RegisterEntity through fillEntity and reports the step to the listener.
 */
package com.fenvetia.androidrecruit.fragment.register;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.qqtheme.framework.a.e;
import cn.qqtheme.framework.a.f;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.CommonUtil;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;
import com.fenvetia.androidrecruit.entity.RegisterEntity;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailedInfoFragment extends RegisterBaseFragment implements View.OnClickListener, ResponseCallback {
    private EditText etRealName, etResidentNum, etHeight, etWeight, etProfession, etIntroduction;
    private TextView tvBirthday, tvNationality, tvEducation, tvLastJoined;
    /**
     * Stripped copies of the text inputs, taken only when Next is pressed; the checks, the remote
     * call and fillEntity all read these copies, so edits made after a failed check count only on
     * the next press.
     */
    private String realName, residentNum, height, weight, profession, introduction;
    private String sex = "male"; // default male
    /**
     * Stays null until a date is chosen for the birthday field, so the empty-birthday check fails
     * until then; once set it holds year, month and day joined by dashes.
     */
    private String birthday;
    /**
     * Set only by the nationality callback in onClick; while null, the Next checks stop at the
     * nationality message.
     */
    private String nationality;
    private String healthState = "well"; // default state is "well"
    /**
     * Set only by the education callback and never checked on Next, so it can still be null when
     * fillEntity saves it.
     */
    private String education;
    private String marriageState = "married"; // default is married
    /**
     * Null until a date is chosen for the last-joined field; choosing the other option in the
     * join-test group resets it to an empty string so an earlier choice is not saved.
     */
    private String lastJoinedAt;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates into the shared rootView field; bindViews must run after this because every
        // lookup in it goes through rootView.
        rootView = inflater.inflate(R.layout.fragment_detailed_info, container, false);

        bindViews();
        return rootView;
    }

    private void bindViews() {
        etRealName = (EditText) rootView.findViewById(R.id.et_real_name);
        etResidentNum = (EditText) rootView.findViewById(R.id.et_id_card);
        etHeight = (EditText) rootView.findViewById(R.id.et_height);
        etWeight = (EditText) rootView.findViewById(R.id.et_weight);
        RadioGroup rgSex = (RadioGroup) rootView.findViewById(R.id.rg_sex);
        tvBirthday = (TextView) rootView.findViewById(R.id.tv_birthday);
        tvNationality = (TextView) rootView.findViewById(R.id.tv_nationality);
        tvEducation = (TextView) rootView.findViewById(R.id.tv_education);
        etProfession = (EditText) rootView.findViewById(R.id.et_profession);
        // Final so the join-test listener below can show or hide this row.
        final LinearLayout lyTestTime = (LinearLayout) rootView.findViewById(R.id.lin_test_time);
        RadioGroup rgJoinTest = (RadioGroup) rootView.findViewById(R.id.rg_join_test);
        tvLastJoined = (TextView) rootView.findViewById(R.id.tv_time);
        etIntroduction = (EditText) rootView.findViewById(R.id.et_suggest);

        // All four text views go to the same onClick, which tells them apart by view id.
        tvBirthday.setOnClickListener(this);
        tvNationality.setOnClickListener(this);
        tvEducation.setOnClickListener(this);
        tvLastJoined.setOnClickListener(this);

        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                RadioButton selectedRadioBtn = (RadioButton) radioGroup.findViewById(checkId);
                // The choice is decided by comparing the button's label with a string resource,
                // not by its id; when male is chosen child 0 gets the highlight color and child 1
                // the normal font color, and the reverse otherwise.
                if (selectedRadioBtn.getText().toString().equals(getString(R.string.male))) {
                    sex = "male";
                    ((RadioButton) radioGroup.getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue_color));
                    ((RadioButton) radioGroup.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.font_color));
                } else {
                    sex = "female";
                    ((RadioButton) radioGroup.getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.font_color));
                    ((RadioButton) radioGroup.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue_color));
                }
            }
        });

        RadioGroup rgHealth = (RadioGroup) rootView.findViewById(R.id.rg_id_style);
        rgHealth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton selectedRadioBtn = (RadioButton) group.findViewById(checkedId);
                // Same pattern as the sex group: a label equal to the health_man string gives
                // "well", and any other checked button gives "sick".
                if (selectedRadioBtn.getText().toString().equals(getString(R.string.health_man))) {
                    healthState = "well";
                    ((RadioButton) group.getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue_color));
                    ((RadioButton) group.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.font_color));
                } else {
                    healthState = "sick";
                    ((RadioButton) group.getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.font_color));
                    ((RadioButton) group.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue_color));
                }
            }
        });

        rgJoinTest.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton selectedRadioBtn = (RadioButton) group.findViewById(checkedId);
                // Choosing yes only reveals the date row; lastJoinedAt stays as it was until a
                // date is chosen there.
                if (selectedRadioBtn.getText().toString().equals(getString(R.string.yes))) {
                    lyTestTime.setVisibility(View.VISIBLE);
                    ((RadioButton) group.getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue_color));
                    ((RadioButton) group.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.font_color));
                } else {
                    lyTestTime.setVisibility(View.GONE);
                    lastJoinedAt = "";
                    ((RadioButton) group.getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.font_color));
                    ((RadioButton) group.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue_color));
                }
            }
        });

        RadioGroup rgMarriage = (RadioGroup) rootView.findViewById(R.id.rg_marry);
        rgMarriage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton selectedRadioBtn = (RadioButton) group.findViewById(checkedId);
                // Any checked button whose label is not the married string maps to "single".
                if (selectedRadioBtn.getText().toString().equals(getString(R.string.married))) {
                    marriageState = "married";
                    ((RadioButton) group.getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue_color));
                    ((RadioButton) group.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.font_color));
                } else {
                    marriageState = "single";
                    ((RadioButton) group.getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.font_color));
                    ((RadioButton) group.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue_color));
                }
            }
        });

        Button btnNext = (Button) rootView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
    }

    /**
     * Copies the current field values into an entity the caller loaded from storage and saves it
     * back, so values from other steps already in that entity are kept.
     */
    private void fillEntity(RegisterEntity registerEntity) {
        registerEntity.setReal_name(realName);
        registerEntity.setSex(sex);
        registerEntity.setResident_num(residentNum);
        registerEntity.setHealth_state(healthState);
        registerEntity.setHeight(height);
        registerEntity.setWeight(weight);
        registerEntity.setMarriage_state(marriageState);
        registerEntity.setBirthday(birthday);
        registerEntity.setNationality(nationality);
        registerEntity.setEducation(education);
        // Profession and introduction are written only when non-empty, so an empty input leaves
        // whatever the loaded entity already held; the other fields are written every time,
        // including a null education or lastJoinedAt.
        if (!TextUtils.isEmpty(profession)) registerEntity.setProfession(profession);
        registerEntity.setLast_joined_at(lastJoinedAt);
        if (!TextUtils.isEmpty(introduction)) registerEntity.setIntroduction(introduction);

        SharedPreferencesHelper.saveRegisterInfo(getContext().getApplicationContext(), registerEntity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // StringUtils.strip drops leading and trailing whitespace, so a name made only of
                // spaces becomes empty and fails the first check.
                realName = StringUtils.strip(etRealName.getText().toString());
                residentNum = StringUtils.strip(etResidentNum.getText().toString());
                height = StringUtils.strip(etHeight.getText().toString());
                weight = StringUtils.strip(etWeight.getText().toString());
                profession = StringUtils.strip(etProfession.getText().toString());
                introduction = StringUtils.strip(etIntroduction.getText().toString());

                // Checks run in this order and only the first failure is shown; the sex and
                // birthday matches are reached only once residentNum is non-empty and has passed
                // the format check, and the birthday match only once a birthday has been chosen.
                if (TextUtils.isEmpty(realName)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.null_realname,null,null, false).show();
                } else if (TextUtils.isEmpty(residentNum)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.null_resident_num,null,null, false).show();
                } else if (!CommonUtil.isValidResidentNum(residentNum)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.format_resident_num,null,null, false).show();
                } else if (!CommonUtil.isSexMatched(residentNum, sex)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.sex_and_resident_sum, null, null, false).show();
                } else if (TextUtils.isEmpty(height)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.null_height,null,null, false).show();
                } else if (TextUtils.isEmpty(weight)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.null_weight,null,null, false).show();
                } else if (!CommonUtil.isValidWeight(weight)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.format_weight,null,null, false).show();
                } else if (TextUtils.isEmpty(birthday)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.null_birthday,null,null, false).show();
                } else if (!CommonUtil.isBirthdayMatched(residentNum, birthday)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.birthday_and_residentnum, null, null, false).show();
                } else if (TextUtils.isEmpty(nationality)) {
                    // When nationality is also set, the final branch calls the remote check;
                    // education, profession, introduction and lastJoinedAt are not sent, and the
                    // reply comes back through onResult.
                    new MessageDialog(getContext(), R.string.prompt, R.string.null_nationality, null, null, false).show();
                } else {
                    // Check remote source
                    SubjectApi.getInstance().checkDetailInfo(getContext(),realName,sex,residentNum,healthState,height,weight,nationality,marriageState,birthday, this);
                }
                break;

            case R.id.tv_nationality:
                // The callback's string becomes both the stored nationality and the shown text;
                // the qualified this is needed because the parameter has the same name as the
                // field.
                e nationalityPicker = new e(getActivity());
                nationalityPicker.h();
                nationalityPicker.a(new f.a() {
                    @Override
                    public void a(String nationality) {
                        DetailedInfoFragment.this.nationality = nationality;
                        tvNationality.setText(nationality);
                    }
                });
                break;

            case R.id.tv_education:
                // Same callback pattern as nationality, filling education, which no Next check
                // requires.
                cn.qqtheme.framework.a.b optionPicker = new cn.qqtheme.framework.a.b(getActivity());
                optionPicker.h();
                optionPicker.a(new f.a() {
                    @Override
                    public void a(String edu) {
                        education = edu;
                        tvEducation.setText(edu);
                    }
                });
                break;

            // Both date fields share this code; the callback reads v's id to decide which text
            // view and which field to fill.
            case R.id.tv_birthday:
            case R.id.tv_time:
                cn.qqtheme.framework.a.a picker = new cn.qqtheme.framework.a.a(getActivity(), 0);
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from zero, so one is added: in March MONTH is 2 and month
                // becomes 3.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // First passes the year one hundred years before the current one together with the
                // current year, then today's year, month and day.
                picker.a(year - 100, year);
                picker.a(year, month, day);
                picker.a(new cn.qqtheme.framework.a.a.c() {
                    @Override
                    public void a(String year, String month, String day) {
                        if (v.getId() == R.id.tv_birthday) {
                            // The shown text uses the 年, 月 and 日 characters, but the stored value
                            // joins the three strings with dashes as they arrive, with no padding
                            // added here; the dashed form is what isBirthdayMatched and the entity
                            // receive.
                            tvBirthday.setText(year + "年" + month + "月" + day + "日");
                            birthday = year + "-" + month + "-" + day;
                        } else { // tv_time
                            tvLastJoined.setText(year + "年" + month + "月" + day + "日");
                            lastJoinedAt = year + "-" + month + "-" + day;
                        }
                    }
                });
                picker.h();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResult(String result, Boolean isSuccess, int statusCode) {
        // Only status 200 counts as success here.
        if (statusCode == 200) {
            // The entity is loaded from storage first, so fillEntity adds to values saved by
            // earlier steps instead of replacing them.
            RegisterEntity entity = SharedPreferencesHelper.getRegisterInfo(getContext().getApplicationContext());
            fillEntity(entity);
            // Reports the step name "detailedInfo" to the listener set in onAttach.
            listener.onStepSelected("detailedInfo");
        } else if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only the first entry of the errors array is shown; a body without errors shows
                // nothing, and an empty array, a missing err_msg or a body that is not JSON throws
                // JSONException, which is only printed.
                if (jsonObject.has("errors")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("errors");
                    JSONObject errObj = jsonArray.getJSONObject(0);
                    String errMsg = errObj.getString("err_msg");
                    new MessageDialog(getContext(),"错误", errMsg,null,null, false).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
