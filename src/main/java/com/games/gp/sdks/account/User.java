package com.games.gp.sdks.account;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Users sort with online ones first, then by later lastLoginTime, then by nickname.
 */
public class User implements Comparable<User> {
	/**游客登录*/
	public static final int TYPE_GUEST =0 ;
	/**第三方登录*/
	public static final int TYPE_OTHER = 1 ;
	/**登录账户*/
	public String username;
	/**登录密码*/
	public String password;
	/**邮箱*/
	public String email;
	/**昵称*/
	public String nickname;
	/** 称号 **/
	public String signature;
	/**头像url*/
	public String avatar;
	/** 系统头像 **/
	public int systemAvatar = 0;
	/** 性别 **/
	public int gender = -1;
	/**用户标识id*/
	public int uid;
	/**用户类型*/
	public int userType;
	/**用户游戏分数*/
	public int score;
	/**新人注册时间*/
	public long regTime;
	/**登录时间*/
	public long loginTime;
	/**上次登录时间*/
	public long lastLoginTime;
	/**已玩游戏名*/
	public SparseArray<String> playedAppNams;
	/**joycoin*/
	public long joyCoin;

	public String appName;
	/**省份*/
	public int province;
	/**是否修改过用户名*/
	public boolean isUpdateUsername = false;
	/** 是否在线 **/
	public boolean isOnline;
	/**是否在盒子上线*/
	public boolean isGameboxOnline;
	/**是否记住密码*/
	public boolean isRememberPwd=true;
	/**是否自动登录*/
	public boolean isAutoLogin=true;
	/** token **/
	public Token token;
	/**游戏登录方式*/
	public int type;

	public ArrayList<String> hasSelectInfos;

	/** 用户名 **/
	public static final String UPDATE_PARAM_USERNAME = "username";

	/**
	 * 昵称
	 */
	public static final String UPDATE_PARAM_NICKNAME = "nickname";
	/**
	 * 城市编号
	 */
	public static final String UPDATE_PARAM_PROVINCE = "city";
	/**
	 * 头像id
	 */
	public static final String UPDATE_PARAM_AVATAR = "avatar";
	/**
	 * 在线的在前，再按上次登录时间倒序排列
	 */
	public int compareTo(User another) {
		if (isOnline && (!another.isOnline)) { // 在线的在前
			return - 1;
		} else if ((isOnline && another.isOnline) ||(!isOnline && !another.isOnline)) { // 双方在线状态相同
			if (lastLoginTime > another.lastLoginTime) { // 谁登录的晚，谁在前面
				return -1;
			} else if (lastLoginTime == another.lastLoginTime) {// 如果两个用户是同一时间登录的(几乎不可能发生)，就按昵称排序
				// A missing nickname sorts as an empty one.
				String name = nickname == null ? "" : nickname;
				return name.compareTo(another.nickname == null ? "" : another.nickname);
			} else {
				return 1;
			}
		} else {
			// Reached only when this user is offline and the other is online.
			return 1;
		}
	}
}
