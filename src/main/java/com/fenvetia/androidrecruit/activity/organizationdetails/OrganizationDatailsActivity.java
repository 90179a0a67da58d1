/*
 * Shows a medical institution's details. onCreate inflates the layout, sets the title and looks up
 * every view, then asks SubjectApi for the institution whose id came in the intent's "id" extra,
 * with this activity as the callback. The reply arrives in onResult, which parses it into an
 * InstitutionsEntity. On code 200 it fills the contact, rating, certification and ethics-committee
 * fields; any other code shows the entity's error in a dialog. Ratings pass through valueOrZero,
 * so a null or empty value becomes zero stars and does not reach Float.parseFloat as null or "".
 */
package com.fenvetia.androidrecruit.activity.organizationdetails;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.customUI.StarBar;
import com.fenvetia.androidrecruit.entity.InstitutionsEntity;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.CommonUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 机构详情
 */

public class OrganizationDatailsActivity extends BaseActivity implements ResponseCallback {

    /**
     * Read from the intent's "id" extra in initViews, and -1 when that extra is absent; it is
     * passed unchanged to the request.
     */
    private int institutionId; //某医院Id
    private SimpleDraweeView hospitalImage;
    private TextView hospitalName;
    private TextView hospitalCell;
    private TextView hospitalFax;
    private TextView hospitalEmail;
    private TextView hospitalAddress;
    private TextView workingDays;
    private StarBar scoreBar;
    private StarBar nurseMannerBar;
    private StarBar environmentBar;
    private StarBar integrityBar;
    private StarBar goodFaithServiceBar;
    private StarBar idoctorMannerBar;
    private TextView contactsName;
    private TextView gcpUl;
    private TextView certificateNumber;
    private TextView declarationDate;
    private TextView launchProjects;
    private TextView infoName;
    private TextView ecFax;
    private TextView ecEmail;
    private TextView ecCall;
    private TextView receiveTime;
    private TextView officeAddress;
    private TextView ethics;
    private TextView introduction;

    /**
     * Maps null or empty text to "0" so Float.parseFloat in onResult gets a number: null or ""
     * gives 0.0 stars, while "4.5" passes through and gives 4.5.
     */
    private String valueOrZero(String value){
        if (value == null || value.equals("")){
            return "0";
        }
        else {
            return value;
        }
    }
    /**
     * Must run after setContentView, since findView looks up ids in the inflated layout. It also
     * reads institutionId, so it must precede loadInstitution.
     */
    private void initViews(){
        institutionId = getIntent().getIntExtra("id", -1);
        this.scoreBar = (StarBar)findView(R.id.starbar_score);
        this.hospitalImage = (SimpleDraweeView) findView(R.id.img_hospital);
        this.hospitalName = (TextView) findView(R.id.tv_hospitals_name);
        this.hospitalCell = (TextView) findView(R.id.tv_hospitals_cell);
        this.hospitalFax = (TextView) findView(R.id.tv_hospitals_fax);
        this.hospitalEmail = (TextView) findView(R.id.tv_hospitals_email);
        this.hospitalAddress = (TextView) findView(R.id.tv_hospitals_address);
        this.workingDays = (TextView) findView(R.id.tv_date);

        this.nurseMannerBar = (StarBar)findView(R.id.bar_nurse_manner);
        this.environmentBar = (StarBar)findView(R.id.bar_environment);
        this.integrityBar = (StarBar)findView(R.id.bar_integrity);
        this.idoctorMannerBar = (StarBar)findView(R.id.bar_idoctor_manner);
        this.goodFaithServiceBar = (StarBar)findView(R.id.bar_good_faith_service);

        this.contactsName = (TextView) findView(R.id.tv_contacts_name);
        this.gcpUl = (TextView) findView(R.id.tv_gcp_ul);
        this.certificateNumber = (TextView) findView(R.id.tv_certificate_number);
        this.declarationDate = (TextView) findView(R.id.tv_declaration_date);
        this.launchProjects = (TextView) findView(R.id.tv_launch_projects);

        this.infoName = (TextView) findView(R.id.tv_info_name);
        this.ecEmail = (TextView) findView(R.id.tv_email);
        this.ecCall = (TextView) findView(R.id.tv_call);
        this.ecFax = (TextView) findView(R.id.tv_fax);
        this.receiveTime = (TextView) findView(R.id.tv_receive_time);
        this.officeAddress = (TextView) findView(R.id.tv_office_address);
        this.ethics = (TextView) findView(R.id.tv_ethics);
        this.introduction = (TextView) findView(R.id.tv_introduction);

    }

