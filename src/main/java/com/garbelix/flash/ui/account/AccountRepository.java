/*
 * Lazily created singleton that writes accounts to the user_info table and keeps the engine's
 * current sid and pending data in step with the chosen account. saveAccount and activateAccount
 * both make the given account current: they store its token as the sid in AppEngine and under SID
 * in ConfigStore, and its qq as pending data. deleteAccount clears the current sid only when the
 * deleted account held it.
 */
package com.garbelix.flash.ui.account;

import com.garbelix.flash.cache.BitmapUtils;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.model.UserInfo;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.UserInfoTableManager;
import com.garbelix.flash.engine.AppEngine;

public final class AccountRepository {
    private static AccountRepository instance = null;
    private UserInfoTableManager userStore = null;

    private AccountRepository() {
    }

    /**
     * synchronized so two threads cannot each create their own instance.
     */
    public static synchronized AccountRepository getInstance() {
        if(instance ==null){
            instance = new AccountRepository();
        }
        return instance;
    }


    /**
     * The table manager is resolved on first use and cached, so later calls reuse the same one.
     */
    private UserInfoTableManager getUserStore() {
        if(this.userStore==null){
            this.userStore = (UserInfoTableManager) ((DatabaseManager) AppEngine.getInstance().getComponent((byte) 4)).getTableManager("user_info");
        }
        return this.userStore;
    }

    public final boolean saveAccount(UserInfo userInfo){
        boolean isSuccess = false ;
        // avatarData is cleared first so stale bytes are never saved for an account without a
        // bitmap.
        userInfo.avatarData = null;
        if(userInfo.imgBmp!=null){
            userInfo.avatarData = BitmapUtils.bitmapToBytes(userInfo.imgBmp);
        }
        // An insert result of -1 counts as failure, but the account is still made current below
        // whatever the result.
        isSuccess= this.getUserStore().insertUserInfo(userInfo)!=-1;
        AppEngine.getInstance().setSid(userInfo.token);
        AppEngine.getInstance().setPendingData(userInfo.qq);
        ConfigStore.putString("SID", userInfo.token);
        return isSuccess;
    }
    public final boolean deleteAccount(UserInfo userInfo){
        boolean isSuccess = this.getUserStore().deleteUserInfo(userInfo.qq) !=-1;
        // The row is deleted by qq in every case; the sid is reset only when this account's token
        // is the current one.
        if(AppEngine.getInstance().getSid().equals(userInfo.token)){
            AppEngine.getInstance().resetSid();
        }
        return isSuccess;
    }
    public static boolean activateAccount(UserInfo userInfo){
        AppEngine.getInstance().setSid(userInfo.token);
        AppEngine.getInstance().setPendingData(userInfo.qq);
        return ConfigStore.putString("SID", userInfo.token);
    }

    public final boolean hasAccount(String qq){
        return this.getUserStore().hasUserInfo(qq);
    }


}
