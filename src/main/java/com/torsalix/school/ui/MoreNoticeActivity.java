/*
 * Shows a paged list of notices for the ClassInfo passed in the "info" extra. Pull-to-refresh
 * reloads page 1 and replaces the list, and reaching the end of PageScrollView appends the next
 * page. Each message becomes an inflated item with optional text, voice, picture and video. A date
 * header goes before the first message of each distinct relative date, tracked in shownDates.
 * Voice clips are cached under the audio directory, downloaded on first play and played through
 * one shared MediaPlayer, with playingAnimView/playingStateView marking the active item; onDestroy
 * releases the player.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;
import cn.quanelia.base.util.thread.ZWThreadEnforcer;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.custom.PageScrollView;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ClassInfo;
import com.torsalix.school.entity.ClassMessage;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.DateFormatDaysAgo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.activity_more_notice, idFormat = "amn_?")
public class MoreNoticeActivity extends BaseActivity {

	@AutoInject
	MyApplication app;
	@AutoInject
	ZWThreadEnforcer enforcer;
	@AutoInject
	SchoolApi requestMain;

	@AutoInject(clickSelector = "OnClick")
	ImageView backView;
	@AutoInject
	TextView classView;

	@AutoInject
	PageScrollView pageView;
	@AutoInject
	SwipeRefreshLayout refreshLayout;
	@AutoInject
	LinearLayout noticeLayout;

	/**
	 * One player shared by every voice item, created lazily in playVoice and released in
	 * onDestroy.
	 */
	MediaPlayer mediaPlayer;

	/**
	 * Animation and play/pause icon of the item now playing, or null when none plays; used to
	 * reset the previous item and to spot a second tap on the same one.
	 */
	ImageView playingAnimView, playingStateView;

	ClassInfo classInfo;
	/**
	 * Page number of the most recent request, starting at 1.
	 */
	int pageNo = 1;
	/**
	 * Relative date labels that already have a header in noticeLayout; cleared on refresh so
	 * headers are rebuilt.
	 */
	List<String> shownDates = new ArrayList<>();
	@Override
	protected void initialize() {
		setBar(getResources().getColor(R.color.app_green));

		// Expects a ClassInfo under "info"; the next line dereferences it.
		classInfo = (ClassInfo) getIntent().getSerializableExtra("info");
		classView.setText(classInfo.getGradename() + classInfo.getClassname());

		loadNotices(true);
	}

	@Override
	protected void addListener() {
		// End-of-scroll appends the next page; the swipe gesture below reloads from page 1.
		pageView.setOnRefreshListener(new PageScrollView.PageRefreshListener() {

			@Override
			public void onLoadMore() {
				loadNotices(false);
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadNotices(true);
			}
		});
	}

	View.OnClickListener OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (view == backView) {
				finish();
			}

		}
	};

	/**
	 * pageNo is changed before the request: refresh resets it to 1, load-more increments it, so
	 * after pages 1 and 2 the next load-more asks for page 3.
	 */
	void loadNotices(final boolean refresh) {
		if(refresh){
			pageNo=1;
		}else{
			pageNo++;
		}
		requestMain.loadClassMessages(this, classInfo.getClassid(), pageNo, new DialogLoadingHandler<BaseObjResult<List<ClassMessage>>>() {

			@Override
			public void postResult(ZWResult<BaseObjResult<List<ClassMessage>>> result) {
				pageView.setRefreshing(false);
				refreshLayout.setRefreshing(false);
				// Null or empty data leaves the list as it is; on refresh the old views and
				// headers are removed only once new data arrives, so the list is never blank while
				// waiting.
				if(!CollectionUtils.isEmpty(result.bodyObj.getData())){
					if(refresh){
						noticeLayout.removeAllViews();
						shownDates.clear();
					}
					addMessages(result.bodyObj.getData());
				}
			}

			@Override
			public void postError(ZWResult<BaseObjResult<List<ClassMessage>>> result, Exception exception) {
				// A failed load-more undoes the increment so the same page is asked for again;
				// refresh is already at 1.
				if(!refresh){
					pageNo--;
				}
				pageView.setRefreshing(false);
				refreshLayout.setRefreshing(false);
			}
		
		});
	}

	void addMessages(List<ClassMessage> messages) {
		for (final ClassMessage message : messages) {
			// Messages whose addtime gives the same relative label share one header, placed above
			// the first of them.
			String date = CommonUtil.toTimeAgo(message.getAddtime(), "yyyy-MM-dd HH:mm:ss");
			if (!shownDates.contains(date)) {
				shownDates.add(date);
				View dateView = LayoutInflater.from(this).inflate(R.layout.more_message_date_item, null);
				TextView dateTextView = (TextView) dateView.findViewById(R.id.mmdi_dateView);
				TextView dateTimeView = (TextView) dateView.findViewById(R.id.mmdi_timeView);
				dateTextView.setText(date);
				dateTimeView.setText(CommonUtil.formatDayForTime(message.getAddtime(), "MM/dd"));
				noticeLayout.addView(dateView);
			}
			View itemView = LayoutInflater.from(this).inflate(R.layout.more_message_content_item, null);
			TextView timeView = (TextView) itemView.findViewById(R.id.mmci_timeView);
			TextView teacherView = (TextView) itemView.findViewById(R.id.mmci_teacherView);
			LinearLayout voiceLayout = (LinearLayout) itemView.findViewById(R.id.mmci_voiceLayout);
			TextView voiceTimeView = (TextView) itemView.findViewById(R.id.mmci_voiceTimeView);
			final TextView contentView = (TextView) itemView.findViewById(R.id.mmci_contentView);
			final ImageView voiceAnimView = (ImageView) itemView.findViewById(R.id.mmci_voiceAnimView);
			final ImageView voiceStateView = (ImageView) itemView.findViewById(R.id.mmci_voiceStateView);
			final ImageView picView = (ImageView) itemView.findViewById(R.id.mmci_picView);
			RelativeLayout videoLayout = (RelativeLayout) itemView.findViewById(R.id.mmci_videoLayout);
			final ImageView videoView = (ImageView) itemView.findViewById(R.id.mmci_videoView);

			// Picture and video thumbnails are square at a third of the screen width, e.g. 1080 *
			// 0.33 = 356.4, cast to 356 px.
			picView.getLayoutParams().width = (int) (app.screenWidth * 0.33);
			picView.getLayoutParams().height = picView.getLayoutParams().width;
			videoView.getLayoutParams().width = picView.getLayoutParams().width;
			videoView.getLayoutParams().height = videoView.getLayoutParams().width;

			timeView.setText(DateFormatDaysAgo.formatAgoNew(message.getAddtime()));
			teacherView.setText(message.getAddusername());

			// Empty notice text hides the text view instead of showing a blank line.
			if (StringUtils.isEmpty(message.getNotice())) {
				contentView.setVisibility(View.GONE);
			} else {
				contentView.setText(message.getNotice());
			}
			if (!TextUtils.isEmpty(message.getVoice())) {
				voiceLayout.setVisibility(View.VISIBLE);
				voiceTimeView.setText(message.getVolicelen() + " S");
				((AnimationDrawable) voiceAnimView.getDrawable()).stop();
				voiceLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Whatever item is playing is stopped first and its icons reset to the
						// idle play state.
						if (playingAnimView != null && playingStateView != null) {
							stopVoice();
							playingAnimView.setImageResource(R.drawable.index_play_anim);
							((AnimationDrawable) playingAnimView.getDrawable()).stop();
							playingStateView.setImageResource(R.mipmap.icon_play);
						}
						// tapping the voice that is already playing only stops it
						if (playingAnimView == voiceAnimView) {
							playingAnimView = null;
							playingStateView = null;
							return;
						}

						// This item becomes the current one and switches to its running animation
						// and pause icon.
						playingAnimView = voiceAnimView;
						playingStateView = voiceStateView;
						((AnimationDrawable) playingAnimView.getDrawable()).start();
						playingStateView.setImageResource(R.mipmap.icon_pause);
						// The cache file name comes from the voice URL, so a clip is downloaded
						// once and later taps play it from disk.
						final String voicePath = AppConfig.getAudioDir() + CommonUtil.subFileName(message.getVoice());
						final File f = new File(voicePath);

						// Resets this item's own views, but clears the current item only if it is
						// still this one, so the end of an older clip does not clear a newer
						// selection.
						final MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer arg0) {
								voiceAnimView.setImageResource(R.drawable.index_play_anim);
								((AnimationDrawable) voiceAnimView.getDrawable()).stop();
								voiceStateView.setImageResource(R.mipmap.icon_play);
								if (playingAnimView == voiceAnimView) {
									playingAnimView = null;
									playingStateView = null;
								}
							}
						};

						if (f.exists()) {
							playVoice(voicePath, listener);
						} else {
							// Downloads into the cache file; on success it plays only if this item
							// is still current, so a clip the user tapped away from stays silent.
							AsyncHttpClient httpclient = new AsyncHttpClient();
							httpclient.get(message.getVoice(), new FileAsyncHttpResponseHandler(f) {

								@Override
								public void onSuccess(int statusCode, Header[] headers, File file) {
									if (playingAnimView == voiceAnimView) {
										playVoice(voicePath, listener);
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable arg2, File arg3) {
								}

							});
						}
					}
				});
			} else {
				voiceLayout.setVisibility(View.GONE);
			}

			if (StringUtils.isNotEmpty(message.getPicsmall())) {
				picView.setVisibility(View.VISIBLE);
				CommonUtil.displayImage(message.getPicsmall(), picView);
				picView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Opens the full-size picture (getPic, index 0) rather than the thumbnail.
						CommonUtil.imageBrower(MoreNoticeActivity.this, 0, new String[] { message.getPic() });
					}
				});
			} else {
				picView.setVisibility(View.GONE);
			}
			if (StringUtils.isNotEmpty(message.getVideosmallimg())) {
				videoLayout.setVisibility(View.VISIBLE);
				CommonUtil.displayImage(message.getVideosmallimg(), videoView);
				videoView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A thumbnail alone is not enough; the video screen opens only when a
						// video path exists.
						if (StringUtils.isNotEmpty(message.getVideo())) {
							Intent intent = new Intent(MoreNoticeActivity.this, VideoPlayActivity.class);
							intent.putExtra("path", message.getVideo());
							startActivity(intent);
						}
					}
				});
			} else {
				videoLayout.setVisibility(View.GONE);
			}

			noticeLayout.addView(itemView);
		}
	}
	/**
	 * A missing file fires the listener at once so the item's icons return to idle. If the player
	 * is still playing, this call only stops it and reports completion; the click handler calls
	 * stopVoice first, so a new clip normally takes the other branch.
	 */
	public void playVoice(String path, MediaPlayer.OnCompletionListener listener) {
		if (!new File(path).exists()) {
			listener.onCompletion(mediaPlayer);
			return;
		}

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}

		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				listener.onCompletion(mediaPlayer);
			} else {
				mediaPlayer.setOnCompletionListener(listener);
				// reset returns the player to its idle state, which setDataSource requires after
				// earlier playback or stop.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				// Synchronous prepare on the calling thread; exceptions below are printed and
				// playback is skipped.
				mediaPlayer.prepare();
				mediaPlayer.start();
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Stops without reset; playVoice resets before the next clip.
	 */
	void stopVoice(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the current-item references and frees the player's native resources before the
		// activity goes away.
		playingAnimView = null;
		playingStateView = null;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
