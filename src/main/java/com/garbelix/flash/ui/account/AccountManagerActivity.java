/*
 * Lists saved accounts from the user_info table and lets the user switch to one, add one through
 * LoginActivity, or toggle a delete mode. The accounts list and the modifying flag are
 * package-visible because AccountListAdapter and DeleteConfirmCallback read and change them
 * directly. refreshAccounts reloads the list from the store on creation, on resume and on a new
 * intent, then notifies the adapter. Picking a row activates its account and then opens either a
 * loading screen for a game or the game zone.
 */
package com.garbelix.flash.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.UserInfo;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.UserInfoTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.ui.LoadingActivity;
import com.garbelix.flash.ui.base.BaseActivity;
import com.garbelix.flash.ui.gamezone.GameZoneActivity;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Holds raw UserInfo items. refreshAccounts replaces the whole list, while
     * DeleteConfirmCallback removes items from it in place.
     */
    List accounts = new ArrayList();
    AccountListAdapter adapter;
    private View footerView;
    private ImageView footerLine;
    private View backButton;
    private ImageView modifyButton;
    /**
     * When true, rows show a delete button instead of the active-account check. Only the modify
     * button toggles it.
     */
    boolean modifying;
    private UserInfoTableManager userStore;
    /**
     * The game passed in as param_gameid. It is 0 when the extra is absent, and 0 means no game is
     * launched after switching.
     */
    private int gameId;

    @Override
    public final void initViews() {
        this.setContentView(R.layout.account_manager);
        Logger.debug("AccountManagerActivity", "[on create]" + getIntent().getFlags());
        this.gameId = getIntent().getIntExtra("param_gameid", 0);
        this.userStore = (UserInfoTableManager) ((DatabaseManager) AppEngine.getInstance().getComponent((byte) 4)).getTableManager("user_info");
        this.listView = ((ListView) findViewById(R.id.account_list));
        this.adapter = new AccountListAdapter(this);
        this.footerView = LayoutInflater.from(this).inflate(R.layout.account_footer, null);
        this.footerLine = ((ImageView)this.footerView.findViewById(R.id.footer_line));
        this.footerView.setOnClickListener(this);
        // The footer is added before setAdapter and marked not selectable, so taps on it go to
        // onClick rather than onItemClick. Because it sits after every account row, list positions
        // still map directly onto accounts.
        listView.addFooterView(this.footerView, null, false);
        listView.setAdapter(this.adapter);
        // Needs userStore, adapter and footerLine to be set first, since refreshAccounts uses all
        // three.
        this.refreshAccounts();
        listView.setOnItemClickListener(this);
        this.backButton = findViewById(R.id.account_back);
        this.backButton.setOnClickListener(this);
        this.modifyButton = (ImageView) findViewById(R.id.account_modify);
        this.modifying = false;
        this.modifyButton.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("AccountManagerActivity", "[on new intent]" + intent.getFlags());
        refreshAccounts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("AccountManagerActivity", "[on resume]" + getIntent().getFlags());
        refreshAccounts();
    }

    private void refreshAccounts(){
        this.accounts = this.userStore.queryAllUserInfo();
        // With no accounts, the divider line above the add-account footer is hidden.
        if(accounts.size()==0){
            this.footerLine.setVisibility(View.GONE);
        }else {
            this.footerLine.setVisibility(View.VISIBLE);
        }
        this.adapter.notifyDataSetChanged();
    }
    @Override
    public final byte getPageType() {
        return 8;
    }

    @Override
    public void onClick(View v) {
        // The footer opens LoginActivity with isNewLogin set, which stops the login page from
        // being prefilled with the last account.
        if (v==this.footerView) {
            AppEngine.getInstance().getComponent((byte) 1);
            StatisticsReporter.incrementCounter("k29");
            Bundle bundle = new Bundle();
            bundle.putBoolean("isNewLogin", true);
            ActivityLauncher.startActivityWithBundle(this, bundle, LoginActivity.class);
        } else if (v==this.backButton) {
            finish();
        } else if (v==this.modifyButton) {
            // Flips delete mode, swaps the button icon, then redraws every row so each marker
            // changes.
            this.modifying = !modifying ;
            if(modifying){
                this.modifyButton.setImageResource(R.drawable.ok);
            }else{
                this.modifyButton.setImageResource(R.drawable.modify);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long itemId) {
        // finish only schedules the close, so the rest of this method still runs afterwards.
        finish();
        UserInfo userInfo = (UserInfo) this.accounts.get(pos);
        // The account is re-activated only when it is not already current. activateAccount writes
        // its token as the sid to both the engine and ConfigStore.
        if(!AppEngine.getInstance().getSid().equals(userInfo.token)){
            AccountRepository.getInstance();
            AccountRepository.activateAccount(userInfo);
        }
        if(this.gameId!=0){
            Bundle bundle = new Bundle();
            // The game id is passed on as a string, under the same key name it arrived with.
            bundle.putString("param_gameid", String.valueOf(this.gameId));
            ActivityLauncher.startActivityWithAction(this, "android.intent.action.MAIN", bundle, LoadingActivity.class);
        }else{
            ActivityLauncher.startActivity(this, GameZoneActivity.class);
        }
    }

}
