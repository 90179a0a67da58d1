/*
 * Shows one row per question, with a title and four radio options labelled A to D. The option
 * texts come from the question's name, hint, remark and type. Which option starts checked comes
 * from four boolean flags on the question: enabled, required, multiple and visible. When the
 * adapter is editable, checking an option writes back into that same question object, setting its
 * flag true and the other three false. The caller's list therefore holds the user's choices. Every
 * call inflates a fresh row.
 */
package com.fenvetia.androidrecruit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.entity.ElutionDetail;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Fixed at construction. It decides whether the options can be tapped and whether listeners
     * that change the question flags are attached.
     */
    private boolean editable;
    private List<ElutionDetail.QuestionDetail> questions;

    public  QuestionAdapter(Context context, List<ElutionDetail.QuestionDetail> questions, boolean editable) {
        this.context=context;
        this.questions=questions;
        this.editable=editable;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        QuestionViewHolder qestionViewHolder;
        // Recycled views are not reused; every row is inflated anew.
        convertView=null;
        // Because the row is always new, no stale checked state or listener from another question
        // can carry over. The one-way check logic below depends on that.
        if(convertView==null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.item_questions,null,false);
            qestionViewHolder=new QuestionViewHolder();
            qestionViewHolder.title=(TextView)convertView.findViewById(R.id.tv_title);
            qestionViewHolder.optionA=(RadioButton)convertView.findViewById(R.id.rb_A);
            qestionViewHolder.optionB=(RadioButton)convertView.findViewById(R.id.rb_B);
            qestionViewHolder.optionC=(RadioButton)convertView.findViewById(R.id.rb_C);
            qestionViewHolder.optionD=(RadioButton)convertView.findViewById(R.id.rb_D);
            convertView.setTag(qestionViewHolder);
        }else {
            qestionViewHolder=(QuestionViewHolder)convertView.getTag();
        }
        qestionViewHolder.title.setText(questions.get(position).getDefaultValue());
        // The flags are tested in the order enabled, required, multiple, visible, and only the
        // first true one checks its button. For example, required and visible both true checks B
        // only. All four false leaves every option unchecked.
        if(questions.get(position).getEnabled())
            qestionViewHolder.optionA.setChecked(true);
        else  if(questions.get(position).getRequired())
            qestionViewHolder.optionB.setChecked(true);
        else  if(questions.get(position).getMultiple())
            qestionViewHolder.optionC.setChecked(true);
        else  if(questions.get(position).getVisible())
            qestionViewHolder.optionD.setChecked(true);

        // The listeners are attached after the initial setChecked calls, so setting the starting
        // selection does not fire them and rewrite the flags.
        if(editable){
            qestionViewHolder.optionA.setEnabled(true);
            qestionViewHolder.optionB.setEnabled(true);
            qestionViewHolder.optionC.setEnabled(true);
            qestionViewHolder.optionD.setEnabled(true);
            // Each listener acts only when its button becomes checked. It sets all four flags so
            // that exactly one is true, matching the single chosen option, and an option becoming
            // unchecked changes nothing.
            qestionViewHolder.optionA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // position is final so the listener can capture it; it refers to the
                        // question this row was bound to.
                        questions.get(position).setEnabled(true);
                        questions.get(position).setRequired(false);
                        questions.get(position).setMultiple(false);
                        questions.get(position).setVisible(false);
                    }
                }
            });
            qestionViewHolder.optionB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        questions.get(position).setEnabled(false);
                        questions.get(position).setRequired(true);
                        questions.get(position).setMultiple(false);
                        questions.get(position).setVisible(false);
                    }
                }
            });
            qestionViewHolder.optionC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        questions.get(position).setEnabled(false);
                        questions.get(position).setRequired(false);
                        questions.get(position).setMultiple(true);
                        questions.get(position).setVisible(false);
                    }
                }
            });
            qestionViewHolder.optionD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        questions.get(position).setEnabled(false);
                        questions.get(position).setRequired(false);
                        questions.get(position).setMultiple(false);
                        questions.get(position).setVisible(true);
                    }
                }
            });
        }else {
            // In read-only mode the options are disabled and no listeners are attached, so the
            // question flags cannot change from this row.
            qestionViewHolder.optionA.setEnabled(false);
            qestionViewHolder.optionB.setEnabled(false);
            qestionViewHolder.optionC.setEnabled(false);
            qestionViewHolder.optionD.setEnabled(false);
        }
        // The letter prefix is joined by string concatenation, so a null field shows as "null"
        // after the prefix.
        qestionViewHolder.optionA.setText("A:"+questions.get(position).getName());
        qestionViewHolder.optionB.setText("B:"+questions.get(position).getHint());
        qestionViewHolder.optionC.setText("C:"+questions.get(position).getRemark());
        qestionViewHolder.optionD.setText("D:"+questions.get(position).getType());
        return convertView;
    }

    /**
     * Holds the title and the four option buttons of one freshly inflated question row.
     */
    class QuestionViewHolder{
        TextView title;
        RadioButton optionA;
        RadioButton optionB;
        RadioButton optionC;
        RadioButton optionD;
    }
}
