/*
 * Shows the signed-in user's profile and lets part of it be edited and sent back. Each resume
 * requests the user info with the access token, and onResult fills the views, turning server codes
 * such as "male", "well" and "married" into localized strings. The title bar's right button flips
 * editMode. Entering edit mode enables the editable fields and raises the keyboard. Leaving it
 * reads the views back into the String fields, turns the localized strings back into codes,
 * validates them and calls updateUser, so the same onResult receives both the load response and
 * the update response.
 */
package com.fenvetia.androidrecruit.activity.myinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.a.d;
import cn.qqtheme.framework.a.e;
import cn.qqtheme.framework.a.g;
import cn.qqtheme.framework.a.i;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.entity.MyInfoEntity;
import com.fenvetia.androidrecruit.entity.RegisterEntity;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.CommonUtil;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的资料界面
 * 
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, ResponseCallback {
	/**
	 * Parsed server response from the latest onResult call, whatever its code; onResult reads
	 * registerEntity from it on 200 and error from it otherwise.
	 */
	private MyInfoEntity myInfo;
	// 标题
	private TextView titleText;
	// 编辑/保存按钮
	private TextView reviseButton;
	// 编辑还是保存模式
	private boolean editMode = false;
	// 用户名-编辑框
	private EditText userNameEdit;
	// 用户名-标签
	private TextView userNameLabel;
	// 手机号-编辑框
	private EditText cellEdit;
	// 手机号-标签
	private TextView cellLabel;
	// 邮箱-编辑框
	private EditText emailEdit;
	// 真实姓名-编辑框
	private EditText realNameEdit;
	// 真实姓名-标签
	private TextView realNameLabel;
	// 性别-选择
	private TextView sexView;
	// 性别-标签
	private TextView sexValueView;
	// 身份证号-编辑框
	private EditText idCardEdit;
	// 身份证号-标签
	private TextView idCardLabel;
	// 出生年月日-属性
	private TextView birthdayView;
	// 健康状态-属性
	private TextView healthStateView;
	// 身高-编辑框
	private EditText heightEdit;
	// 体重-编辑框
	private EditText weightEdit;
	// 婚姻状况-属性
	private TextView maritalStatusView;
	// 详细地址-编辑框
	private EditText addressEdit;
	// 学历-属性
	private TextView educationView;
	// 专业-编辑框
	private EditText professionEdit;
	// 是否参加过临床试验-属性
	private TextView joinTestView;
	// 最近一次参加临床时间-属性
	private TextView lastTestDateView;
	// 是否参加过临床试验-标签
	private TextView joinTestResultView;
	// 服药情况简介-编辑框
	private EditText introductionEdit;
	// 民族-属性
	private TextView nationalityView;

	/**
	 * Row holding the last-test date; it is visible only while joinTestView shows yes, set both
	 * from loaded data and from the join-test callback.
	 */
	private LinearLayout lastTestLayout;

	// 邮箱
	private String emailText;
	// 出生日期
	private String birthdayText;
	// 健康状态
	private String healthStateText;
	// 高度
	private String heightText;
	// 体重
	private String weightText;
	// 婚况
	private String maritalStatusText;
	// 地址
	private String addressText;
	// 学历
	private String educationText;
	// 上次参加试验日期
	private String lastTestDateText;
	// 服药情况简介
	private String introductionText;
	// 民族
	private String nationalityText;
	// 专业
	private String professionText;

	private String originalSnapshot;

	/**
	 * initSystemBar runs before initViews and setListeners because it creates reviseButton and
	 * wires the title bar click that drives toggleEditMode; setListeners must follow initViews or
	 * it would dereference null views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		initSystemBar();
		initViews();
		setListeners();
	}

	/**
	 * Reloads on every resume, so returning to this screen discards unsaved edits shown in the
	 * views.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadMyInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myInfo != null) {
			myInfo = null;
		}
	}

	/**
	 * Reports whether the EditText's content overflows its visible area and is not scrolled to an
	 * end. Example: layout height 500, view height 300, paddings 20 and 20 give an extent of 260
	 * and a difference of 240; scrollY 0 gives 0 < 239, so true. When the content fits exactly the
	 * difference is 0 and it returns false; shorter content makes the difference negative, so
	 * scrollY 0 also yields false.
	 */
	private boolean canScroll(EditText editText) {
		// 滑动的距离
		int scrollY = editText.getScrollY();
		// 控件内容的总高度
		int scrollRange = editText.getLayout().getHeight();
		// 控件实际显示的高度
		int scrollExtent = editText.getHeight()
				- editText.getCompoundPaddingTop()
				- editText.getCompoundPaddingBottom();
		// 控件内容总高度与实际显示高度的差值
		int scrollDifference = scrollRange - scrollExtent;

		if (scrollDifference == 0) {
			return false;
		}

		return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}


	
	/**
	 * Enables or disables only the user-editable profile fields; user name, phone, real name, sex
	 * and ID card are not touched here and only change color in updateTextColors.
	 */
	private void setFieldsEnabled(boolean enabled) {
	    emailEdit.setEnabled(enabled);
	    birthdayView.setEnabled(enabled);
	    healthStateView.setEnabled(enabled);
	    heightEdit.setEnabled(enabled);
	    weightEdit.setEnabled(enabled);
	    maritalStatusView.setEnabled(enabled);
	    addressEdit.setEnabled(enabled);
	    educationView.setEnabled(enabled);
	    professionEdit.setEnabled(enabled);
	    lastTestDateView.setEnabled(enabled);
	    introductionEdit.setEnabled(enabled);
	    nationalityView.setEnabled(enabled);
	    joinTestView.setEnabled(enabled);
	    
	    // Puts the cursor after the last character of the email so typing appends, then makes the
	    // email box focusable only in edit mode and requests focus for it.
	    emailEdit.setSelection(emailEdit.getText().toString().length());
	    emailEdit.setFocusable(enabled);
	    emailEdit.setFocusableInTouchMode(enabled);
	    emailEdit.requestFocus();

	    // The keyboard is raised only when entering edit mode; leaving it does not toggle the
	    // input method.
	    if (enabled) {
	        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	/**
	 * Does nothing without a non-empty access token; the response arrives in onResult because this
	 * activity is passed as the callback.
	 */
	private void loadMyInfo(){
		if (userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
			SubjectApi.getInstance().getUserInfo(this, userToken.getAccess_token(), this, true);
		} 
	}
	
	
	private void initViews() {
		userNameEdit = (EditText) findView(R.id.et_user_name);// 用户名
		userNameLabel = (TextView) findView(R.id.tv_user_name);

		cellEdit = (EditText) findView(R.id.et_cell);// 手机号
		cellLabel = (TextView) findView(R.id.tv_cell);

		emailEdit = (EditText) findView(R.id.et_email);// 邮箱

		realNameEdit = (EditText) findView(R.id.et_real_name);// 真实姓名
		realNameLabel = (TextView) findView(R.id.tv_real_name);

		sexView = (TextView) findView(R.id.tv_sex);// 性别
		sexValueView = (TextView) findView(R.id.tv_sex_view);

		idCardEdit = (EditText) findView(R.id.et_id_card);// 身份证号
		idCardLabel = (TextView) findView(R.id.tv_id_card);

		birthdayView = (TextView) findView(R.id.tv_birthday);//生日

		healthStateView = (TextView) findView(R.id.tv_id_style);// 健康状态

		heightEdit = (EditText) findView(R.id.et_height);// 身高

		weightEdit = (EditText) findView(R.id.et_weight);// 体重

		maritalStatusView = (TextView) findView(R.id.tv_matrial_status);// 婚姻状态

		addressEdit = (EditText) findView(R.id.et_contact_address);// 详细地址

		educationView = (TextView) findView(R.id.tv_education);// 学历

		professionEdit = (EditText) findView(R.id.et_profession);// 专业

		joinTestView = (TextView) findView(R.id.is_join_test);// 是否参加试验

		joinTestResultView = (TextView) findView(R.id.is_join_test_view);
		
		lastTestDateView = (TextView) findView(R.id.last_test_date);// 最近一次临床试验时间

		introductionEdit = (EditText) findView(R.id.et_introduction_histroy);// 服药情况简介

		nationalityView = (TextView) findView(R.id.tv_nationality);// 民族

		lastTestLayout = (LinearLayout) findView(R.id.last_linearlayout);
	}

	private void setListeners() {
		birthdayView.setOnClickListener(this);
		introductionEdit.setOnTouchListener(this);
		sexView.setOnClickListener(this);
		healthStateView.setOnClickListener(this);
		educationView.setOnClickListener(this);
		nationalityView.setOnClickListener(this);
		maritalStatusView.setOnClickListener(this);
		lastTestDateView.setOnClickListener(this);
		joinTestView.setOnClickListener(this);
	}

	/**
	 * editMode is flipped before updateTextColors reads it, so a value of false there means the
	 * user just pressed save. submitMyInfo may flip it back on a validation failure, and
	 * setFieldsEnabled then uses that corrected value, keeping the fields open for correction.
	 */
	private void toggleEditMode() {
	    editMode = !editMode;
	    updateTextColors();
	    setFieldsEnabled(editMode);
	}

	/**
	 * When leaving edit mode the data is submitted first, because a failed validation resets
	 * editMode to true and the button text and colors below must follow that result.
	 */
	private void updateTextColors() {
	    if (!editMode) {
	        // 退出编辑时校验并提交资料
	        submitMyInfo();
	    }
	    boolean editing = editMode;
	    // In edit mode the non-editable identity fields are shown in the hint color, which sets
	    // them apart from the enabled fields; in view mode every field returns to the normal font
	    // color.
	    int textColorId = editing ? R.color.hint_color : R.color.font_color;
	    reviseButton.setText(editing ? R.string.save : R.string.tab_item_revise);

	    // Change text color for all the views based on the mode before saving
	    cellEdit.setTextColor(getResources().getColor(textColorId));
	    idCardEdit.setTextColor(getResources().getColor(textColorId));
	    realNameEdit.setTextColor(getResources().getColor(textColorId));
	    sexView.setTextColor(getResources().getColor(textColorId));
	    userNameEdit.setTextColor(getResources().getColor(textColorId));
	    idCardLabel.setTextColor(getResources().getColor(textColorId));
	    sexValueView.setTextColor(getResources().getColor(textColorId));
	    realNameLabel.setTextColor(getResources().getColor(textColorId));
	    cellLabel.setTextColor(getResources().getColor(textColorId));
	    userNameLabel.setTextColor(getResources().getColor(textColorId));
	}

	/**
	 * Copies every editable view into its String field, then checks the inputs in order: email
	 * present, email valid, height present, weight present, weight valid. Only the first failure
	 * shows a dialog; each failure flips editMode back to true. updateUser runs only when all
	 * checks pass.
	 */
	private void submitMyInfo() {
		emailText = emailEdit.getText().toString();
		birthdayText = birthdayView.getText().toString();
		// Any text other than the health_man string, including an empty view, is sent as "sick".
		if (healthStateView.getText().toString()
				.equals(getResources().getString(R.string.health_man))) {
			healthStateText = "well";
		} else {
			healthStateText = "sick";
		}
		heightText = heightEdit.getText().toString();
		weightText = weightEdit.getText().toString();
		// Any text other than the married string is sent as "single", mirroring how onResult maps
		// codes back to text.
		if (maritalStatusView
				.getText()
				.toString()
				.equals(getResources().getString(R.string.married))) {
			maritalStatusText = "married";
		} else {
			maritalStatusText = "single";
		}
		addressText = addressEdit.getText().toString();
		educationText = educationView.getText().toString();
		lastTestDateText = lastTestDateView.getText().toString();
		introductionText = introductionEdit.getText().toString();
		nationalityText = nationalityView.getText().toString();
		professionText = professionEdit.getText().toString();

		// Height is checked only for presence, while weight is also checked for format by
		// CommonUtil.isValidWeight.
		if (TextUtils.isEmpty(emailText)) {
			new MessageDialog(this, R.string.prompt, R.string.null_email).show();
			editMode = !editMode;
		} else if (!CommonUtil.isValidEmail(emailText)) {
			new MessageDialog(this, R.string.prompt, R.string.email_verify).show();
			editMode = !editMode;
		} else if (TextUtils.isEmpty(heightText)) {
			new MessageDialog(this, R.string.prompt, R.string.null_height, null, null, false).show();
			editMode = !editMode;
		} else if (TextUtils.isEmpty(weightText)) {
			new MessageDialog(this, R.string.prompt, R.string.null_weight, null, null, false).show();
			editMode = !editMode;
		} else if (!CommonUtil.isValidWeight(weightText)) {
			new MessageDialog(this, R.string.prompt, R.string.format_weight, null, null, false).show();
			editMode = !editMode;
		} else {
			SubjectApi.getInstance().updateUser(this, userToken.getAccess_token(), addressText, birthdayText, educationText, emailText, healthStateText, 
					heightText, introductionText, lastTestDateText, maritalStatusText, nationalityText, professionText, weightText, this);
		}
	}

	/**
	 * Extends the base title bar: the middle title is set, and the right text is shown as the
	 * revise label in the normal color. The whole right-hand layout, not just the text, receives
	 * clicks, so onClick sees the id rl_rightitle.
	 */
	@Override
	protected void initSystemBar() {
		super.initSystemBar();
		titleText = (TextView) titleView.findViewById(R.id.tv_midtitle);
		titleText.setText(R.string.tab_item_myinfo);
		reviseButton = (TextView) titleView.findViewById(R.id.iv_rightitle);
		reviseButton.setVisibility(View.VISIBLE);
		reviseButton.setText(R.string.tab_item_revise);
		reviseButton.setTextColor(getResources().getColor(R.color.font_color));
		RelativeLayout reviseLayout = (RelativeLayout) titleView
				.findViewById(R.id.rl_rightitle);
		reviseLayout.setOnClickListener(this);
	}

	/**
	 * Each field click registers a callback that writes the chosen item into its view; nothing
	 * reaches the server until the save step in submitMyInfo reads the views.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sex: {
			g sexPicker=new g(MyInfoActivity.this);
			sexPicker.c();
			sexPicker.a(new cn.qqtheme.framework.a.f.a() {
				@Override
				public void a(String item) {
					// Any item other than 男 is stored as 女.
					if ("男".equals(item)) {
						sexView.setText("男");
					} else {
						sexView.setText("女");
					}
				}
			});
			sexPicker.h();
			break;
		}
		case R.id.tv_birthday: {
			// The bounds passed run from 100 years before the current year up to the current year,
			// and today's date is passed as the initial value. Calendar.MONTH is zero-based, so
			// January reads 0 and becomes 1 here.
			cn.qqtheme.framework.a.a picker = new cn.qqtheme.framework.a.a(MyInfoActivity.this, 0);
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			picker.a(year-100, year);
			picker.a(year, month, day);
			picker.a(new cn.qqtheme.framework.a.a.c() {
				@Override
				public void a(String year, String month, String day) {
					// The date is stored as year-month-day joined with hyphens, exactly as the
					// callback's strings arrive, for example 1990-5-3 if unpadded strings are
					// passed.
					birthdayText = year + "-" + month + "-" + day;
					birthdayView.setText(birthdayText);
				}
			});
			picker.h();
			break;
		}
		case R.id.tv_id_style: {
			cn.qqtheme.framework.a.c healthStatePicker=new cn.qqtheme.framework.a.c(MyInfoActivity.this);
			healthStatePicker.c();
			healthStatePicker.a(new cn.qqtheme.framework.a.f.a() {
				@Override
				public void a(String item) {
					// Any item other than 健康人 is shown as 患者, and submitMyInfo turns that into
					// "sick".
					if ("健康人".equals(item)) {
						healthStateView.setText("健康人");
					} else {
						healthStateView.setText("患者");
					}
				}
			});
			healthStatePicker.h();
			break;
		}
		case R.id.tv_matrial_status: {
			d maritalStatusPicker=new d(MyInfoActivity.this);
			maritalStatusPicker.c();
			maritalStatusPicker.a(new cn.qqtheme.framework.a.f.a() {
				@Override
				public void a(String item) {
					maritalStatusView.setText(item);
				}
			});
			maritalStatusPicker.h();
			break;
		}
		case R.id.tv_education: {
			cn.qqtheme.framework.a.b educationPicker = new cn.qqtheme.framework.a.b(this);
			educationPicker.a(new cn.qqtheme.framework.a.f.a() {
				@Override
				public void a(String item) {
					educationView.setText(item);
				}
			});
			educationPicker.h();
			break;
		}
		case R.id.tv_nationality: {
			e nationalityPicker=new e(this);
			nationalityPicker.h();
			nationalityPicker.a(new cn.qqtheme.framework.a.f.a() {
				@Override
				public void a(String item) {
					nationalityView.setText(item);
				}
			});
			break;
		}
		case R.id.is_join_test: {
			final i joinTestPicker=new i(MyInfoActivity.this);
			joinTestPicker.a(new cn.qqtheme.framework.a.f.a() {
				@Override
				public void a(String item) {
					// Choosing 是 reveals the last-test row. Any other choice hides it and clears
					// the date, so submitMyInfo then sends an empty last-test date.
					if (item.equals("是")) {
						lastTestLayout.setVisibility(View.VISIBLE);
					} else {
						lastTestLayout.setVisibility(View.GONE);
						lastTestDateView.setText("");
					}
					joinTestView.setText(item);
				}
			});
			joinTestPicker.h();
			break;
		}
		case R.id.last_test_date: {
			cn.qqtheme.framework.a.a picker = new cn.qqtheme.framework.a.a(MyInfoActivity.this, 0);
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			picker.a(year-100, year);
			picker.a(year, month, day);
			picker.a(new cn.qqtheme.framework.a.a.c() {
				@Override
				public void a(String year, String month, String day) {
					lastTestDateText = year + "-" + month + "-" + day;
					lastTestDateView.setText(lastTestDateText);
				}
			});
			picker.h();
			break;
		}
		case R.id.rl_rightitle: {
			toggleEditMode();
			break;
		}
		default: {
			break;
		}
		}
	}


	/**
	 * Receives both the getUserInfo and the updateUser responses. The body is parsed before the
	 * code is checked, so on a non-200 code the message comes from the parsed error field.
	 */
	@Override
	public void onResult(String result, Boolean isSuccess, int code) {
		myInfo = MyInfoEntity.toObject(result);
		if (code == 200) {
			RegisterEntity registerEntity = myInfo.registerEntity;
			userNameEdit.setText(registerEntity.getNickname());
			cellEdit.setText(registerEntity.getPhone());
			emailEdit.setText(registerEntity.getEmail());
			realNameEdit.setText(registerEntity.getReal_name());
			// Server codes are mapped to localized strings: anything but "male" shows female,
			// anything but "well" shows patient, anything but "married" shows unmarried. These
			// getters are dereferenced directly, so each must be non-null on a 200 response.
			if (registerEntity.getSex().equals("male")) {
				sexView.setText(R.string.male);
			} else {
				sexView.setText(R.string.female);
			}
			idCardEdit.setText(registerEntity.getResident_num());
			birthdayView.setText(CommonUtil
					.formatDate(registerEntity.getBirthday()));
			if (registerEntity.getHealth_state().equals("well")) {
				healthStateView.setText(R.string.health_man);
			} else {
				healthStateView.setText(R.string.patient);
			}
			heightEdit.setText(registerEntity.getHeight());
			weightEdit.setText(registerEntity.getWeight());
			if (registerEntity.getMarriage_state().equals("married")) {
				maritalStatusView.setText(R.string.married);
			} else {
				maritalStatusView.setText(R.string.unmarried);
			}
			addressEdit.setText(registerEntity.getAddress());
			educationView.setText(registerEntity.getEducation());
			professionEdit.setText(registerEntity.getProfession());
			// A non-empty last_joined_at is what marks the user as having joined a test; that sets
			// the yes label, shows the formatted date and reveals its row.
			if (!StringUtils.isEmpty(registerEntity.getLast_joined_at())) {
				joinTestView.setText(R.string.yes);
				lastTestDateView.setText(CommonUtil.formatDate(registerEntity.getLast_joined_at()));
				lastTestLayout.setVisibility(View.VISIBLE);
			} else {
				joinTestView.setText(R.string.no);
				lastTestDateView.setText("");
				lastTestLayout.setVisibility(View.GONE);
			}

			introductionEdit.setText(registerEntity.getIntroduction());
			nationalityView.setText(registerEntity.getNationality());

			originalSnapshot = registerEntity.getEmail()
					+ registerEntity.getBirthday();
			originalSnapshot += registerEntity.getBirthday();
		} else {
			new MessageDialog(this, "错误", myInfo.error, null, null, false).show();
		}
	}

	/**
	 * While the history box can scroll, the parent is asked not to intercept touches, so the drag
	 * scrolls the text instead of the page; ACTION_UP lifts that request. Returning false lets the
	 * EditText still handle the event itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.et_introduction_histroy) {
			if (canScroll(introductionEdit)) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}

		return false;
	}
}
