/*
 * Runs the paged reading screen, a CustomViewPager of page views tied to the shared
 * PlaybackController singleton, with audio transport buttons, a right drawer of highlight and
 * verse-range tools, and action-bar spinners for scroll speed and translation. onCreate wires the
 * views and listeners and hands the pager to the controller. onCreateOptionsMenu builds the
 * spinners and sets the reciter icon, and onActivityResult handles each returning activity by its
 * request code. The reciter flows from the "reciter" preference through loadReciter into
 * applyReciter, which starts a LoadTask only when the source object changes. Repeat counts are
 * stored as codes and mapped to seek-bar positions by fromRepeatCode and toRepeatCode.
 */
package com.welvetra.mquran;

import app.util.ExpansionUtils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welvetra.mquran.media.WaveformView;

import app.bookmark.BookmarkAdapter;
import app.bookmark.BookmarkItem;

import app.menu.PagesMenuCallback;

import app.reader.ChoiceList;
import app.reader.AreaClickListener;
import app.reader.LoadTask;
import app.reader.MenuAction;
import app.reader.PageMenuClickListener;
import app.reader.PageView;
import app.reader.PagerListener;
import app.reader.PlaybackController;
import app.reader.PrefSaveClickListener;
import app.reader.PrompterController;
import app.reader.Screen;
import app.reader.SeekBarListener;
import app.reader.VerseButtonListener;
import app.reader.StopCheckListener;
import app.reader.SwipeGestureListener;

import app.player.AudioPlayer;
import app.player.PlayerManager;

import app.ui.SpinnerItemListener;

import app.index.Page;
import app.index.Volume;

import app.database.AppPreferences;
import app.database.GoToPageListener;
import app.database.ReciterCatalog;

import app.expansion.ExpansionSource;
import app.expansion.ExpansionStorage;
import app.expansion.PlayStoreSource;

import app.quran.position.Note;
import app.ui.entity.DatabaseManager;
import app.quran.position.PagePosition;
import app.quran.position.PhrasePosition;
import app.quran.position.Position;

import app.task.AsyncRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.talmetec.gui.CustomViewPager;
import net.sf.talmetec.gui.SeekbarWithIntervals;

