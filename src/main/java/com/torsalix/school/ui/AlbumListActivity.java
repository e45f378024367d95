/*
 * Shows the user's photo albums in a grid and lets them create, open or delete albums. onResume
 * and each completed save or delete call loadAlbums, which fetches the list through SchoolApi and
 * passes it to showAlbums to rebuild the grid. The okBtn listener opens a name dialog and saves a
 * new album with that title. Tapping an album opens ImageListActivity with the album's id, title
 * and time range, and a long press offers a single delete option.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.custom.EditDialog;
import com.torsalix.school.custom.SelectDialog;
import com.torsalix.school.entity.Album;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

@Controller(layoutId = R.layout.albumlist, idFormat = "al_?")
public class AlbumListActivity extends BaseActivity {
	/**
	 * clickSelector names the OnClick field below as this button's listener.
	 */
	@AutoInject(clickSelector = "OnClick")
	TextView okBtn;
	@AutoInject
	GridLayout gridLayout;

	@AutoInject
	SchoolApi rest;

	@AutoInject
	MyApplication app;

	@Override
	protected void initialize() {
		setStatus(Color.parseColor("#ffed5d"), true);
	}

	@Override
	protected void addListener() {

	}

	View.OnClickListener OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The typed text becomes the new album's title; "相册名称" is the dialog's prompt.
			EditDialog dialog = new EditDialog(AlbumListActivity.this, new EditDialog.TextListener() {

				@Override
				public void onConfirm(String text) {
					Album al = new Album();
					al.setTitle(text);
					rest.saveAlbum(AlbumListActivity.this, al, new DialogLoadingHandler<BaseObjResult<String>>() {

						@Override
						public void postResult(ZWResult<BaseObjResult<String>> result) {
							// On success the grid is reloaded so the new album appears; otherwise
							// the server's message is shown.
							if (result.bodyObj.isSuccess()) {
								loadAlbums();
								CommonUtil.showToast(AlbumListActivity.this, "添加成功");
							} else {
								CommonUtil.showToast(AlbumListActivity.this, result.bodyObj.getMsg());
							}
						}
					});
				}
			}, "相册名称");
			dialog.show();

		}
	};

	void loadAlbums() {
		rest.loadAlbums(this, new DialogLoadingHandler<BaseObjResult<List<Album>>>() {

			// Errors are swallowed, so the grid keeps whatever it last showed.
			@Override
			public void postError(ZWResult<BaseObjResult<List<Album>>> result, Exception e) {

			}

			@Override
			public void postResult(ZWResult<BaseObjResult<List<Album>>> result) {
				if (result.bodyObj.isSuccess()) {
					showAlbums(result.bodyObj.getData());
				}
			}
		});
	}

	void showAlbums(List<Album> list) {
		// The grid is cleared first because this runs on every resume and after every change;
		// without it, items would be added again each time.
		gridLayout.removeAllViews();

		for (int i = 0; i < list.size(); i++) {
			final Album album = list.get(i);
			View albumView = getLayoutInflater().inflate(R.layout.album_item, null);
			ImageView imgView = (ImageView) albumView.findViewById(R.id.ai_albumView);
			TextView nameView = (TextView) albumView.findViewById(R.id.ai_nameView);
			TextView countView = (TextView) albumView.findViewById(R.id.ai_countView);

			CommonUtil.displayImage(album.getPic(), imgView);
			nameView.setText(album.getTitle());
			countView.setText(album.getCnt());

			// Each item is one third of the screen width wide.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(app.screenWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
			albumView.setLayoutParams(p);
			albumView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AlbumListActivity.this, ImageListActivity.class);
					// Passes the album guid as "pguid" along with its title and time range for the
					// image list screen.
					intent.putExtra("pguid", album.getGuid());
					intent.putExtra("title", album.getTitle());
					intent.putExtra("begintime", album.getBegintime());
					intent.putExtra("endtime", album.getEndtime());
					startActivity(intent);
				}
			});
			albumView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					List<String> list = new ArrayList<>();
					list.add("删除");
					SelectDialog selectDialog = new SelectDialog(AlbumListActivity.this, list);
					selectDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
							rest.deleteAlbum(AlbumListActivity.this, album.getGuid(), new DialogLoadingHandler<BaseObjResult<String>>() {

								@Override
								public void postResult(ZWResult<BaseObjResult<String>> result) {
									// Reloads whatever the result is, so the grid shows the
									// server's current state.
									loadAlbums();
								}
							});
						}
					});
					selectDialog.show();
					// Returning true consumes the long press, so the tap listener does not also
					// open the album.
					return true;
				}
			});
			gridLayout.addView(albumView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the grid on first display and on return from ImageListActivity.
		loadAlbums();
	}
}
