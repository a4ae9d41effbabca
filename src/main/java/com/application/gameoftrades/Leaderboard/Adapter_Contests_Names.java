/*
 * Shows contest names in a RecyclerView and highlights the row whose sub-contest id matches one
 * selected contest held in a static field, which all instances share. Each bind re-reads that
 * selection, so after setSelectedUserContest is called, notifying the adapter recolours the rows.
 * A row click sends its adapter position to the caller's InterfaceContestName.
 * getSelectedContestPosition maps the shared selection back to a row index. The selection must be
 * set before any row is bound.
 */
package com.application.gameoftrades.Leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.MenuMyContest.POJO_User_Contest;
import com.application.gameoftrades.R;

import java.util.ArrayList;

public class Adapter_Contests_Names extends RecyclerView.Adapter<Adapter_Contests_Names.ViewHolder> {
	private String TAG = "Leaderboard_Main";
	private String selectedContestId, contestName, contestId;
	private ArrayList<POJO_User_Contest> pojoArrayList;
	private Context mContext;
	private InterfaceContestName anInterface;
	/**
	 * Static, so it outlives any one adapter and is the same for all of them; onBindViewHolder and
	 * getSelectedContestPosition read its sub-contest id without a null check.
	 */
	public static POJO_User_Contest selectedUserContest;
	
	public Adapter_Contests_Names(Context mContext, ArrayList<POJO_User_Contest> pojoArrayList, InterfaceContestName anInterface) {
		this.mContext = mContext;
		this.pojoArrayList = pojoArrayList;
		this.anInterface = anInterface;
	}
	
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_leaderboard_main_contest_name_row, parent, false);
		return new ViewHolder(v);
	}
	
	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		contestName = pojoArrayList.get(position).getContestName();
		contestId = pojoArrayList.get(position).getSubcontestid();

		// Read on every bind rather than cached, so a changed selection shows as soon as rows
		// rebind.
		selectedContestId = getSelectedUserContest().getSubcontestid();

		holder.tvContestName.setText(contestName);
		
		// equals is called on the row's id, so each row needs a non-null sub-contest id.
		if (contestId.equals(selectedContestId)) {
			holder.tvContestName.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen));
		} else
			holder.tvContestName.setBackgroundColor(mContext.getResources().getColor(R.color.colorContestCircleGreen));
	}
	
	
	@Override
	public int getItemCount() {
		return pojoArrayList.size();
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tvContestName;
		
		public ViewHolder(@NonNull View itemView) {
			super(itemView);
			
			tvContestName = itemView.findViewById(R.id.component_leaderboard_main_contest_name_row_tv);
			
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row has
					// no current position, and that value is passed on as is.
					anInterface.onItemClick(getAdapterPosition());
				}
			});
		}
		
		
	}
	
	public interface InterfaceContestName {
		void onItemClick(int position);
	}
	
	public static void setSelectedUserContest(POJO_User_Contest pojoUserContest) {
		selectedUserContest = pojoUserContest;
	}
	
	public static POJO_User_Contest getSelectedUserContest() {
		return selectedUserContest;
	}
	
	public int getSelectedContestPosition() {
		int position;
		
		// Fallback result if no id matches below: the index of an element equal to the selection,
		// or -1 if none is.
		position = pojoArrayList.indexOf(getSelectedUserContest());
		
		// Match by sub-contest id, since the selected contest may be a different instance
		for (int i=0; i<pojoArrayList.size(); i++) {
			// The loop has no break, so when several rows share the id the last one wins.
			if (pojoArrayList.get(i).getSubcontestid().equals(getSelectedUserContest().getSubcontestid())) {
				position = i;
			}
		}
		
		return position;
	}
}
