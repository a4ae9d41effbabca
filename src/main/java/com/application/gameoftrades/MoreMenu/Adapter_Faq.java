/*
 * Binds a list of question-and-answer items to RecyclerView rows, numbering each row from its
 * position.
 */
package com.application.gameoftrades.MoreMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.util.ArrayList;

public class Adapter_Faq extends RecyclerView.Adapter<Adapter_Faq.ViewHolder> {

    private Context mContext;
    private ArrayList<POJO_Faq> pojoArrayList;

    private int questionNo;
    private String question, answer;


    public Adapter_Faq(Context mContext, ArrayList<POJO_Faq> pojoArrayList) {
        this.mContext = mContext;
        this.pojoArrayList = pojoArrayList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_faq, parent, false);
        return new ViewHolder(view);

    }

    /**
     * Numbering is one-based: position 0 shows "Q1" and position 4 shows "Q5". The question,
     * answer and number fields are overwritten on every bind, so they only hold the values of the
     * row bound last.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        questionNo = position + 1;

        question = pojoArrayList.get(position).getQuestion();
        answer = pojoArrayList.get(position).getAnswer();

        holder.tvQuestionNo.setText("Q" + questionNo);
        holder.tvQuestion.setText(question);
        holder.tvAnswer.setText(answer);

    }

    /**
     * The row count follows the list passed to the constructor, which is kept by reference, so
     * items added to it show only after the adapter is notified.
     */
    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    /**
     * Looks up the three row TextViews once per inflated row, so binds don't search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvQuestionNo, tvQuestion, tvAnswer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvQuestionNo = itemView.findViewById(R.id.component_faq_tv_question_number);
            tvQuestion = itemView.findViewById(R.id.component_faq_tv_question);
            tvAnswer = itemView.findViewById(R.id.component_faq_tv_answer);

        }
    }

}
