/*
 * Builds a game introduction page. It inflates a content layout into the page's container and
 * keeps references to its title image, message, screenshot and service views. The forum button is
 * wired to NetGameForumListener, and the horizontal screenshot strip is filled with five empty
 * image slots sized in dp. onClick handles only the back button, which closes the page.
 */
package com.garbelix.flash.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.CodecUtils;
import com.garbelix.flash.ui.base.BaseActivity;

public class NetGameIntroduceActivity extends BaseActivity implements View.OnClickListener{
	private View backButton;
	private LinearLayout shotLayout;
	private ImageView titleImage;
	private TextView msgTitleView;
	private TextView msgDateView;
	private TextView msgContentView;
	private TextView bbsButton;
	private TextView shotTitleView;
	private TextView serviceTitleView;
	private TextView gameNameView;
	private LinearLayout contentContainer;
	private View contentRoot;

	@Override
	public final void initViews() {
		setContentView(R.layout.netgameintroduce_layout);	
		gameNameView = (TextView)findViewById(R.id.game_name);
		// The game name is a fixed literal, not read from the intent.
		gameNameView.setText("QQ农场官网");
		
		contentContainer = (LinearLayout)findViewById(R.id.netgame_introduce_content);
		// Inflated with no parent, so it gets default layout parameters when added to
		// contentContainer below.
		contentRoot = LayoutInflater.from(this).inflate(R.layout.netgameintroduce_content, null);
		shotLayout = (LinearLayout)contentRoot.findViewById(R.id.shot_scroll_layout);
		titleImage = (ImageView)contentRoot.findViewById(R.id.title_img);
		
		msgTitleView = (TextView)contentRoot.findViewById(R.id.msg_title);
		msgDateView = (TextView)contentRoot.findViewById(R.id.msg_title_date);
		msgContentView = (TextView)contentRoot.findViewById(R.id.msg_content);
		bbsButton = (TextView)contentRoot.findViewById(R.id.btn_bbs);
		// Clicks on this button go to NetGameForumListener, not to this activity's onClick.
		bbsButton.setOnClickListener(new NetGameForumListener(NetGameIntroduceActivity.this));
		shotTitleView = (TextView)contentRoot.findViewById(R.id.shot_title);
		serviceTitleView = (TextView)contentRoot.findViewById(R.id.service_title_content);

		contentContainer.addView(contentRoot);
		backButton = findViewById(R.id.list_back);
		backButton.setOnClickListener(this);
		
		// Five placeholder slots are created; no image is assigned to them here.
		int childrenCount = 5;
		for (int i = 0; i < childrenCount; i++) {
			ImageView shot = new ImageView(this);
			shot.setScaleType(ImageView.ScaleType.FIT_CENTER);
			shot.setPadding(10, 0, 10, 10);
			// Each slot is 210×315 dp, converted to device pixels by CodecUtils.dpToPx, with 10 px
			// padding on the left, right and bottom.
			shotLayout.addView(shot, new LinearLayout.LayoutParams(CodecUtils.dpToPx(this, 210.0F), CodecUtils.dpToPx(this, 315.0F)));
		}

	}

	@Override
	public final byte getPageType() {
		return 9;
	}

	@Override
	public void onClick(View v) {
		// Compared by identity with the stored back button, so every other view routed here is
		// ignored.
		if(v == backButton){
			finish();
		}
	}
}