    private void loadInstitution(){
        // Asynchronous: the result comes back through this activity's onResult, which is passed
        // here as the callback.
        SubjectApi.getInstance().getMedicalInstitution(this, institutionId, this);
    }

    @Override
    public void onResult(String info, Boolean ok, int code) {
        // When ok is false nothing is parsed or shown, and the screen keeps the values from its
        // layout.
        if (ok){
            InstitutionsEntity institutionsEntity = InstitutionsEntity.toObject(info);
            // Only 200 counts as success. The entity is parsed first so that its error text is
            // available for any other code.
            if (code == 200){
                hospitalImage.setImageURI(institutionsEntity.institution.getAvatar());
                hospitalName.setText(institutionsEntity.institution.getName());
                hospitalCell.setText(institutionsEntity.institution.getPhone());
                hospitalFax.setText(institutionsEntity.institution.getFax());
                hospitalEmail.setText(institutionsEntity.institution.getEmail());
                hospitalAddress.setText(institutionsEntity.institution.getAddress());
                workingDays.setText(institutionsEntity.institution.getWorking_days());
                // Each rating arrives as a string; only null and empty values are replaced by "0"
                // before parsing.
                scoreBar.setStarMark(Float.parseFloat(valueOrZero(institutionsEntity.institution.getRatings())));
                nurseMannerBar.setStarMark(Float.parseFloat(valueOrZero(institutionsEntity.institution.getRatings_of_nurse())));
                environmentBar.setStarMark(Float.parseFloat(valueOrZero(institutionsEntity.institution.getRatings_of_meals())));
                integrityBar.setStarMark(Float.parseFloat(valueOrZero(institutionsEntity.institution.getRatings_of_hospital())));
                idoctorMannerBar.setStarMark(Float.parseFloat(valueOrZero(institutionsEntity.institution.getRatings_of_doctor())));
                goodFaithServiceBar.setStarMark(Float.parseFloat(valueOrZero(institutionsEntity.institution.getRatings_of_services())));

                contactsName.setText(institutionsEntity.institution.getInstitution_contacts());
                gcpUl.setText(institutionsEntity.institution.getCertified_therapy_area());
                certificateNumber.setText(institutionsEntity.institution.getCertificate_number());
                // A null date skips this row and leaves the view as inflated. An empty string
                // still reaches formatDate, as "0" via valueOrZero.
                if (institutionsEntity.institution.getAnnouncement_date() != null){
                    declarationDate.setText(CommonUtil.formatDate(valueOrZero(institutionsEntity.institution.getAnnouncement_date())));
                }
                launchProjects.setText(institutionsEntity.institution.getProjects());

                infoName.setText(institutionsEntity.institution.getEc_contacts());
                ecEmail.setText(institutionsEntity.institution.getEc_email());
                ecCall.setText(institutionsEntity.institution.getEc_telephone());
                ecFax.setText(institutionsEntity.institution.getEc_fax());
                receiveTime.setText(institutionsEntity.institution.getEc_working_days());
                officeAddress.setText(institutionsEntity.institution.getEc_address());
                // getEc_acceptable chooses between the yes and no string resources for the ethics
                // row.
                if (institutionsEntity.institution.getEc_acceptable()){
                    ethics.setText(R.string.yes);
                }
                else {
                    ethics.setText(R.string.no);
                }
                introduction.setText(institutionsEntity.institution.getBrief_introduction());

            }
            else {
                new MessageDialog(this, "错误", institutionsEntity.error, null, null, false).show();
            }
        }
    }

    @Override
    protected void initSystemBar() {
        super.initSystemBar();
        // The title bar set up by the base class holds a middle title view, reused here for this
        // screen's name.
        TextView midTitle = (TextView) titleView.findViewById(R.id.tv_midtitle);
        midTitle.setText(R.string.organization_datails);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must exist before initSystemBar and initViews look up views,
        // and the request goes out last so onResult finds the view fields set.
        setContentView(R.layout.activity_organization_datails);
        initSystemBar();
        initViews();
        loadInstitution();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
