/*
 * A lazily created singleton sits between callers and PreferenceManager for the current user's
 * profile. The cached User comes either from getLoginUserInfo, which loads it from preferences on
 * first use, or from saveLoginUserInfo, which merges a given User into it and writes the result
 * back. reset drops both the cache and the stored user. A few reads, getUserAvatar and getUserID,
 * use the cached object instead of preferences, and only reset and getLoginUserInfo are
 * synchronized.
 */
package com.ralneria.coolplay.parse;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.domain.OrderReceiveInfo;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.PreferenceManager;

import java.util.List;

/**
 * Keeps the logged-in user in memory and mirrors changes into PreferenceManager. Setters update
 * the cached User only when one is loaded; the name, nick, avatar and gender setters first load it
 * from preferences and persist only when a user exists, the others always write preferences. Many getters read
 * preferences rather than loginUser, so they return the last persisted value.
 */
public class UserProfileManager {

	/**
	 * Created on the first getInstance call; the null check and the assignment are not
	 * synchronized.
	 */
	private static UserProfileManager instance;
	/**
	 * Null until it is loaded or saved, and null again after reset; setters that go through
	 * loadLoginUser can fill it from preferences.
	 */
	private User loginUser;
	
	public static UserProfileManager getInstance() {
		if (instance == null) {
			instance = new UserProfileManager();
		}
		return instance;
	}

	private UserProfileManager() {
		
	}
	

	/**
	 * After this, the next getLoginUserInfo reloads from preferences, which no longer hold the
	 * current user.
	 */
	public synchronized void reset() {
		loginUser = null;
		PreferenceManager.getInstance().removeCurrentUserInfo();
	}

	/**
	 * Loads at most once per cache lifetime; later calls return the same object, so callers who
	 * change it change the cache.
	 */
	public synchronized User getLoginUserInfo() {
	    if(loginUser == null){
	        loginUser = PreferenceManager.getInstance().getUserInfo();
            // A stored user with no type is marked temporary in memory only; the mark reaches
            // preferences when a later setter or save writes the whole user.
            if(loginUser.getType() == null){
                loginUser.setType(Constant.USER_TYPE_TEMP);
            }
        }
		return loginUser;
	}

	/**
	 * True when a user is cached or preferences can supply one; preferences are read once for the
	 * test and again inside getLoginUserInfo.
	 */
	private boolean loadLoginUser() {
		if (loginUser == null && PreferenceManager.getInstance().getUserInfo() != null) {
			getLoginUserInfo();
		}
		return loginUser != null;
	}

	/**
	 * With no user cached or stored this does nothing, and nothing is written to preferences.
	 */
	public void setUserName(String username) {
		if (loadLoginUser()) {
			loginUser.setUsername(username);
			PreferenceManager.getInstance().setUserInfo(loginUser);
		}
	}

	/**
	 * Reads preferences, so it reflects the last persisted name, not unsaved edits to the cached
	 * user.
	 */
	public String getUserName() {
		return PreferenceManager.getInstance().getUsername();
	}

	public String getUserNick() {
		return PreferenceManager.getInstance().getUserNick();
	}

    public void setUserNick(String nick){
        if (loadLoginUser()) {
            loginUser.setNickname(nick);
            PreferenceManager.getInstance().setUserInfo(loginUser);
        }
    }

	/**
	 * Unlike the nearby getters, this reads the cached user and maps a null avatar to an empty
	 * string.
	 */
	public String getUserAvatar() {
		if(loginUser.getAvatar() == null) {
			return "";
		} else {
			return loginUser.getAvatar();
		}
	}

	public void setUserAvatar(String url) {
		if (loadLoginUser()) {
			loginUser.setAvatar(url);
			PreferenceManager.getInstance().setUserInfo(loginUser);
		}
	}


	public String getUserArea() {
		return PreferenceManager.getInstance().getUserArea();
	}

	/**
	 * This pattern, shared by the remaining setters, updates the cached user only if it is already
	 * loaded and never loads it, but always writes the single preference value.
	 */
	public void setUserArea(String area) {
		if (loginUser != null) {
			loginUser.setArea(area);
		}
		PreferenceManager.getInstance().setUserArea(area);
	}

	/**
	 * Reads the cached user and returns an empty string when none is loaded or it has no id, even
	 * if preferences hold one.
	 */
	public String getUserID() {
		if(loginUser == null || loginUser.getuId() == null) {
			return "";
		} else {
			return loginUser.getuId();
		}
	}

	public void setUserID(String uId) {
		if (loginUser != null) {
			loginUser.setuId(uId);
		}
		PreferenceManager.getInstance().setUserID(uId);
	}

    public Integer getUserGender() {
        return PreferenceManager.getInstance().getUserGender();
    }


    public void setUserGender(Integer gender) {
        if (loadLoginUser()) {
            loginUser.setGender(gender);
            PreferenceManager.getInstance().setUserInfo(loginUser);
        }
    }

	public void setUserBalance(double balance){
		if(loginUser != null){
			loginUser.setBalance(balance);
		}
        PreferenceManager.getInstance().setUserBalance(balance);
	}

	public double getUserBalance(){
		return PreferenceManager.getInstance().getUserBalance();
	}

	public void setDeposit(Double deposit){
		if(loginUser != null){
			loginUser.setDeposit(deposit);
		}
        PreferenceManager.getInstance().setUserDeposit(deposit);
	}

