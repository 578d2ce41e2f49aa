/*
 * Builds an overlay of toggle buttons, a horizontal thumbnail list, a strength slider and a music
 * popup that drive effects on an lxEglView: a lookup colour filter, a water-ripple filter,
 * split-screen grids, content mode, rotation reset and background music. The constructors run
 * init, which starts copying bundled music to external storage, fills the filter, split and music
 * lists, and creates every child view. setGlView must be called before the toggle handlers do
 * anything, and setLayoutParams positions the children only once init has finished. Button clicks
 * go through onClick. One FilterAdapter shows either the filter or the split items, and
 * onItemClick tells them apart by item type.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lcfld.ynfly.R;
import com.briviLio.lxEglView;
import com.briviLio.lxFilter.lxFilterLookup;
import com.briviLio.lxFilter.lxFilterWaterRipple;
import com.renberio.camtechfpv.myview.lxBtn;
import com.tools.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.MusicPlayer;
import unnamed.PreferenceUtils;

/**
 * Listens to its own buttons, to the thumbnail list and to the slider, so all user input arrives
 * at onClick, onItemClick and onProgressChanged below.
 */
public class lxMvView extends FrameLayout 
implements View.OnClickListener,AdapterView.OnItemClickListener,SeekBar.OnSeekBarChangeListener {

	// 关闭菜单时的回调
	public static interface OnMenuCloseListener {
		/**
		 * Called by hideAll after the panels are hidden and the music is stopped, with this view
		 * as the argument.
		 */
		void onMenuClosed(lxMvView v);
	}

	public Context context = null;
	/**
	 * Becomes true only as the last step of init, so layout requests that arrive before the child
	 * views exist are skipped.
	 */
	public boolean initialized = false;
	public HorizontalListView filterList;
	public SeekBar seekBar;
	/**
	 * Stays null until setGlView. The roll, split, ripple and content-mode handlers return early
	 * while it is null.
	 */
	public lxEglView glView = null;
	public lxBtn btnExit, btnFilter, btnMusic, btnWaterRipple, btnRoll,btnCdmMode,btnSplit;
	/**
	 * Added to glView by setGlView. It is enabled only while a filter item with a non-empty asset
	 * path is selected.
	 */
	public lxFilterLookup lookupFilter = new lxFilterLookup();
	public lxFilterWaterRipple waterRippleFilter = new lxFilterWaterRipple();
	public MusicPlayer musicPlayer = new MusicPlayer();
	public FilterAdapter filterAdapter;
	public OnMenuCloseListener listener = null;
	/**
	 * filterItems and splitItems are both shown through the single filterAdapter. Each list keeps
	 * its selection in the items' own selected flags.
	 */
	public final List<FilterItem> filterItems = new ArrayList<FilterItem>();
	public final List<FilterItem> splitItems = new ArrayList<FilterItem>();
	/**
	 * Stays null while the "Null" entry is chosen. Otherwise it holds the external music directory
	 * plus the item name.
	 */
	public String musicPath = null;
	/**
	 * The field initializer runs before the constructor body, so this list is already filled when
	 * init hands it to copyMusicAssets. Each name is used both as the asset name under "music" and
	 * as the destination file name. The "Null" entry means no music.
	 */
	public final List<MusicItem> musicItems = new ArrayList<MusicItem>() {
		{
			add(new MusicItem("Null"));
			add(new MusicItem("Aloha Heja.m4v"));
			add(new MusicItem("Counting Sheep.m4v"));
			add(new MusicItem("Heartbeat Nightcore.m4v"));
			add(new MusicItem("Now.m4v"));
			add(new MusicItem("听说.m4v"));
			add(new MusicItem("火影BGM.m4v"));
			add(new MusicItem("友情岁月.m4v"));
			add(new MusicItem("痴心绝对.m4v"));
			add(new MusicItem("不再说永远.m4v"));
			add(new MusicItem("承蒙你出现.m4v"));
			add(new MusicItem("你看这个世界.m4v"));
			add(new MusicItem("混了一下苹果.m4v"));
			add(new MusicItem("不去不去怕了怕了.m4v"));
			add(new MusicItem("不是因为寂寞才想你.m4v"));
			add(new MusicItem("需要那种能到老的爱情.m4v"));
			add(new MusicItem("请你珍惜在你身边的那个.m4v"));
			add(new MusicItem("你知道世界上最心疼的感觉吗.m4v"));
		}
	};

	/**
	 * viewWidth and viewHeight are saved by setLayoutParams and used by showMusicPopup for sizing.
	 * They stay 0 until the first layout after init.
	 */
	public float viewWidth = 0;
	public float viewHeight = 0;
	/**
	 * Kept in 0..2. It indexes both the cdm icons and the content modes in cycleCMode.
	 */
	public int cMode = 0;			// 默认显示模式
	/**
	 * Replaced each time showMusicPopup runs, and dismissed once a track is picked.
	 */
	public PopupWindow musicPopup = null;
	public MusicAdapter musicAdapter = null;

	public lxMvView(Context context) {
		super(context);
		init(context);
	}

	public lxMvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public lxMvView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/** 复制Assets中的文件到目标路径,返回0成功,-1参数错误,-2失败 */
	public static int copyAsset(Context context, String assetsPath, String destPath) {
		if (context == null || TextUtils.isEmpty(assetsPath) || TextUtils.isEmpty(destPath)) {
			return -1;
		}
		File file = new File(destPath);
		// A directory cannot be replaced by the copy, so it is reported as a failure.
		if (file.isDirectory()) {
			return -2;
		}
		// An existing file is kept as is and counts as success, so the copy runs only once per
		// destination. The copy is written beside it and renamed when complete, so a copy that
		// fails part-way leaves no file behind.
		if (file.exists()) {
			return 0;
		}
		File part = new File(destPath + ".part");
		try {
			try (InputStream inputStream = context.getAssets().open(assetsPath);
					FileOutputStream outputStream = new FileOutputStream(part)) {
				// read returns -1 at the end of the asset. Each pass writes only the bytes
				// actually read, so a short final chunk is copied exactly.
				byte[] buffer = new byte[1024];
				int read;
				while ((read = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, read);
				}
				outputStream.flush();
			}
			// A failed rename goes through the same catch as an I/O error, so the partial file is
			// removed and -2 is returned.
			if (!part.renameTo(file)) throw new IOException("rename failed: " + part);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			part.delete();
			return -2;
		}
	}

	public int getCMode() {
		return cMode;
	}

	/**
	 * Only the stored mode and the button icon change, not the GL content mode. Non-negative input
	 * wraps modulo 3, so 4 becomes mode 1.
	 */
	public void setCMode(int cMode) {
		applyCMode(cMode);
	}

	public boolean getBRoll() {
		// Reports the roll button's selection. toggleRoll only resets the angle, so the rotation
		// itself is left to callers that read this value.
		return btnRoll.getSel();
	}

	public String getMusicPath() {
		return musicPath;
	}
	
	public int getSplit() {
		// Returns the index of the first selected split item, or -1 if none is selected.
		return getSplListSel();
	}

	/**
	 * Updates only the flags: glView and the list display are not refreshed. An index outside 0..5
	 * clears every flag, after which getSplit returns -1.
	 */
	public void setSplit(int index) {
		synchronized (splitItems) {
			for (int i = 0; i < splitItems.size(); i++) {
				splitItems.get(i).selected = (i == index);
			}
		}
	}
	
	public boolean getWaterRippleFilter() {
		return btnWaterRipple.getSel();
	}

	public void setWaterRippleAddSpeed(float speed) {
		waterRippleFilter.addSpeed(speed);
	}

	// 显示或隐藏分屏按钮,隐藏时可选择是否恢复单屏
	public void showSplitButton(boolean show, boolean keepSplit) {
		btnSplit.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show) {
			showSplitList(false);
			if (!keepSplit) {
				// Returns the picture to a single 1x1 pane when the button is hidden without
				// keeping the split.
				glView.setSplitScreen(1, 1);
				glView.requestRender();
			}
		}
	}

	public void setGlView(lxEglView glView) {
		// A null argument keeps any previously set view.
		if (glView == null) {
			return;
		}
		this.glView = glView;

		// 添加需要的滤镜
		this.glView.addFilter(lookupFilter);
		this.glView.addFilter(waterRippleFilter);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);

		// 尚未初始化
		if (!initialized) {
			return;
		}

		// The sizes come straight from params.width and params.height, so the parameters must
		// carry explicit pixel sizes.
		float vw = params.width, vh = params.height;
		float minSize = Math.min(vw, vh);
		// The button size is 10% of the shorter side, capped at 120. For 1920x1080: minSize 1080,
		// btnSize 108 and gap 21.6, so Exit sits at (21.6, 21.6) and Filter at x = 1920 - 21.6 -
		// 108 = 1790.4.
		float btnSize = Math.min(minSize * 0.10f, 120);
		float btnMinDist = minSize * 0.02f;

		// 保存当前视图大小
		viewWidth = vw;
		viewHeight = vh;

		// 顶部按钮的位置
		AppUtils.setViewFrameWithMargins(
			btnMinDist,
			btnMinDist,
			btnSize,
			btnSize,
			btnExit);
		AppUtils.setViewFrameWithMargins(
			vw - btnMinDist - btnSize,
			btnMinDist,
			btnSize,
			btnSize,
			btnFilter);
		// Each further button moves left by one button plus one gap (129.6 in the 1920x1080
		// example), which puts Split at x = 1920 - 6 * 129.6 = 1142.4.
		AppUtils.setViewFrameWithMargins(
			vw - btnMinDist * 2 - btnSize * 2,
			btnMinDist,
			btnSize,
			btnSize,
			btnMusic);
		AppUtils.setViewFrameWithMargins(
			vw - btnMinDist * 3 - btnSize * 3,
			btnMinDist,
			btnSize,
			btnSize,
			btnWaterRipple);
		AppUtils.setViewFrameWithMargins(
			vw - btnMinDist * 4 - btnSize * 4,
			btnMinDist,
			btnSize,
			btnSize,
			btnRoll);
		AppUtils.setViewFrameWithMargins(
			vw - btnMinDist * 5 - btnSize * 5,
			btnMinDist,
			btnSize,
			btnSize,
			btnCdmMode);
		AppUtils.setViewFrameWithMargins(
			vw - btnMinDist * 6 - btnSize * 6,
			btnMinDist,
			btnSize,
			btnSize,
			btnSplit);

		// For 1080 as the short side: the list is 216 high at y = 1080 - 21.6 - 216 = 842.4, and
		// the slider is 756 x 86.4, centred at x = 582 and placed one gap above the list at y =
		// 734.4.
		float fListHeight = minSize * 0.2f;
		float fListY = vh - btnMinDist - fListHeight;
		float fSeekWidth = minSize * 0.7f;
		float fSeekHeight = fListHeight * 0.4f;
		AppUtils.setViewFrameWithMargins(
			btnMinDist,
			fListY,
			vw - btnMinDist * 2,
			fListHeight,
			filterList);
		AppUtils.setViewFrameWithMargins(
			(vw - fSeekWidth) / 2,
			fListY - btnMinDist - fSeekHeight,
			fSeekWidth,
			fSeekHeight,
			seekBar);
	}

	private float getSliderValue() {
		// Maps progress 0..300 to -1.5..1.5. The initial progress of 230 gives 0.8, and 150 gives
		// 0.
		return (seekBar.getProgress() - 150.0f) / 100.0f;
	}

	private int getSplListSel() {
		int selIndex = -1;
		synchronized (splitItems) {
			for (FilterItem i : splitItems) {
				if (i.selected) {
					// FilterItem does not override equals, so indexOf finds this same object,
					// which is the first selected one.
					selIndex = splitItems.indexOf(i);
					break;
				}
			}
		}
		return selIndex;
	}

	public static Bitmap loadAssetBitmap(Context context, String filename) {

		Bitmap bitmap = null;

		// Reads through the application context's assets. It returns null if the asset cannot be
		// opened or decoded.
		AssetManager am = context.getApplicationContext().getResources()
			.getAssets();
		InputStream inputStream;
		try {
			inputStream = am.open(filename);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public final lxBtn createButton(
		Context c,
		boolean checkable,
		OnClickListener l,
		int resIDnor,
		int resIDsel) {
		lxBtn btn = new lxBtn(c);
		btn.setBackgroundsAndMode(false, checkable, resIDnor, resIDsel);
		btn.setOnClickListener(l);	// 绑定事件,互动效果
		// Children are added in creation order, and later children draw above earlier ones, so the
		// buttons created in init sit over the list and the slider.
		addView(btn);				// 新增子View
		return btn;
	}

	public final void init(Context context) {
		this.context = context;

		// 复制带入的音乐
		copyMusicAssets();

		// 可用滤镜/音乐列表/分屏/下拉列表
		lookupFilter.setIsUse(false);
		waterRippleFilter.setIsUse(false);
		if (musicItems.size() > 0) {
			musicItems.get(0).selected = true;
		}

		// The first entry has no asset path and stands for "no filter". Selecting it in init makes
		// getSelectedIndex 0, which keeps the slider hidden.
		filterItems.add(new FilterItem(null, R.drawable.fliter_0));
		filterItems.add(new FilterItem("foggy_night.png", R.drawable.fliter_1));
		filterItems.add(new FilterItem("filmstock.png", R.drawable.fliter_2));
		filterItems.add(new FilterItem("edgy_amber.png", R.drawable.fliter_3));
		filterItems.add(new FilterItem("late_sunset.png", R.drawable.fliter_4));
		filterItems
			.add(new FilterItem("soft_warming.png", R.drawable.fliter_5));
		filterItems.add(new FilterItem("lookupTable.png", R.drawable.fliter_6));
		filterItems.add(new FilterItem("wildbird.png", R.drawable.fliter_7));
		filterItems.get(0).selected = true;
		
		// The order of these six entries is the order used by the position switch in onItemClick:
		// 1x1, 2x1, 3x1, 2x2, 3x2, 3x3.
		splitItems.add(new FilterItem(R.drawable.s01));
		splitItems.add(new FilterItem(R.drawable.s02));
		splitItems.add(new FilterItem(R.drawable.s03));
		splitItems.add(new FilterItem(R.drawable.s04));
		splitItems.add(new FilterItem(R.drawable.s05));
		splitItems.add(new FilterItem(R.drawable.s06));
		splitItems.get(0).selected = true;
		

		// Starts with no items, so getCount is 0 until showFilters or showSplitList supplies a
		// list.
		filterAdapter = new FilterAdapter(this.context, null);
		filterList = new HorizontalListView(this.context);
		filterList.setBackgroundColor(0xFF0000);
		filterList.setAdapter(filterAdapter);				// 绑定适配器
		filterList.setOnItemClickListener(this);			// 互动效果
		addView(filterList);								// 新增子View

		seekBar = new SeekBar(this.context);
		// With max 300 and progress 230, the slider value starts at 0.8, as computed by
		// getSliderValue.
		seekBar.setMax(300);
		seekBar.setProgress(230);
		seekBar.setVisibility(View.GONE);
		seekBar.setOnSeekBarChangeListener(this);
		addView(seekBar);

		// 7个按钮,放在视图的最上方
		btnExit = createButton(
			this.context,
			true,
			this,
			R.drawable.btn_exit,
			R.drawable.btn_exit_pre);
		btnFilter = createButton(
			this.context,
			true,
			this,
			R.drawable.mv_filter,
			R.drawable.mv_filter_pre);
		btnMusic = createButton(
			this.context,
			true,
			this,
			R.drawable.music_center,
			R.drawable.music_center_pre);
		btnWaterRipple = createButton(
			this.context,
			true,
			this,
			R.drawable.waterripple_nor,
			R.drawable.waterripple_sel);
		btnRoll = createButton(
			this.context,
			true,
			this,
			R.drawable.roll_nor,
			R.drawable.roll_sel);
		btnCdmMode = createButton(
			this.context,
			true,
			this,
			R.drawable.cdm_0,
			R.drawable.cdm_0);
		btnSplit = createButton(
			this.context,
			true,
			this,
			R.drawable.split_nor,
			R.drawable.split_sel);
		// The stored preference decides whether the split button is visible at start-up, with
		// visible as the default.
		boolean splitVisible = (Boolean) PreferenceUtils.get(context, "eHandFlowVisbKey", true);
		btnSplit.setVisibility(splitVisible?View.VISIBLE:View.GONE);

		// Set last, so setLayoutParams never positions a child that has not been created yet.
		initialized = true;
	}

	public final void applyCMode(int cMode) {
		// Non-negative input wraps modulo 3 and picks the matching icon. For example, 5 gives mode
		// 2 and the cdm_2 image.
		this.cMode = cMode % 3;
		int resIDs[] = new int[] { R.drawable.cdm_0, R.drawable.cdm_1,
			R.drawable.cdm_2 };
		btnCdmMode.setBackgroundResource(resIDs[this.cMode]);
	}

	public final void showSplitList(boolean showSplit) {
		btnSplit.setSel(showSplit);
		// The adapter switches to the split list even when hiding it, so the next showFilters call
		// must set the filter list back.
		filterAdapter.setItems(splitItems);
		filterList.setVisibility(showSplit ? View.VISIBLE : View.GONE);
	}

	public final void showFilters() {
		// The value returned by toggle is used as the new panel state: it shows or hides the list,
		// and together with the selection it decides the slider.
		boolean showFilter = btnFilter.toggle();
		filterAdapter.setItems(filterItems);
		btnSplit.setSel(false);	//切换滤镜按钮时复原分屏按钮

		filterList.setVisibility(showFilter ? View.VISIBLE : View.GONE);
		// The slider appears only when a real filter (index above 0) is selected, because the
		// no-filter entry has no strength to adjust.
		seekBar.setVisibility((showFilter && filterAdapter.getSelectedIndex()>0) ? View.VISIBLE : View.GONE);
	}

	public final void openMusicMenu() {
		// Closes the filter and split panels first, so the popup is the only menu open.
		btnFilter.setSel(false);
		btnSplit.setSel(false);
		filterList.setVisibility(View.GONE);
		seekBar.setVisibility(View.GONE);

		showMusicPopup(musicPath, musicItems, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id) {
				MusicItem item = (MusicItem) parent.getAdapter().getItem(
					position);
				// Exactly one music item ends up selected: the one whose object matches the
				// clicked row.
				synchronized (musicItems) {
					for (MusicItem i : musicItems) {
						i.selected = (i == item);
					}
				}
				// Any current track is stopped and the path cleared first, so choosing "Null"
				// leaves silence and a null musicPath.
				musicPlayer.stop();
				musicPath = null;

				boolean selected = !"Null".equals(item.name);
				btnMusic.setSel(selected);
				if (selected) {
					// Builds the same path that copyMusicAssets writes to, so playback uses the
					// copied file.
					String downloadDir = context.getExternalFilesDir("music").getAbsolutePath() + File.separator;
					musicPath = downloadDir + item.name;
					musicPlayer.setPath(musicPath);
					musicPlayer.play(null);
				}

				if (musicPopup != null) {
					musicPopup.dismiss();
				}
			}
		});
	}
	
	/**
	 * Closes the panels and stops the music, but leaves musicPath and the music button's state as
	 * they are.
	 */
	public final void hideAll() {
		filterList.setVisibility(View.GONE);
		btnSplit.setSel(false);
		btnFilter.setSel(false);
		seekBar.setVisibility(View.GONE);
		musicPlayer.stop();

		if (listener != null) {
			listener.onMenuClosed(this);
		}
	}

	public final void toggleRoll() {
		if (glView == null) {
			return;
		}

		btnRoll.toggle();
		// The angle is reset only when rolling is turned off, and a render is requested so the
		// reset shows at once.
		if (!btnRoll.getSel()) {
			// 停止旋转后复位角度
			glView.setRotate(0.0f);
			glView.requestRender();
		}
	}
	
	public final void toggleSplit() {
		if (glView == null) {
			return;
		}
		//关闭滤镜按钮
		btnFilter.setSel(false);
		seekBar.setVisibility(View.GONE);
		
		// Inverts the split button's current state, so repeated clicks open and close the split
		// list.
		boolean showSplit = !btnSplit.getSel();
		showSplitList(showSplit);
	}
	

	public final void toggleWaterRipple() {
		if (glView == null) {
			return;
		}

		btnWaterRipple.toggle();
		// The filter's on/off state follows the button's state after the toggle.
		waterRippleFilter.setIsUse(btnWaterRipple.getSel());
		glView.requestRender();
	}

	public final void cycleCMode() {
		if (glView == null) {
			return;
		}

		// Advances the mode 0 -> 1 -> 2 -> 0. For example, from 2 it wraps to 0, which is
		// ScaleToFill. applyCMode afterwards updates only the icon.
		cMode = (cMode + 1) % 3;
		switch (cMode){
			case 0:
				glView.setContentMode(lxEglView.ContentMode.ScaleToFill);
				break;
			case 1:
				glView.setContentMode(lxEglView.ContentMode.AspectFit);
				break;
			case 2:
				glView.setContentMode(lxEglView.ContentMode.AspectFill);
				break;
			default:
				return;
		}
		glView.requestRender();
		applyCMode(cMode);
	}

	/** 把Assets目录下的音乐文件复制到外部存储的music目录 */
	public final void copyMusicAssets() {

		final lxMvView self = this;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// copyAsset skips files that already exist, so later launches do no copying for
				// tracks already present.
				String downloadDir = self.context.getExternalFilesDir("music").getAbsolutePath() + File.separator;
				for (MusicItem item : self.musicItems) {
					String assetsPath = "music" + File.separator + item.name;
					String destPath = downloadDir + item.name;
					copyAsset(self.context, assetsPath, destPath);
				}
			}
		});
		t.start();
	}

	/**
	 * selText is not read. The rows come from items, and listener receives the row clicks.
	 */
	public final void showMusicPopup(
		String selText,
		List items,
		AdapterView.OnItemClickListener listener) {

		float minSize = Math.min(viewWidth, viewHeight);
		float maxSize = Math.max(viewWidth, viewHeight);

		// For 1920x1080: height = 1080 * 390 / 1080 / 4 = 97, width = 633, margin = 9.7,
		// listHeight = 5 * 98 + 2 = 492, so at most five rows are visible and the rest scroll.
		int height = (int) (minSize * 390 / 1080 / 4);
		int width = (int) (maxSize * 0.33f);			// mv宽
		float margin = height * 0.1f;
		int listHeight = Math.min(items.size(), 5) * (height + 1) + 2;
		// showAsDropDown places the popup below this view's bottom-left corner. The negative offY
		// lifts it back inside the view to centre it: for 1080 high, offY = (int)(-1080 + (1080 -
		// 97 - 9.7 - 492) / 2) = -839, and offX = 643.
		int offX = (int) (viewWidth - width) / 2;
		int offY =
			(int) (-viewHeight + (viewHeight - height - margin - listHeight) / 2);

		FrameLayout root = new FrameLayout(context);

		TextView textView = new TextView(context);
		root.addView(textView);

		FrameLayout layout = new FrameLayout(context);
		root.addView(layout);

		ListView listView = new ListView(context);
		layout.addView(listView);

		// 文本提示的背景
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER);

		// 背景和分割坐标
		AppUtils.setViewFrameWithMargins(
			0,
			0,
			width,
			height,
			textView);
		AppUtils.setViewFrameWithMargins(
			0,
			height + margin,
			width,
			listHeight,
			layout);
		// The list is inset by 1 pixel inside the dark layout, so the layout shows as a 1-pixel
		// frame around it.
		AppUtils.setViewFrameWithMargins(
			1,
			1,
			width - 2,
			listHeight - 2,
			listView);

		// 设置背景(圆角)
		int pressColor = 0xffe5e5e5, bkPress = 0xffffffff, bkColor = 0xff333333;
		float radius = 15.0f;
		AppUtils.setRoundBackground(bkPress, 0, pressColor, radius, textView);	// MV背景
		AppUtils.setRoundBackground(bkColor, 0, pressColor, radius, layout);	// 背景
		AppUtils.setRoundBackground(bkPress, 0, pressColor, radius, listView);	// 列表背景

		// 标题文本
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2.5f);
		textView.setText("Music");

		// 底层列表
		musicAdapter = new MusicAdapter(context, items, height);
		listView.setAdapter(musicAdapter);
		listView.setDividerHeight(1);				// MV分割线高
		listView.setOnItemClickListener(listener);

		// 一个扩展PopWindow,偏移中点位置
		musicPopup =
			new PopupWindow(root, width, (int) (listHeight + height + margin));
		// A transparent background with focusable and outside-touchable set lets a touch outside
		// the popup close it.
		musicPopup.setBackgroundDrawable(new ColorDrawable(Color
			.parseColor("#00000000")));
		musicPopup.setFocusable(true);
		musicPopup.setOutsideTouchable(true);
		musicPopup.update();
		musicPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		musicPopup.showAsDropDown(this, offX, offY);
	}

	@Override
	public void onClick(View view) {

		// Buttons are matched by identity, so only the buttons created in init trigger an action.
		if (view == btnExit) {
			hideAll();
		} else if (view == btnFilter) {
			showFilters();
		} else if (view == btnMusic) {
			openMusicMenu();
		} else if (view == btnWaterRipple) {
			toggleWaterRipple();
		} else if (view == btnRoll) {
			toggleRoll();
		} else if (view == btnCdmMode) {
			cycleCMode();
		} else if (view == btnSplit) {
			toggleSplit();
		}
	}

	/** 列表项的事件 */
	@Override
	public void onItemClick(
		AdapterView<?> parent,
		View view,
		int position,
		long id) {

		// 获取item类型和信息
		FilterItem item = (FilterItem) parent.getAdapter().getItem(position);
		// Marks the clicked item before acting on it, so the highlight updates for both kinds of
		// item.
		filterAdapter.selectItem(item);

		//分屏类型
		if (item.type == 1) {

			seekBar.setVisibility(View.GONE);

			// 分屏尺寸
			switch (position) {
				case 0:
					glView.setSplitScreen(1, 1);
					break;
				case 1:
					glView.setSplitScreen(2, 1);
					break;
				case 2:
					glView.setSplitScreen(3, 1);
					break;
				case 3:
					glView.setSplitScreen(2, 2);
					break;
				case 4:
					glView.setSplitScreen(3, 2);
					break;
				case 5:
					glView.setSplitScreen(3, 3);
					break;
				default:
					return;
			}

			glView.requestRender();
		}
		//滤镜类型
		else if (item.type == 2) {
			//显示滑动条
			seekBar.setVisibility((position>0)?View.VISIBLE:View.GONE);
			//null是空滤镜 
			if (TextUtils.isEmpty(item.path)) {
				lookupFilter.setIsUse(false);
			} else {
				Bitmap bmp = loadAssetBitmap(context, item.path);
				lookupFilter.setVl(getSliderValue());
				lookupFilter.setBitmap(bmp);
				lookupFilter.setIsUse(true);
			}

			glView.requestRender();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Every progress change, whether from the user or set in code, updates the filter strength
		// and redraws, even while the filter is off.
		lookupFilter.setVl(getSliderValue());
		glView.requestRender();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	// 音乐文件的实体类
	public static class MusicItem {
		public boolean selected = false;
		public boolean enabled = true;
		public String name;

		public MusicItem(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return String.format(Locale.ENGLISH, "Text:%s", name);
		}
	}

	// 滤镜/分屏的实体类
	public static class FilterItem {
		/**
		 * type is 2 for a filter built with an asset path and 1 for a split layout. onItemClick
		 * branches on it. resId is the thumbnail image.
		 */
		public int type = 0;

		public boolean selected = false;

		public String path = null;
		public int resId = 0;

		public FilterItem(String path, int resId) {
			type = 2;
			this.path = path;
			this.resId = resId;
		}

		public FilterItem(int resId) {
			type = 1;
			this.path = null;
			this.resId = resId;
		}
	}

	// 滤镜/分屏公用适配器
	public static class FilterAdapter extends BaseAdapter {
		public Context context;
		public List items;
		public int itemHeight = 60;

		public FilterAdapter(Context context, List items) {
			this.context = context;
			this.items = items;
		}

		public int getSelectedIndex() {
			// Returns 0 when nothing is selected (unlike getSplListSel, which returns -1), so "no
			// selection" reads the same as the no-filter entry.
			int selIndex = 0;
			synchronized (items) {
				for (Object o : items) {
					FilterItem i = (FilterItem) o;
					if (i.selected) {
						selIndex = items.indexOf(i);
						break;
					}
				}
			}
			return selIndex;
		}

		public void setItems(List items) {
			this.items = items;
			notifyDataSetChanged();
		}

		public void selectItem(FilterItem item) {
			if (items == null) {
				return;
			}

			synchronized (items) {
				for (Object object : items) {
					FilterItem i = (FilterItem) object;
					// Only the item identical to the argument stays selected. An item from another
					// list clears every flag here.
					i.selected = (i == item);
				}
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (items == null) ? 0 : items.size();
		}

		@Override
		public Object getItem(int i) {
			return items != null && i >= 0 && i < items.size() ? items.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent) {

			FilterHolder holder = null;

			// Each thumbnail is 1.6 times as wide as the list is high. For a 216-high list the
			// cell is 345.6 x 216 and the image 337.6 x 208 after the 4-pixel inset. The size is
			// set only when a view is created, so recycled views keep their first size.
			float itemHeight = parent.getHeight(), minDist = 4;
			float ltWidth = itemHeight * 1.6f, ltHeight = itemHeight;

			if (view == null) {
				// 首次滚动屏幕,创建一次
				holder = new FilterHolder();

				view = new FrameLayout(context);

				holder.rootView = new View(context);
				((ViewGroup) view).addView(holder.rootView);

				holder.imageView = new ImageView(context);
				((ViewGroup) view).addView(holder.imageView);
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				view.setTag(holder);

				AppUtils.setListItemSize(0, 0, ltWidth, ltHeight, view);
				AppUtils.setViewFrameWithMargins(
					0,
					0,
					ltWidth,
					ltHeight,
					holder.rootView);
				AppUtils.setViewFrameWithMargins(
					minDist,
					minDist,
					ltWidth - minDist * 2,
					ltHeight - minDist * 2,
					holder.imageView);
			} else {
				holder = (FilterHolder) view.getTag();
			}

			Object object = getItem(i);
			if (object instanceof FilterItem) {
				FilterItem item = (FilterItem) object;
				holder.imageView.setImageResource(item.resId);
				// The selected item gets a translucent red fill with a red border of width 4. The
				// others are cleared, which matters because views are recycled.
				if (item.selected) {
					AppUtils.setRoundBackground(
						0x80FC0000,
						4,
						0xFFFF0000,
						0,
						holder.rootView);
				} else {
					AppUtils.setRoundBackground(
						0,
						0,
						0,
						0,
						holder.rootView);
				}
			}

			return view;
		}

		// 列表项的视图缓存
		public static class FilterHolder {
			public View rootView;
			public ImageView imageView;
		}
	}

	/** 音乐列表的适配器 */
	public static class MusicAdapter extends BaseAdapter {
		public Context context = null;
		public LayoutInflater inflater = null;
		public List items = new ArrayList();
		public int itemHeight = 60;

		/**
		 * h is the row height computed by showMusicPopup. It sets both the row height and the text
		 * size (h / 2.5).
		 */
		public MusicAdapter(Context c, List list, int h) {
			context = c;
			inflater = LayoutInflater.from(c);
			items = list;
			itemHeight = h;
		}

		@Override
		public int getCount() {
			return (items == null) ? 0 : items.size();
		}

		@Override
		public boolean isEnabled(int i) {
			// Out-of-range positions count as disabled, and so do items whose enabled flag is
			// false.
			return (items != null && i >= 0 && i < items.size()) ? ((MusicItem) items
				.get(i)).enabled : false;
		}

		@Override
		public Object getItem(int i) {
			return (items != null && i >= 0 && i < items.size()) ? items.get(i)
				: null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent) {

			MusicHolder holder = null;
			// The row width is read from the list when the row is created, and recycled rows keep
			// it.
			float width = parent.getWidth();
			if (view == null) {
				holder = new MusicHolder();

				view = new FrameLayout(context);
				holder.textView = new TextView(context);
				((ViewGroup) view).addView(holder.textView);

				holder.textView.setTextColor(Color.BLACK);
				holder.textView.setGravity(Gravity.CENTER);

				view.setTag(holder);

				AppUtils.setListItemSize(0, 0, width, itemHeight, view);
				AppUtils.setViewFrameWithMargins(0, 0, width, itemHeight,
					holder.textView);
				holder.textView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					itemHeight / 2.5f);	// 字体大小
			} else {
				holder = (MusicHolder) view.getTag();
			}

			Object obj = getItem(i);
			if (obj instanceof MusicItem) {
				MusicItem item = (MusicItem) obj;
				holder.textView.setText(item.name);
				holder.textView.setAlpha(item.enabled ? 1.0f: 0.3f);
				// The selected track is shown in red and the others in dark grey, so the current
				// choice is visible when the popup reopens.
				holder.textView.setTextColor(item.selected ? 0xFFFF3333 : 0xFF333333);
			}

			return view;
		}

		public static class MusicHolder {
			public TextView textView;
		}
	}
}
