/*
 * Wraps the ranking service's HTTP endpoints. Each method starts from the request parameters that
 * BaseNet.getBasicParams supplies, appends its own fields as name/value pairs, posts them with
 * HttpClientUtil.postString and returns the response body. Any exception is logged and the method
 * returns an empty string, so callers cannot tell a failed request from an empty reply. Numbers
 * are sent in their Java string form; for example, a float of 10 becomes "10.0" and -2.5 becomes
 * "-2.5".
 */
package com.games.gp.sdks.account.rank;

import android.content.Context;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.BaseNet;
import com.games.gp.sdks.account.HttpClientUtil;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CommonRankNet extends BaseNet {
	/**
	 * 构造函数
	 * @param context
	 */
	public CommonRankNet(Context context) {
		super(context);
	}

	public String setPvpRank(String type, float rankChange) {
		String result = "";
		try {
			List<BasicNameValuePair> args = this.getBasicParams();
			// rankChange is sent as given, negative values included, unlike the clamped bounds in
			// getPvpRank.
			args.add(new BasicNameValuePair("value", rankChange + ""));
			args.add(new BasicNameValuePair("type", type));
			result = HttpClientUtil.postString("https://service.ranking.example/commonpvp/setRank", args);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return result;
	}
	
	public String getPvpRank(String type, int start, int end, boolean old) {
		String result = "";
		try {
			List<BasicNameValuePair> args = this.getBasicParams();
			// Negative bounds are clamped to 0, so start -5 and end 20 send startR 0 and endR 20;
			// a start greater than end is passed through as is.
			args.add(new BasicNameValuePair("startR", Math.max(0, start) + ""));
			args.add(new BasicNameValuePair("endR", Math.max(0, end) + ""));
			args.add(new BasicNameValuePair("type", type));
			// The flag goes out as 1 or 0, not as true or false.
			args.add(new BasicNameValuePair("old", (old ? 1: 0) + ""));
			result = HttpClientUtil.postString("https://service.ranking.example/commonpvp/getRank", args);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return result;
	}
	
	public String setPvpArchive(String data) {
		String result = "";
		try {
			List<BasicNameValuePair> args = this.getBasicParams();
			args.add(new BasicNameValuePair("data", data));
			result = HttpClientUtil.postString("https://service.ranking.example/commonpvp/setArchive", args);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return result;
	}
	
	public String getPvpArchive() {
		String result = "";
		try {
			List<BasicNameValuePair> args = this.getBasicParams();
			// Only the basic parameters are posted, so they alone identify whose archive is read.
			result = HttpClientUtil.postString("https://service.ranking.example/commonpvp/getArchive", args);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return result;
	}

    public String getNearUsers(String type, float value) {
		String result = "";
		try {
			List<BasicNameValuePair> args = this.getBasicParams();
			args.add(new BasicNameValuePair("value", value + ""));
			args.add(new BasicNameValuePair("type", type));
			result = HttpClientUtil.postString("https://service.ranking.example/commonpvp/getNearUsers", args);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return result;
    }

    public String getPvpRival(String type, String fUserId) {
		String result = "";
		try {
			List<BasicNameValuePair> args = this.getBasicParams();
			// fUserId is passed as given, with no check for null or empty.
			args.add(new BasicNameValuePair("fuid", fUserId));
			args.add(new BasicNameValuePair("type", type));
			result = HttpClientUtil.postString("https://service.ranking.example/commonpvp/getRival", args);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return result;
    }

    public String setRanks(String rank_type, float score, float score_ext, String black_ext_rules) {
		String result = "";
		try {
			List<BasicNameValuePair> args = this.getBasicParams();
            args.add(new BasicNameValuePair("rank_type", rank_type));
            // black_ext_rules is sent as given, here and in getRanks.
            args.add(new BasicNameValuePair("black_ext_rules", black_ext_rules));
            args.add(new BasicNameValuePair("score", score + ""));
            args.add(new BasicNameValuePair("score_ext", score_ext + ""));
			result = HttpClientUtil.postString("https://service.ranking.example/ranks/setRanks", args);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return result;
    }

    public String getRanks(String rank_type, int limit, String black_ext_rules) {
		String result = "";
		try {
			List<BasicNameValuePair> args = this.getBasicParams();
            args.add(new BasicNameValuePair("rank_type", rank_type));
            args.add(new BasicNameValuePair("black_ext_rules", black_ext_rules));
            // limit is sent without clamping, unlike the bounds in getPvpRank.
            args.add(new BasicNameValuePair("limit", limit + ""));
			result = HttpClientUtil.postString("https://service.ranking.example/ranks/getRanks", args);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return result;
    }

}