	public double getDeposit(){
		return PreferenceManager.getInstance().getUserDeposit();
	}

	public List<OrderReceiveInfo> getOrderReceiveInfoList(){
		return PreferenceManager.getInstance().getOrderReceiveInfoList();
	}

	public void setOrderReceiveInfoList(List<OrderReceiveInfo> orderReceiveInfoList){
		if(loginUser != null){
			loginUser.setOrderReceiveInfoList(orderReceiveInfoList);
		}
        PreferenceManager.getInstance().setOrderReceiveInfoList(orderReceiveInfoList);
	}


	public void setLiveRoomSupperManager(boolean liveRoomSupperManager){
		if(loginUser != null) {
			loginUser.setLiveRoomSupperManager(liveRoomSupperManager);
		}
		PreferenceManager.getInstance().setLiveRoomSupperManager(liveRoomSupperManager);
	}

    public void setUserAliUid(String aliUid) {
        if (loginUser != null) {
            loginUser.setAliUid(aliUid);
        }
        PreferenceManager.getInstance().setCurrentUserAliUid(aliUid);
    }
    public void setLoginUserAliAccount(String aliAccount) {
        if (loginUser != null) {
            loginUser.setAliAccount(aliAccount);
        }
        PreferenceManager.getInstance().setCurrentUserAliAccount(aliAccount);
    }

    public String getLoginUserAliAccount() {
        return PreferenceManager.getInstance().getCurrentUserAliAccount();
    }

    public String getUserAliUid() {
        return PreferenceManager.getInstance().getCurrentUserAliUid();
    }

    public String getUserPhoneNumber() {
        return PreferenceManager.getInstance().getCurrentuserPhoneNumber();
    }

    public void setUserPhoneNumber(String phoneNumber) {
        if (loginUser != null) {
            loginUser.setPhone(phoneNumber);
        }
        PreferenceManager.getInstance().setCurrentuserPhoneNumber(phoneNumber);

    }

    public void setUserToken(String token) {
        if (loginUser != null) {
            loginUser.setToken(token);
        }
        PreferenceManager.getInstance().setCurrentUserToken(token);
    }

    public String getUserToken() {
        return PreferenceManager.getInstance().getCurrentUserToken();
    }

    /**
     * Stored only in preferences; no User field mirrors it.
     */
    public void setWanTuToken(String token) {
        PreferenceManager.getInstance().setWanTuToken(token);
    }

    public String getWanTuToken() {
        return PreferenceManager.getInstance().getWanTuToken();
    }


    public void setPayLimit(int payLimit) {
        if (loginUser != null) {
            loginUser.setPayLimit(payLimit);
        }
        PreferenceManager.getInstance().setCurrentUserPayLimit(payLimit);
    }

    public Integer getPayLimit() {
        return PreferenceManager.getInstance().getCurrentUserPayLimit();
    }

    /**
     * Overrides the temporary type that getLoginUserInfo may have assigned, both in the cache and
     * in preferences.
     */
    public void setType(int type) {
        if (loginUser != null) {
            loginUser.setType(type);
        }
        PreferenceManager.getInstance().setType(type);
    }

    public int getType() {
        return PreferenceManager.getInstance().getType();
    }

    public void setStatus(int status) {
        if (loginUser != null) {
            loginUser.setStatus(status);
        }
        PreferenceManager.getInstance().setStatus(status);
    }

    public int getStatus() {
        return PreferenceManager.getInstance().getStatus();
    }

    /**
     * 保存用户信息,如果有某个字段不填写,则抛弃
     */
    public void saveLoginUserInfo(User user) {
        // A null user is ignored, leaving both the cache and preferences untouched.
        if (user == null) {
            return;
        }
        //判断当前内存中的用户是否为空
        if (loginUser == null) {
            // The caller's object itself becomes the cache, so later changes the caller makes to
            // it show through here.
            loginUser = user;
        } else {
            // Merge rule: a non-null field in user overwrites the cached one, and a null field
            // keeps the cached value. Balance and deposit are not merged here.
            if (user.getuId() != null) {
                loginUser.setuId(user.getuId());
            }

            if (user.getPhone() != null) {
                loginUser.setPhone(user.getPhone());
            }

            if (user.getUsername() != null) {
                loginUser.setUsername(user.getUsername());
            }

            if (user.getArea() != null) {
                loginUser.setArea(user.getArea());
            }

            if (user.getNickname() != null) {
                loginUser.setNickname(user.getNickname());
            }

            if (user.getAvatar() != null) {
                loginUser.setAvatar(user.getAvatar());
            }

            if (user.getGender() != null) {
                loginUser.setGender(user.getGender());
            }

            if (user.getType() != null) {
                loginUser.setType(user.getType());
            }

            if (user.getStatus() != null) {
                loginUser.setStatus(user.getStatus());
            }

            if (user.getToken() != null) {
                loginUser.setToken(user.getToken());
            }

            // Fields that other setters in this class handle, such as the ali uid, ali account,
            // order receive list and live-room manager flag, are not copied here and keep their
            // cached values.
            if (user.getAliPayInfo() != null) {
                loginUser.setAliPayInfo(user.getAliPayInfo());
            }

            if (user.getPayLimit() != null) {
                loginUser.setPayLimit(user.getPayLimit());
            }
        }
        // Persists the whole merged user in one write, including the fields merged in and those
        // kept from the cache.
        PreferenceManager.getInstance().setUserInfo(loginUser);
    }
    
}
