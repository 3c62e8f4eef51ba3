/*
 * Pays a game-wall reward on click. It marks the game as claimed in the dialog's preferences and
 * passes rewardMul * 10 to the dialog's callback (rewardMul 2 gives 20.0). It then redraws the
 * list and logs the reward with the position and package.
 */
package com.games.gp.sdks.exit;

import android.view.View;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;

class ExitMoreRewardListener implements View.OnClickListener {

	final GameShowData data;
	final ExitMoreDialog dialog;
	final int position;

	ExitMoreRewardListener(ExitMoreDialog dialog, GameShowData data, int position) {
		this.dialog = dialog;
		this.data = data;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		Logger.e("\u83b7\u53d6\u5956\u52b1");
		dialog.setAlreadyGetReward(data);
		if (dialog.mCallback != null) {
			dialog.mCallback.OnGMGWallReward(data.rewardMul * 10.0F);
		}
		dialog.mAdapter.notifyDataSetChanged();
		AdController.getInstance().SendNotAdLog("gp_wall_reward", position,
				Tools.getRealPackageName(data.packageName));
	}
}
