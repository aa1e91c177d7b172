/*
 * Click listener that opens ForumActivity with the MAIN action and a Bundle whose forumUrl is a
 * fixed address; nothing from the view or the activity goes into the bundle.
 */
package com.garbelix.flash.ui;

import android.os.Bundle;
import android.view.View;

import com.garbelix.flash.cache.ActivityLauncher;

final class NetGameForumListener implements View.OnClickListener {

    final NetGameIntroduceActivity activity;

    NetGameForumListener(NetGameIntroduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("forumUrl", "http://www.baidu.com");
        ActivityLauncher.startActivityWithAction(activity, "android.intent.action.MAIN", bundle, ForumActivity.class);
    }
}
