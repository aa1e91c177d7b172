/*
 * Main-thread handler for player events. Message 1 opens a text input dialog seeded with the
 * player's selection start and text. Message 2 routes a URL from the Bundle in obj to
 * LoadingActivity, a toast or ForumActivity, then finishes the player. Message 3 saves the
 * UserInfo in obj to AccountRepository unless that qq is already stored.
 */
package com.garbelix.flash.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.model.UserInfo;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.account.AccountRepository;
import com.garbelix.flash.ui.base.DialogHelper;

final class PlayerMessageHandler extends Handler {

    final PlayerActivity activity;

    PlayerMessageHandler(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            // onInputPending runs before the dialog opens; PlayerInputCallback re-enables input
            // when the dialog closes either way.
            activity.onInputPending();
            DialogHelper.showInputDialog(activity, 
                    new PlayerInputCallback(this), 
                    PlayerActivity.player.selectionGetStartIndex(),
                    PlayerActivity.player.textFieldGetText());
        } else if (message.what == 2) {
            ((ActivityStack) AppEngine.getInstance().getComponent((byte) 10)).isOnlyType((byte) 99);
            // With no Bundle the player still finishes without opening anything.
            if (message.obj != null) {
                Bundle bundle = (Bundle) message.obj;
                String url = bundle.getString("openUrl");
                // openUrl is removed, so the Bundle passed on carries the URL only under playUrl
                // or forumUrl.
                bundle.remove("openUrl");
                if (url.contains("&fpmod=mrfpinternal")) {
                    int sidEnd;
                    bundle.putString("playUrl", url);
                    // sidStart is indexOf plus 4, which is 3 when sid= is absent, but the ternary
                    // below then stores null. E.g. a?x=1&sid=ab12&fpmod=mrfpinternal gives sid
                    // ab12, ended by the next ampersand; with no ampersand after it, the sid runs
                    // to the end.
                    int sidStart = url.indexOf("sid=") + 4;
                    int ampIndex = url.indexOf("&", sidStart);
                    if (ampIndex == -1)
                        sidEnd = url.length();
                    else
                        sidEnd = ampIndex;
                    bundle.putString("sid", url.contains("sid=") ? url.substring(sidStart, sidEnd) : null);
                    ActivityLauncher.startActivityWithAction(activity, activity.flashInfo.actionName, bundle, LoadingActivity.class);
                } else if (url.contains("/error?") || url.contains("/reminder?")) {
                    // Error and reminder URLs show a long toast and open nothing.
                    Toast.makeText(activity, "\u94FE\u63A5\u5931\u8D25,\u8BF7\u68C0\u67E5\u60A8\u7684\u7F51\u7EDC", Toast.LENGTH_LONG).show();
                } else if (!url.contains("/index?") && !url.contains("/game?") && !url.contains("/score?")) {
                    // Reached only when the URL contains none of /index?, /game? or /score?; URLs
                    // with those open nothing.
                    bundle.putString("forumUrl", url);
                    ActivityLauncher.startActivityWithAction(activity, activity.flashInfo.actionName, bundle, ForumActivity.class);
                }
            }
            activity.finish();
        } else if (message.what == 3) {
            UserInfo userInfo = (UserInfo) message.obj;
            // Duplicates are skipped by checking hasAccount on the qq field before saving.
            if (userInfo != null && !AccountRepository.getInstance().hasAccount(userInfo.qq))
                AccountRepository.getInstance().saveAccount(userInfo);
        }
    }
}
