/*
 * Fills one leaderboard row per team with the user and team name, a currency-formatted prize,
 * points, rank, avatar, a movement icon and a background colour. Each bind reads the signed-in
 * user's id from the stored profile so that user's own teams can be tinted. The background is
 * chosen in a fixed order: rank 1 first, then the user's own team, then alternating shades by
 * position. The Context used for images and colours is captured when a holder is created. getTeams
 * returns the same list the rows are drawn from.
 */
package com.application.gameoftrades.Leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.text.NumberFormat;
import java.util.List;

public class Adapter_Leaderboard extends RecyclerView.Adapter<Adapter_Leaderboard.ViewHolder> {
	private String TAG = "AdapterLeaderboard";
	private Context mContext;
	/**
	 * Uses the device's default locale, so the grouping separator and decimal mark vary with it.
	 */
	private NumberFormat amountFormat = NumberFormat.getInstance();
	
	private String username, playerUserid, teamName, prizeMoney, userProfile, currentUserid,
	teamStatus, teamPoints, teamRank, contestStatus;
	
	private List<Pojo_Team> pojoTeamList;
	
	public Adapter_Leaderboard(List<Pojo_Team> pojoTeams) {
		pojoTeamList = pojoTeams;
	}
	
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_leaderboard_main_team_row, parent, false);

		// Binds depend on this field, so no row can be bound before a holder has been created
		// through this method.
		mContext = parent.getContext();
		
		return new ViewHolder(v);
	}
	
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		// A new handler is built on every bind, and the profile's "userid" entry is cast to
		// String.
		SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(mContext);
		
		currentUserid = (String) sharedPreferenceHandler.getProfile().get("userid");
		playerUserid = pojoTeamList.get(position).getUserId();
		username = pojoTeamList.get(position).getUsername();
		teamName = pojoTeamList.get(position).getTeamName();
		prizeMoney = pojoTeamList.get(position).getPrizeMoney();
		userProfile = pojoTeamList.get(position).getUserProfile();
		teamPoints = pojoTeamList.get(position).getTeamPoints();
		teamRank = pojoTeamList.get(position).getTeamRank();
		teamStatus = pojoTeamList.get(position).getTeamStatus();
		
		amountFormat.setGroupingUsed(true);
		
		holder.tvUserAndTeamName.setText(username+" | TEAM "+teamName);
		// prizeMoney must parse as a double or the bind throws. For example, "12500" becomes
		// "₹12,500" in a locale that groups with commas, and "1500.5" becomes "₹1,500.5".
		holder.tvPrizeMoney.setText("₹"+amountFormat.format(Double.parseDouble(prizeMoney)));
		holder.tvPoints.setText(teamPoints);
		holder.tvRank.setText("#"+teamRank);
		
		// The else branch sets the default image explicitly, so a recycled holder never keeps the
		// previous team's avatar.
		if (!userProfile.isEmpty()) {
			Glide.with(mContext).load(userProfile).fitCenter().placeholder(R.drawable.my_profile).into(holder.civProfile);
		} else {
			holder.civProfile.setImageResource(R.drawable.my_profile);
		}
		
		// A prize of zero or less hides the prize block, and GONE also removes the space it took
		// up.
		if (Double.parseDouble(prizeMoney) > 0) {
			holder.llPrizeMoney.setVisibility(View.VISIBLE);
		} else {
			holder.llPrizeMoney.setVisibility(View.GONE);
		}

		// Any status other than "up" or "down", including an empty one, gets the neutral icon.
		if (teamStatus.equals("up")) {
			holder.ivTeamStatus.setImageResource(R.drawable.ic_leaderboard_team_up);
		} else if (teamStatus.equals("down")) {
			holder.ivTeamStatus.setImageResource(R.drawable.ic_dropdown);
		} else {
			holder.ivTeamStatus.setImageResource(R.drawable.ic_leaderboard_team_neutral);
		}

		// The string comparison means only exactly "1" counts, and rank 1 takes priority even for
		// the user's own team. For example, a team at position 4 that is not ranked 1 and not the
		// user's own gets light grey, while position 5 gets dark white.
		if (teamRank.equals("1")) {
			holder.llMain.setBackgroundColor(mContext.getResources().getColor(R.color.colorLightYellow));
		} else if (currentUserid.equals(playerUserid)) {
			holder.llMain.setBackgroundColor(mContext.getResources().getColor(R.color.colorLightestBlue));
		} else if (position % 2 == 0) {
			holder.llMain.setBackgroundColor(mContext.getResources().getColor(R.color.colorLightGrey));
		} else {
			holder.llMain.setBackgroundColor(mContext.getResources().getColor(R.color.colorDarkWhite));
		}
	}
	
	@Override
	public int getItemCount() {
		return pojoTeamList.size();
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tvUserAndTeamName, tvPrizeMoney, tvPoints, tvRank, tvTeamStatus;
		private ImageView ivTeamStatus;
		private CircularImageView civProfile;
		private LinearLayout llMain, llPrizeMoney;
		
		public ViewHolder(@NonNull View itemView) {
			super(itemView);
			
			llMain = itemView.findViewById(R.id.component_leaderboard_main_team_row_ll_main);
			llPrizeMoney = itemView.findViewById(R.id.component_leaderboard_main_team_row_ll_prize_money);
			civProfile = itemView.findViewById(R.id.component_leaderboard_main_team_civ_profile);
			tvUserAndTeamName = itemView.findViewById(R.id.component_leaderboard_main_team_row_tv_player_team_name);
			tvPrizeMoney = itemView.findViewById(R.id.component_leaderboard_main_team_row_tv_price);
			tvPoints = itemView.findViewById(R.id.component_leaderboard_main_team_row_tv_points);
			tvRank = itemView.findViewById(R.id.component_leaderboard_main_team_row_tv_rank);
			ivTeamStatus = itemView.findViewById(R.id.component_leaderboard_main_team_row_iv_status);
			tvTeamStatus = itemView.findViewById(R.id.component_leaderboard_main_team_row_tv_team_status);
		}
	}
	
	/**
	 * Returns the adapter's own list, not a copy, so changes to it alter what the adapter shows.
	 */
	public List<Pojo_Team> getTeams() {
		return pojoTeamList;
	}
	
}