public class PagesActivity
		extends
		AppCompatActivity
		{

	/**
	 * Set in onCreate. refreshPages walks its children, so it must be non-null before any refresh.
	 */
	public CustomViewPager pager = null;
	/**
	 * Zero, the same request code that openFromFragment and openFromActivity pass as a literal.
	 */
	public static final int DEFAULT_REQUEST_CODE = 0;

	public Menu actionMenu;
	/**
	 * Created lazily by onCreate or onCreateOptionsMenu, whichever runs first, and also stored as
	 * the controller's settingsHolder.
	 */
	public PrompterController prompterController;
	public BookmarkAdapter translationAdapter;
	/**
	 * Read by updatePlayIcon: false shows the play icon, true shows the stop icon.
	 */
	public boolean playing = false;
	/**
	 * Set when request 6587 returns, either from the result intent or from the newest entry in the
	 * external audio store.
	 */
	public Uri recordingUri;
	public PositionDrawer positionDrawer;
	public LinearLayout rightDrawer;
	public ActionMode actionMode;
	public ImageButton repeatButton;
	public ImageButton playButton;
	public ImageButton speedButton;

	public MediaPlayer mediaPlayer;
	public PhrasePosition repeatFrom;
	public PhrasePosition repeatTo;
	/**
	 * Stays null until onCreateOptionsMenu runs, so loadReciter skips its icon update before the
	 * menu exists.
	 */
	public MenuItem mediaMenuItem;

	/**
	 * The activity is started through the fragment, so the result goes to the fragment's
	 * onActivityResult, not to the host activity.
	 */
	public static void openFromFragment(FragmentActivity context, Fragment f,
													Position pos) {

		Intent intent = new Intent(context, PagesActivity.class);
		intent.putExtra("MOVE_TO", pos);
		f.startActivityForResult(intent, 0);
	}

	public static void openFromActivity(FragmentActivity context, Position pos) {
		Intent intent = new Intent(context, PagesActivity.class);

		intent.putExtra("MOVE_TO", pos);
		// The start position travels as the MOVE_TO extra that onCreate reads back and passes to
		// attachPager and loadPosition.
		context.startActivityForResult(intent, 0);

	}

	/**
	 * Maps a stored repeat code to a seek-bar position: 1→0, 2→1, 3→2, 5→3, -1→4. Any other code,
	 * such as 4, falls back to position 0, the same as code 1.
	 */
	public static int fromRepeatCode(int i) {

		switch (i) {
			case -1:
				return 4;
			case 1:
				return 0;
			case 2:
				return 1;
			case 3:
				return 2;
			case 5:
				return 3;
			default:
				return 0;
		}

	}

	/**
	 * Inverse of fromRepeatCode. Position 3 gives code 5, and fromRepeatCode(5) gives 3 back.
	 * Positions outside 0–4 give code 1. The context argument is not read.
	 */
	public static int toRepeatCode(PagesActivity context, int i) {

		switch (i) {
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 5;
			case 4:
				return -1;
			default:
				return 1;
		}

	}

	/**
	 * Each of the six repeat seek bars in showRepeatDialog gets a fresh list from this method.
	 */
	public static ChoiceList repeatChoices() {
		return new ChoiceList(2);
	}

	/**
	 * Uses the reciter name from loadReciter (null when none is set or it can't be found) and the
	 * volume's order to pick the matching ExpansionSource.
	 */
	public final void applyReciter(Volume reciterInfo) {

		String reciterName = loadReciter();
		PlaybackController controller = PlaybackController.getInstance();
		int part = reciterInfo.order;

		if (reciterName != null) {
			ExpansionSource reciter = ReciterCatalog.getInstance().findPart(
					part, reciterName);
			// The LoadTask gets the activity stored on the controller, which can differ from this
			// instance.
			PagesActivity activity = controller.activity;
			// Locking the controller makes the check and the assignment of controller.reciter one
			// step for any thread that also synchronizes on it.
			synchronized (controller) {
				// only reload when the reciter really changes
				if (controller.reciter != reciter) {
					controller.reciter = reciter;
					// Compared by reference: when findPart returns the same object as before, no
					// LoadTask starts.
					AsyncRunner.run(true, new LoadTask(controller, activity, reciter, 2), new Context[0]);
				}
			}
		}

	}

	/**
	 * Shows the "off" icon only when all six repeat settings read 1, the code that fromRepeatCode
	 * puts at the first seek-bar position. Any other value on any level shows the active icon.
	 */
	public final void updateRepeatIcon() {

		if (AppPreferences.getInstance().getInt(1, "repeatAya") == 1
				&& AppPreferences.getInstance().getInt(1, "repeatPage") == 1
				&& AppPreferences.getInstance().getInt(1, "repeatSura") == 1
				&& AppPreferences.getInstance().getInt(1, "repeatQuarter") == 1
				&& AppPreferences.getInstance().getInt(1, "repeatPart") == 1
				&& AppPreferences.getInstance().getInt(1, "repeatBloc") == 1)
			repeatButton.setImageDrawable(getResources().getDrawable(
					R.drawable.lm_repeat_off));
		else
			repeatButton.setImageDrawable(getResources().getDrawable(
					R.drawable.lm_repeat));

	}

	/**
	 * Picks the icon by bands: a speed of 0.9 shows lm_speed_1, 1.2 shows lm_speed_2, and anything
	 * from 0.95 to 1.05 shows lm_speed.
	 */
	public final void updateSpeedIcon() {

		float sp = PlaybackController.getInstance().speed;

		// speedButton is null until onCreate reaches moveSpeed, so each branch checks it first.
		if (sp < 0.95f) {
			if (speedButton != null)
				speedButton
						.setImageDrawable(getResources().getDrawable(
								R.drawable.lm_speed_1));
		} else if (sp > 1.05f) {
			if (speedButton != null)
				speedButton
						.setImageDrawable(getResources().getDrawable(
								R.drawable.lm_speed_2));
		} else {
			if (speedButton != null)
				speedButton
						.setImageDrawable(getResources().getDrawable(
								R.drawable.lm_speed));
		}

	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request-code checks below are separate ifs, not else-ifs, so each code is tested on
		// its own.
		super.onActivityResult(requestCode, resultCode, data);

		android.support.v4.media.AppHelpers.debug("PAGE",
				"On activity result " + (resultCode == RESULT_OK ? "Ok" : "Nok")
						+ " Request " + requestCode);
		android.support.v4.media.AppHelpers.debug("PAGE",
				" intent > " + (data != null ? data.getData() : ""));

		// When the result is not OK, the newest entry in the external audio store, ordered by
		// date_added descending, becomes recordingUri. If that store is empty, recordingUri keeps its
		// previous value.
		if (requestCode == 6587) {
			if (resultCode == RESULT_OK) {
				// On success the recording comes straight from the result intent's data URI.
				recordingUri = data.getData();
			} else {
				String[] projection = {"_id", "_data"};

				Cursor cursor = getContentResolver().query(
						Uri.parse("content://media/external/audio/media"), projection,
						null, null, "date_added DESC");

				// the most recently added audio file comes first; without a store there is no cursor
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow("_id");
					String id = cursor.getString(column_index);

					recordingUri = Uri
							.parse("content://media/external/audio/media/" + id);
				}
				if (cursor != null)
					cursor.close();
			}

			// Both menu items are shown again after this result, whether it was OK or not.
			actionMenu.findItem(R.id.menu_record).setVisible(true);
			actionMenu.findItem(R.id.menu_play).setVisible(true);

		}

		//we came back from the Play Store
		if (requestCode == 5486) {
			try {
				// Providers are reloaded for every known reciter name, so a reciter just installed
				// from the store becomes available.
				String[] reciters = ReciterCatalog.getReciterNames();

				ExpansionStorage.loadProviders(this, reciters);

				// The reciter is reapplied for the volume of the current page. Any failure along
				// the way is only logged.
				applyReciter(PlaybackController
						.getInstance()
						.loadPageData(
								PlaybackController.getInstance().currentPage));

			} catch (Exception e) {
				android.support.v4.media.AppHelpers.log(6, "PAGE", "Unable to update reciter option", e);
			}

		}

		// Request 47587 only triggers a redraw of the pages the pager holds.
		if (requestCode == 47587) {
			refreshPages();
		}

		//after visual feedback, we want to edit properties;
		if (requestCode == 5484) {
			// A result without data leaves the page view unchanged.
			if (data == null)
				return;
			// The returned Note's title and contents become the text of the selected area on the
			// current page.
			Note note = (Note) data.getParcelableExtra("NOTE");
			PageView pageView = PlaybackController.getInstance()
					.getCurrentPageView();
			pageView.setSelectAreaTitle((String) note.title.value);
			pageView.setSelectAreaContents((String) note.contents.value);

		}

		//need to edit properties
		if (requestCode == 5485) {
			android.support.v4.media.AppHelpers.debug("PAGE", "Requeest edit note");
			PageView pageView = PlaybackController.getInstance()
					.getCurrentPageView();
			// Separators for the current page are rebuilt before the draw commands, so the redraw
			// uses the edited note.
			PlaybackController.getInstance().prepareSeparators(
					pageView.getCurrentPage());


			pageView.buildDrawCommands();
			pageView.invalidate();


		}

		// Result of ChooseReciterActivity, started with 6486 from the menuMedia2 item. SELECTION
		// holds the chosen reciter name.
		if (requestCode == 6486 && data != null) {
			String name = data.getStringExtra("SELECTION");
			if (name != null) {
				// The match ignores case. Mute clears the controller's reciter, and loadReciter
				// then refreshes the menu icon.
				if (name.equalsIgnoreCase("MUTE")) {
					android.support.v4.media.AppHelpers.debug("PAGE", "Mute selected");
					PlaybackController.getInstance().setReciter(null);
					loadReciter();
				} else {
					try {
						// The source is looked up for the volume that contains the current page,
						// keyed by its order.
						Volume reciterInfo = PlaybackController.getInstance().loadPageData(PlaybackController.getInstance().currentPage);
						ExpansionSource src = ReciterCatalog.getInstance().findPart(reciterInfo.order, name);

						if (src != null)
							android.support.v4.media.AppHelpers.debug("PAGE", "Media Type: " + ExpansionUtils.typeName(src.getType()) + " Rec:" + src.title + " Source:" + src.source + " Instance:" + src);


						// type 4: the reciter has to be installed from the Play Store
						if (src.getType() == 4) {
							ReciterCatalog.getInstance();
							// The Play Store result comes back as request 5486, which reloads
							// providers and reapplies the reciter.
							openPlayStore(((PlayStoreSource) src).localKey);
						} else {
							// Any other type becomes the active reciter at once. loadReciter then
							// refreshes the menu icon from the preference.
							PlaybackController.getInstance().setReciter(src);
							loadReciter();
						}


					} catch (Exception e) {
						android.support.v4.media.AppHelpers.log(6, "PAGE", "Unable to set reciter " + name, e);
					}
				}

			}

		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getDelegate().requestWindowFeature(5);

		// The controller is a singleton shared across instances, so init runs only for the first
		// activity.
		PlaybackController controller = PlaybackController.getInstance();
		if (!controller.initialized)
			controller.init(this);

		// The global full-screen preference wins. The per-orientation preferences are read only
		// when it is off.
		if (AppPreferences.getInstance().getBoolean(
				"useFullScreenOnPage", false)) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);


			enableFullScreen();

		} else {
			// Orientation comes from comparing display width and height. A 1080×1920 display
			// counts as portrait and reads useFullScreenOnPortrait. A square display matches
			// neither branch, so it never goes full screen here.
			Display disp = getWindowManager().getDefaultDisplay();

			int dispOri = 0;

			if (disp.getWidth() == disp.getHeight())
				dispOri = android.content.res.Configuration.ORIENTATION_SQUARE;
			else if (disp.getWidth() < disp.getHeight())
				dispOri = android.content.res.Configuration.ORIENTATION_PORTRAIT;
			else
				dispOri = android.content.res.Configuration.ORIENTATION_LANDSCAPE;

			if (dispOri == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

				if (AppPreferences.getInstance().getBoolean(
						"useFullScreenOnPortrait", false)) {
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

					enableFullScreen();
				}
			} else if (dispOri == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				if (AppPreferences.getInstance().getBoolean(
						"useFullScreenOnPaysage", false)) {
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);


					enableFullScreen();
				}
			}
		}

		super.setContentView(R.layout.pages_activity);
		// setContentView must come first: every findViewById below looks in the pages_activity
		// layout.
		positionDrawer = (PositionDrawer) findViewById(R.id.positionDrawer);
		WaveformView waveform = (WaveformView) findViewById(R.id.waveform);
		// The controller only gets a waveform view when the preference shows it. Otherwise its
		// reference is cleared to null.
		if (AppPreferences.getInstance().getBoolean("displayWaveform", false)) {
			waveform.setVisibility(View.VISIBLE);
			PlaybackController.getInstance().waveformView = waveform;
		} else {
			waveform.setVisibility(View.GONE);
			PlaybackController.getInstance().waveformView = null;
		}

		rightDrawer = (LinearLayout) findViewById(R.id.right_drawer);
		// The drawer starts hidden. Its buttons are still wired here.
		rightDrawer.setVisibility(View.GONE);

		final ImageButton shareButton = (ImageButton) rightDrawer
				.findViewById(R.id.menu_share);
		// A LightingColorFilter with multiply colour 0xFF4486F7 and add 0 tints the share icon.
		shareButton.getDrawable().setColorFilter(
				new LightingColorFilter(0xFF4486F7, 0));
		shareButton.setOnClickListener(new PageMenuClickListener(this, 2));

		// Four translucent highlight colours (alpha 0x40), matched by index to the four edit
		// buttons.
		final int colors[] = {0x40FF0000, 0x4000FF00, 0x403FBCEF, 0x40F39D77};
		final int colorsId[] = {R.id.menu_edit1, R.id.menu_edit2,
				R.id.menu_edit3, R.id.menu_edit4};

		ImageButton button;
		for (int i = 0; i < colorsId.length; i++) {
			button = (ImageButton) rightDrawer.findViewById(colorsId[i]);
			// mutate() gives each button its own drawable state, so tinting one button does not
			// recolour the others that share the same resource.
			button.setImageDrawable(button.getDrawable().mutate());
			button.getDrawable().setColorFilter(
					new LightingColorFilter(colors[i], 0));
			// Each listener gets the whole colour array plus its own index i.
			button.setOnClickListener(new AreaClickListener(this, colors, i));
		}

		button = (ImageButton) rightDrawer.findViewById(R.id.menu_info);
		button.setOnClickListener(new PageMenuClickListener(this, 3));

		Button rangeButton = (Button) rightDrawer
				.findViewById(R.id.menu_setfrom);
		// Mode 0 sets the start of the verse range and mode 1, below, sets the end. Both buttons
		// share one listener class.
		rangeButton.setOnClickListener(new VerseButtonListener(this, rangeButton, 0));

		rangeButton = (Button) rightDrawer.findViewById(R.id.menu_setto);
		rangeButton.setOnClickListener(new VerseButtonListener(this, rangeButton, 1));

		Intent intent = getIntent();

		// Null when the activity was started without a MOVE_TO extra.
		Position move = (Position) intent.getParcelableExtra("MOVE_TO");

		try {
			pager = (CustomViewPager) super.findViewById(R.id.viewpager);


			PlaybackController.getInstance().attachPager(this, pager, move);

			// Only created when onCreateOptionsMenu has not already done so.
			if (prompterController == null) {
				prompterController = new PrompterController(
						this, getApplicationContext(), pager);
				PlaybackController.getInstance().settingsHolder = prompterController;
			}

			PagerListener pagerListener = new PagerListener(this);
			pager.setOnPageChangeListener(pagerListener);
			// Called directly with the start index, because setting a page-change listener does
			// not fire it for the page already shown.
			pagerListener.onPageSelected(PlaybackController.getInstance()
					.loadPosition(pager, move));

		} catch (Exception e1) {
			// A failure in pager setup is logged and shown as a toast, and the rest of onCreate
			// still runs.
			android.support.v4.media.AppHelpers.log(6, "PAGE", "Unable to update pager", e1);

			android.support.v4.media.AppHelpers.toastError(this, e1.toString());
		}

		LinearLayout layout = (LinearLayout) super.findViewById(R.id.moveLayout);
		new GestureDetector(this, new SwipeGestureListener(layout));

		ImageButton next = (ImageButton) super
				.findViewById(R.id.moveNextSep);
		ImageButton previous = (ImageButton) super
				.findViewById(R.id.movePreviousSep);

		// Each button passes a PageMenuClickListener action code: 4 and 5 for the separator moves,
		// 6 play, 7 speed, 8 repeat, 9 invert display, and below 10 for movePageLeft, 1 for
		// movePageRight and 0 for back. The drawer uses 2 for share and 3 for info.
		next.setOnClickListener(new PageMenuClickListener(this, 4));
		previous.setOnClickListener(new PageMenuClickListener(this, 5));

		playButton = (ImageButton) super.findViewById(R.id.moveCurrentSep);
		playButton.setOnClickListener(new PageMenuClickListener(this, 6));

		updatePlayIcon();

		speedButton = (ImageButton) super.findViewById(R.id.moveSpeed);
		speedButton.setOnClickListener(new PageMenuClickListener(this, 7));

		updateSpeedIcon();

		repeatButton = (ImageButton) super.findViewById(R.id.moveRepeat);
		repeatButton.setOnClickListener(new PageMenuClickListener(this, 8));

		ImageButton toggleButton = (ImageButton) super.findViewById(R.id.invertDisplay);
		toggleButton.setOnClickListener(new PageMenuClickListener(this, 9));

		ImageButton nextPage, backButton;
		nextPage = (ImageButton) super
				.findViewById(R.id.movePageLeft);
		backButton = (ImageButton) super
				.findViewById(R.id.moveBack);
		ImageButton previousPage = (ImageButton) super
				.findViewById(R.id.movePageRight);

		nextPage.setOnClickListener(new PageMenuClickListener(this, 10));
		previousPage.setOnClickListener(new PageMenuClickListener(this, 1));
		backButton.setOnClickListener(new PageMenuClickListener(this, 0));

		if (getSupportActionBar() != null) {

			// setDisplayOptions(0, mask) clears only the bits in mask, so these four calls clear
			// four display options one at a time.
			getSupportActionBar().setDisplayOptions(0, 8);
			getSupportActionBar().setDisplayOptions(0, 4);
			getSupportActionBar().setDisplayOptions(0, 2);
			getSupportActionBar().setDisplayOptions(0, 1);
		}

		PlaybackController.getInstance().putPageView(pager, MenuAction.SCROLL_PAGE);

		Display disp = getWindowManager().getDefaultDisplay();

		// remember where the actions popup is shown on the page screen
		PlaybackController playback = PlaybackController.getInstance();
		// The actions popup is placed at the horizontal centre, 200 px from the top. A 1080-wide
		// display gives (540, 200).
		Point actionsPoint = new Point(disp.getWidth() / 2, 200);
		MenuAction action = MenuAction.ACTIONS;
		Screen screen = Screen.PAGE;
		HashMap<Screen, Map<MenuAction, Point>> positions = playback.actionPositions;
		Map<MenuAction, Point> screenPositions = positions.get(screen);
		// The nested map for the PAGE screen is created on first use. Later calls overwrite only
		// the ACTIONS entry.
		if (screenPositions == null) {
			screenPositions = new HashMap<MenuAction, Point>();
			positions.put(screen, screenPositions);
		}
		screenPositions.put(action, actionsPoint);

	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {


		getMenuInflater().inflate(R.menu.pages_menu, menu);


		// onCreateOptionsMenu may run before onCreate has created the controller, so the same lazy
		// creation is repeated here.
		if (prompterController == null) {
			prompterController = new PrompterController(
					this, getApplicationContext(), pager);
			PlaybackController.getInstance().settingsHolder = prompterController;
		}

		// The scroll spinner is the action view of menuScroll.
		prompterController.spinner = (Spinner) menu.findItem(R.id.menuScroll)
				.getActionView();

		List<BookmarkItem> scrollItems = new ArrayList<BookmarkItem>();
		Context context = prompterController.context;
		// Scroll items carry ids 0 to 3 for disabled, slow, normal and fast, plus 100 for the
		// custom entry.
		BookmarkItem scrollItem = new BookmarkItem(0, context.getString(R.string.scrollDisable),
				R.drawable.ic_menu_prompter);
		scrollItem.backgroundColor = 0xFF00FF00;
		scrollItem.textColor = 0xFF00FF00;
		scrollItems.add(scrollItem);

		scrollItem = new BookmarkItem(1, context.getString(R.string.scrollSlow),
				R.drawable.ic_menu_prompter_v1, 0xFF03C580, null);
		scrollItem.backgroundColor = 0xFF03C580;
		scrollItems.add(scrollItem);

		scrollItem = new BookmarkItem(2, context.getString(R.string.scrollNormal),
				R.drawable.ic_menu_prompter_v2, 0xFF03C5A8, null);
		scrollItem.backgroundColor = 0xFF03C5A8;
		scrollItems.add(scrollItem);

		scrollItem = new BookmarkItem(3, context.getString(R.string.scrollFast),
				R.drawable.ic_menu_prompter_v3, 0xFF03C5C7, null);
		scrollItem.backgroundColor = 0xFF03C5C7;
		scrollItems.add(scrollItem);

		scrollItems.add(new BookmarkItem(100, context.getString(R.string.scrollCustom),
				android.R.drawable.ic_menu_manage));

		// SpinnerItemListener mode 3 sends scroll choices to the prompter controller. Mode 2 below
		// sends translation choices to this activity.
		prompterController.spinner.setAdapter(new BookmarkAdapter(context, scrollItems, 1));
		prompterController.spinner.setOnItemSelectedListener(new SpinnerItemListener(3, prompterController));

		mediaMenuItem = menu.findItem(R.id.menuMedia2);
		loadReciter();

		Spinner translationSpinner = (Spinner) menu.findItem(R.id.menuTranslation)
				.getActionView();

		List<BookmarkItem> translationItems = new ArrayList<BookmarkItem>();
		// Stays -1 when no entry matches the controller's reciterName, and the spinner then keeps
		// its default selection.
		int selection = -1;
		// List position of the next text entry. Position 0 is the "disable" item.
		int pos = 1;
		BookmarkItem firstItem = new BookmarkItem(0, getString(R.string.translationDisable),
				R.drawable.ic_menu_translation);
		firstItem.backgroundColor = 0xff00ffff;
		firstItem.textColor = 0xff00ffff;
		translationItems.add(firstItem);

		// each translation is listed twice: as text and with vocal tts
		for (String name : ExpansionStorage.getDefaultTranslations()) {
			int color;
			int icon;
			// "en.t" is checked before "en" because every "en.t" name also starts with "en".
			if (name.startsWith("fr")) {
				icon = R.drawable.ic_menu_translation_fr;
				color = 0xFF8AA2D3;
			} else if (name.startsWith("en.t")) {
				icon = R.drawable.ic_menu_translation_tr;
				color = 0xFF8888D3;
			} else if (name.startsWith("en")) {
				icon = R.drawable.ic_menu_translation_en;
				color = 0xFF69B1D3;
			} else {
				icon = R.drawable.ic_menu_translation;
				color = 0;
			}

			// Matched without regard to case against the controller's reciterName.
			if (name.equalsIgnoreCase(PlaybackController.getInstance().reciterName))
				selection = pos;

			// Item ids come from the name's hashCode. The trailing "More" item uses
			// Integer.MAX_VALUE instead.
			BookmarkItem item = new BookmarkItem(name.hashCode(), name, icon, color, null);
			item.backgroundColor = color;
			translationItems.add(item);

			// The vocal entry sits right after its text entry. Given "fr.x" and "en.y": 0 disable,
			// 1 fr.x, 2 fr.x with vocal tts, 3 en.y, 4 en.y with vocal tts, then More at 5.
			int vocalPos = pos + 1;
			int vocalColor = color;
			// "en.t" names get the English audio icon and colour here. Names with neither prefix
			// keep the text item's icon and colour.
			if (name.startsWith("fr")) {
				vocalColor = 0xFF8AA2D3;
				icon = R.drawable.ic_menu_translation_au_fr;
			} else if (name.startsWith("en")) {
				vocalColor = 0xFF69B1D3;
				icon = R.drawable.ic_menu_translation_au_en;
			}

			String vocalName = name + " with vocal tts";
			if (vocalName.equalsIgnoreCase(PlaybackController.getInstance().reciterName))
				selection = vocalPos;

			item = new BookmarkItem(vocalName.hashCode(), vocalName, icon, vocalColor, null);
			item.backgroundColor = vocalColor;
			translationItems.add(item);

			pos = vocalPos + 1;
		}


		BookmarkItem moreItem = new BookmarkItem(Integer.MAX_VALUE, "More",
				android.R.drawable.ic_menu_manage);
		translationItems.add(moreItem);
		translationAdapter = new BookmarkAdapter(
				getApplicationContext(), translationItems, 1);

		translationSpinner.setAdapter(translationAdapter);

		// Applied only when a match was found.
		if (selection != -1)
			translationSpinner.setSelection(selection);

		translationSpinner
				.setOnItemSelectedListener(new SpinnerItemListener(2, this));


		MenuItem recordMenu = menu.findItem(R.id.menuRecord);

		Drawable img = recordMenu.getIcon();
		// The record icon gets a red multiply tint. The same filter approach tints the mark icon
		// below.
		img.setColorFilter(new LightingColorFilter(0xFFFF0000, 0));
		recordMenu.setIcon(img);

		img = menu.findItem(R.id.menu_mark).getIcon();
		img.setColorFilter(new LightingColorFilter(0xFFF7FBB5, 0));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() {

		super.onDestroy();

		// The current player is released first, then every idle one.
		PlayerManager sonic = PlaybackController.getInstance().sonicStretcher;
		sonic.releaseCurrent();

		for (AudioPlayer ap : (java.util.LinkedList<AudioPlayer>) sonic.idlePlayers) {
			// A failure while stopping is ignored, so release() still runs for each player.
			try {

				if (ap.isPlaying())
					ap.stop();

			} catch (Exception e) {

			}
			ap.release();
		}

		// Clearing the list keeps released players from being handed out again.
		sonic.idlePlayers.clear();


	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The shared helper gets the first chance at any item. When it consumes the item, nothing
		// below runs.
		if (android.support.v4.media.AppHelpers.onOptionsItem(this, item)) {
			return true;
		}
		switch (item.getItemId()) {

			case R.id.menuRecord:

				// Starts a support action mode driven by PagesMenuCallback, created with mode 14.
				PagesMenuCallback pagesActivityMenuCallback =
						new PagesMenuCallback(14, this);
				getDelegate().startSupportActionMode(pagesActivityMenuCallback);

				return true;
			case R.id.menu_mark:
				markPosition();
				return true;
			case R.id.menu_goto:
				showPageJump();
				return true;
			case R.id.menuMedia2:

				// The current page number is sent as a PagePosition under PAGE. The chooser's
				// answer returns as request 6486.
				int page = PlaybackController.getInstance().currentPage.number;
				Intent intent = new Intent(this, ChooseReciterActivity.class);
				PagePosition p = new PagePosition();
				p.page = page;
				intent.putExtra("PAGE", p);
				startActivityForResult(intent, 6486);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {
		// A failure while pausing the player is ignored, so the controller still pauses.
		if (mediaPlayer != null)
			try {
				mediaPlayer.pause();
			} catch (Exception e) {
			}


		PlaybackController controller = PlaybackController.getInstance();
		android.support.v4.media.AppHelpers.info("Controller", "----------------> ON PAUSE");
		// The controller pauses before the activity's own onPause.
		controller.onPause();

		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();

		PlaybackController controller = PlaybackController.getInstance();
		android.support.v4.media.AppHelpers.info("Controller", "----------------> ON RESUME");

		// Without loaded preferences the screen-on flag, speed and pitch are left as they were.
		if (AppPreferences.getInstance().prefs != null) {
			// Keep-screen-on defaults to true. Speed and pitch default to 1.0.
			controller.pager.setKeepScreenOn(
					AppPreferences.getInstance().getBoolean("keepScreenOn", true));
			controller.speed = AppPreferences.getInstance().getFloat("playbackspeed", 1.0f);
			controller.pitch = AppPreferences.getInstance().getFloat("playbackpitch", 1.0f);

			// the sound player has to match the pitch and speed setting
			if (AppPreferences.getInstance().getBoolean("disablePitchAndSpeed", false)) {
				// The sound player is reset only when the disable flag and sonicAvailable
				// disagree, not on every resume.
				if (controller.sonicAvailable) {
					android.support.v4.media.AppHelpers.info("Controller", "Reset sound player ");
					controller.stopPlayback();
					controller.initSonic();
				}
			} else if (!controller.sonicAvailable) {
				android.support.v4.media.AppHelpers.info("Controller", "Reset sound player ");
				controller.stopPlayback();
				controller.initSonic();
			}
		}

	}

	public final void openPlayStore(String key) {
		// The market: URI is tried first. If no activity handles it, the http store URL is opened
		// instead.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + key));
		// No new task or document: the result comes back only when the store page closes.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		// Try Google play
		Intent intent2;

		intent2 = new Intent(Intent.ACTION_VIEW).setData(Uri
				.parse("http://play.google.com/store/apps/details?id="
						+ key));

		try {
			// Both attempts use 5486, so either path returns to the branch that reloads providers.
			startActivityForResult(intent, 5486);
		} catch (ActivityNotFoundException anfe) {

			startActivityForResult(intent2, 5486);
		}
	}

	public final void refreshPages() {
		android.support.v4.media.AppHelpers.debug("PAGE", "Ask to refresh view");

		// Only the pages the pager currently holds as children are redrawn.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (v instanceof PageView) {
				PageView pv = (PageView) v;
				// The page is marked uninitialised while its separators are rebuilt, then
				// initialised again before drawing.
				pv.initialized = false;

				PlaybackController.getInstance().prepareSeparators(
						pv.page);
				pv.initialized = true;
				pv.buildDrawCommands();
				// postInvalidate queues the redraw, so this also works when called from outside
				// the UI thread.
				pv.postInvalidate();
			} else {
				// Children that are not PageViews are only invalidated.
				v.postInvalidate();

			}

		}

		pager.postInvalidate();

	}

	/**
	 * Six repeat levels, each with a stop check box and a seek bar. The check boxes use indexes
	 * 0–5 and the seek bars SeekBarListener codes 2–7, all sharing one label.
	 */
	public final void showRepeatDialog(PhrasePosition start, PhrasePosition end) {
		final Dialog dlg = new Dialog(this);

		dlg.setTitle(R.string.setrepeatOptions);
		dlg.setContentView(R.layout.repeat_layout);

		final TextView label = (TextView) dlg.findViewById(R.id.repeatLabel);


		final CheckBox stopCheckBox1 = (CheckBox) dlg.findViewById(R.id.ayatStop);
		stopCheckBox1.setOnClickListener(new StopCheckListener(stopCheckBox1, 0));
		stopCheckBox1.setChecked(AppPreferences.getInstance().getBoolean("stopAya", false));

		final SeekbarWithIntervals seekBarLevel1 = (SeekbarWithIntervals) dlg
				.findViewById(R.id.ayatRepeat);
		seekBarLevel1.setIntervals(repeatChoices());
		// The stored repeat code is mapped to a seek-bar position. A stored 5, for example, shows
		// position 3.
		seekBarLevel1.setProgress(fromRepeatCode(AppPreferences.getInstance().getInt(1, "repeatAya")));
		seekBarLevel1.setOnSeekBarChangeListener(new SeekBarListener(this, label, 2));


		final CheckBox stopCheckBox2 = (CheckBox) dlg.findViewById(R.id.pageStop);
		stopCheckBox2.setOnClickListener(new StopCheckListener(stopCheckBox2, 1));
		stopCheckBox2.setChecked(AppPreferences.getInstance().getBoolean("stopPage", false));

		final SeekbarWithIntervals seekBarLevel2 = (SeekbarWithIntervals) dlg
				.findViewById(R.id.pageRepeat);
		seekBarLevel2.setIntervals(repeatChoices());
		seekBarLevel2.setProgress(fromRepeatCode(AppPreferences.getInstance().getInt(1, "repeatPage")));
		seekBarLevel2.setOnSeekBarChangeListener(new SeekBarListener(this, label, 3));

		final CheckBox stopCheckBox3 = (CheckBox) dlg.findViewById(R.id.suraStop);
		stopCheckBox3.setOnClickListener(new StopCheckListener(stopCheckBox3, 2));
		stopCheckBox3.setChecked(AppPreferences.getInstance().getBoolean("stopSura", false));

		final SeekbarWithIntervals seekBarLevel3 = (SeekbarWithIntervals) dlg
				.findViewById(R.id.suratRepeat);
		seekBarLevel3.setIntervals(repeatChoices());
		seekBarLevel3.setProgress(fromRepeatCode(AppPreferences.getInstance().getInt(1, "repeatSura")));
		seekBarLevel3.setOnSeekBarChangeListener(new SeekBarListener(this, label, 4));

		final CheckBox stopCheckBox4 = (CheckBox) dlg.findViewById(R.id.quarterStop);
		stopCheckBox4.setOnClickListener(new StopCheckListener(stopCheckBox4, 3));
		stopCheckBox4.setChecked(AppPreferences.getInstance().getBoolean("stopQuarter", false));

		final SeekbarWithIntervals seekBarLevel4 = (SeekbarWithIntervals) dlg
				.findViewById(R.id.quarterRepeat);
		seekBarLevel4.setIntervals(repeatChoices());
		seekBarLevel4.setProgress(fromRepeatCode(AppPreferences.getInstance().getInt(1, "repeatQuarter")));
		seekBarLevel4.setOnSeekBarChangeListener(new SeekBarListener(this, label, 5));

		final CheckBox stopCheckBox5 = (CheckBox) dlg.findViewById(R.id.partStop);
		stopCheckBox5.setOnClickListener(new StopCheckListener(stopCheckBox5, 4));
		stopCheckBox5.setChecked(AppPreferences.getInstance().getBoolean("stopPart", false));

		final SeekbarWithIntervals seekBarLevel5 = (SeekbarWithIntervals) dlg
				.findViewById(R.id.partRepeat);
		seekBarLevel5.setIntervals(repeatChoices());
		seekBarLevel5.setProgress(fromRepeatCode(AppPreferences.getInstance().getInt(1, "repeatPart")));
		seekBarLevel5.setOnSeekBarChangeListener(new SeekBarListener(this, label, 6));


		final EditText blocFromSura = (EditText) dlg.findViewById(R.id.blocFromSura);
		final EditText blocFromAya = (EditText) dlg.findViewById(R.id.blocFromAya);

		final EditText blocToSura = (EditText) dlg.findViewById(R.id.blocToSura);
		final EditText blocToAya = (EditText) dlg.findViewById(R.id.blocToAya);

		// The block range fields are filled only when both ends are given. With either one null
		// they stay as the layout leaves them.
		if(start!=null && end!=null){
			blocFromSura.setText(""+start.chapter);
			blocFromAya.setText(""+start.verse);
			blocToSura.setText(""+end.chapter);
			blocToAya.setText(""+end.verse);
		}

		final CheckBox stopCheckBox6 = (CheckBox) dlg.findViewById(R.id.blocStop);
		stopCheckBox6.setOnClickListener(new StopCheckListener(stopCheckBox6, 5));
		stopCheckBox6.setChecked(AppPreferences.getInstance().getBoolean("stopBloc", false));

		final SeekbarWithIntervals seekBarLevel6 = (SeekbarWithIntervals) dlg
				.findViewById(R.id.blocRepeat);
		seekBarLevel6.setIntervals(repeatChoices());
		seekBarLevel6.setProgress(fromRepeatCode(AppPreferences.getInstance().getInt(1, "repeatBloc")));
		seekBarLevel6.setOnSeekBarChangeListener(new SeekBarListener(this, label, 7));

		// Updates the toolbar repeat icon from the stored values when the dialog opens.
		updateRepeatIcon();

		Button button = (Button) dlg.findViewById(R.id.repeat_ok);
		// The OK button saves through PrefSaveClickListener, which gets the four block fields and
		// the dialog.
		button.setOnClickListener(new PrefSaveClickListener(blocFromSura, blocToSura, blocFromAya, blocToAya, dlg));

		dlg.show();
	}

	public final void enableFullScreen() {
		View decorView = getWindow().getDecorView();
		int uiOptions = decorView.getSystemUiVisibility()
				^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// Each flag is added only on API levels that define it: FULLSCREEN from 16,
		// IMMERSIVE_STICKY from 18.
		if (Build.VERSION.SDK_INT >= 16) {
			uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= 18) {
			uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		decorView.setSystemUiVisibility(uiOptions);
	}

	public final String loadReciter() {

		// A null or blank preference means no reciter. The method then only sets the mute icon.
		String reciter = AppPreferences.getInstance().getString("reciter");


		if(reciter!=null && reciter.trim().length()>0) {
			if (!ReciterCatalog.getInstance().isAvailable(reciter)) {
				// Providers are reloaded for this one name before it is given up as unavailable.
				ExpansionStorage.loadProviders(this, new String[]{reciter});
				if(!ReciterCatalog.getInstance().isAvailable(reciter)) {

					android.support.v4.media.AppHelpers.error("PAGE", "Prefered reciter " + reciter + " no availlable anymore => reseting");

					android.support.v4.media.AppHelpers.toastError(this,reciter+" is not available. Check if app was uninstalled or set in deep sleep");

					PackageManager pm=getPackageManager();

					// try to wake up the reciter app
					Intent wakeupIntent=pm.getLaunchIntentForPackage(reciter);
					if (wakeupIntent != null) {
						// Launches the reciter package's MyWakeupActivity, only when the package
						// has a launch intent.
						wakeupIntent.setClassName (reciter, reciter+".MyWakeupActivity");
						startActivity(wakeupIntent);
					}
					// Only the returned value becomes null here. The stored "reciter" preference
					// is not changed in this method.
					reciter=null;
				}
			}else
				android.support.v4.media.AppHelpers.error("PAGE", "Prefered reciter " + reciter + "  availlable");

		}



		// The icon step runs only after onCreateOptionsMenu has set mediaMenuItem.
		if(mediaMenuItem!=null){

			int iconId;
			// A missing or empty reciter shows the mute icon. Otherwise the catalog supplies the
			// reciter's icon.
			if(reciter==null || reciter.length()==0){
				mediaMenuItem.setIcon(R.drawable.ic_menu_audio_mute);
			}else{

				iconId=ReciterCatalog.getInstance().findReciterIcon(reciter);
				mediaMenuItem.setIcon(iconId);
			}
		}


		return reciter;
	}

	/**
	 * The play, speed and repeat icons. The first page is shown before onCreate has found the
	 * buttons; then there is nothing to update yet.
	 */
	public final void updateControls() {
		if (playButton == null)
			return;
		updatePlayIcon();
		updateSpeedIcon();
		updateRepeatIcon();
	}

	public final void updatePlayIcon() {
		// playButton must already be set. onCreate calls this right after finding moveCurrentSep.
		if (!playing)
			playButton.setImageDrawable(getResources().getDrawable(
					R.drawable.lm_play));
		else
			playButton.setImageDrawable(getResources().getDrawable(
					R.drawable.lm_stop));
	}


	/**
	 * Bookmarks the shown page, or the selected verse when it lies on that page: a note with
	 * NO_VALUE visibility, drawn as a ribbon at the top of the page and listed by BookmarkActivity.
	 */
	public final void markPosition() {
		PlaybackController controller = PlaybackController.getInstance();
		Page page = controller.currentPage;
		if (page == null)
			return;
		Position link;
		// The selected verse is used only when its separator lies on the page now shown, compared
		// by reference. Otherwise the bookmark links to the page.
		if (controller.currentSeparator != null && controller.currentSeparator.page == page) {
			link = Position.ofVerse(controller.currentSeparator.verse, controller.currentSeparator.chapter);
		} else {
			PagePosition pagePosition = new PagePosition();
			pagePosition.page = page.number;
			link = pagePosition;
		}
		Note note = new Note(page.number);
		note.link.setValue(link);
		note.title.setValue(link.label());
		note.visibility.setValue(Note.NO_VALUE);
		// The rectangle runs from page.start.size to 45 less than that, with top and bottom both
		// 0.
		note.position.setValue(new Rect(page.start.size, 0, page.start.size - 45, 0));
		try {
			// A failed save is logged and shows no toast. The pages are still refreshed.
			DatabaseManager.getInstance().save(note, true);
			android.support.v4.media.AppHelpers.toastInfo(this, link.label());
		} catch (Exception e) {
			android.support.v4.media.AppHelpers.log(6, "PAGE", "Unable to save bookmark", e);
		}
		// Redraws the held pages so the new note shows.
		refreshPages();
	}

	/**
	 * The go-to dialog: a page number, a part and quarter, or a chapter and verse.
	 */
	public final void showPageJump() {
		View view = getLayoutInflater().inflate(R.layout.goto_page, null);
		EditText pageField = (EditText) view.findViewById(R.id.gotoPage);
		EditText partField = (EditText) view.findViewById(R.id.gotoPart);
		EditText quarterField = (EditText) view.findViewById(R.id.gotoQuarter);
		EditText chapterField = (EditText) view.findViewById(R.id.gotoChapter);
		EditText verseField = (EditText) view.findViewById(R.id.gotoVerse);
		// All five fields go to GoToPageListener, which acts on OK. Cancel only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(R.string.goto_title)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new GoToPageListener(pageField, partField, quarterField, chapterField, verseField, this))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

}
