/*
 * Shows the gallery's photos one per page in a swipeable pager, and lets the user share a photo or
 * set it as wallpaper from the options or context menu. The adapter builds each page's fragment
 * from three parallel string arrays and keeps weak references to live fragments. The caption
 * toggle and the page callbacks use those references to push the shared captionsVisible flag to
 * each page. Setting a wallpaper first goes through the storage permission check, then either
 * streams the asset to WallpaperManager or exports it to the public Pictures folder, registers it
 * with MediaStore and offers a 'set as' chooser. Sharing copies the asset into private storage and
 * hands it out through a FileProvider uri, while a wallpaper-change receiver alive from onCreate
 * to onDestroy confirms direct sets.
 */
package com.mivorio.dev623845.app675486;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery177036_Content extends MivorioActivity
	implements ViewPager.OnPageChangeListener
{
	/** Constants */
	private static final String KEY_CAPTION_VISIBLE = "CaptionState";

	/** Shared policy deciding whether an interstitial is shown */
	private static MivorioActivity.InterstitialPolicy interstitialPolicy = new MivorioActivity.InterstitialPolicy();

	/** The pager for page swipe support */
	PhotoViewPager viewPager;

	/** Pager adapter for getting the individual pages and context menus */
	PhotoPagerAdapter pagerAdapter;

	/** Index of the current page, -1 when unset */
	int currentIndex = -1;

	/** Whether to start at the index passed in the intent extras */
	private boolean restoreIndexFromExtras = true;

	/** Save target request code for permission callback */
	private int permissionRequestCode;

	/** Whether features are enabled or not */
	private boolean canSetWallpaper = !DeviceFeatures.isWallpaperBlocked();

	/**
	 * Checked before a share intent is built and before share items are added to either menu.
	 */
	private boolean canShare = true;

	private boolean captionsEnabled = "1".equalsIgnoreCase("1");
	/**
	 * onCreate and onRestoreInstanceState replace this with the saved value, and getItem reads it,
	 * so newly created pages open with the current caption state.
	 */
	private boolean captionsVisible = captionsEnabled;

	/** Broadcast receiver for wallpaper change notifications */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
	/**
	 * Raised just before a direct WallpaperManager stream write and lowered by the receiver after
	 * one confirmation or on failure, so wallpaper changes made by other apps show no toast.
	 */
	private boolean wallpaperSetPending = false;

	/** Reference to the ad manager for passing to the fragments */
	private AdManager adManager = null;

	/**
	 * Provide support scroll and swipe through the photos
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/** Get the number of photos available */
		@Override
		public final int getCount()
		{
			// The page count is the length of the photo file array; getItem looks up titles and
			// captions by the same index.
			return getResources().getStringArray(R.array.Gallery177036_photo_files).length;
		}

		/** Instantiate a fragment for the photo title/filename at the index */
		@Override
		public final Fragment getItem(int i)
		{
			PhotoViewerFragment result = null;
			Resources res = getResources();
			if(res != null)
			{
				// The three arrays are read with the same index i, so the title and caption arrays
				// need at least as many entries as the file array.
				String[] photoFiles = res.getStringArray(R.array.Gallery177036_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery177036_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery177036_photo_captions);
				if(photoFiles != null && photoTitles != null && photoCaptions != null)
				{
					// The asset path is the fixed gallery folder plus the file name, the same form
					// getPhotoPath builds, so the page and the share or wallpaper actions read the
					// same asset.
					result = PhotoViewerFragment.newInstance("Gallery177036/gallery_1/" + photoFiles[i], photoTitles[i], photoCaptions[i], captionsVisible, adManager);
				}
			}
			return result;
		}

		/** Track instantiation of the fragments for creating context menus */
		Map<Integer,WeakReference<Fragment>> fragments = new HashMap<>();

		/** Track the instantiation of objects in this adapter */
		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The base class returns the fragment already attached for the position when there is
			// one, so this also runs for lookups from updatePhotoFragment, not only when a page is
			// created.
			Object item = super.instantiateItem(container, position);
			if(item != null)
			{
				PhotoViewerFragment frag = (PhotoViewerFragment)item;
				/** Replace any previous reference held for this position */
				WeakReference<Fragment> currentFrag = fragments.get(position);
				if(currentFrag != null && currentFrag.get() != null)
				{
					// The old reference is cleared and then replaced, so each position maps to one
					// reference, and it points at the fragment now in use.
					currentFrag.clear();
				}
				fragments.put(position, new WeakReference<Fragment>(frag));
			}
			return item;
		}

		/** Destroy the references to the context menu */
		@Override
		public final void destroyItem(final ViewGroup container, final int position, final Object object)
		{
			super.destroyItem(container, position, object);
			// The entry is cleared but the key stays, so the caption toggle later gets null from
			// it and skips that position.
			WeakReference<Fragment> currentFrag = fragments.get(position);
			if(currentFrag != null)
			{
				currentFrag.clear();
			}
		}
	}

	/** Called when a new page becomes selected */
	@Override
	public final void onPageSelected(int position)
	{
		// The newly selected page gets the current caption state without a forced notification.
		updatePhotoFragment(position, captionsVisible, false);
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels)
	{
		/**
		 * Support real time switching of caption visibility when paging
		 */
		updatePhotoFragment(position, captionsVisible, false);
		// During a drag the page at position and the next one are both partly on screen, so both
		// are updated; updatePhotoFragment ignores position + 1 when it is past the last page.
		updatePhotoFragment(position + 1, captionsVisible, false);
	}

	/** Scroll state changes are ignored */
	@Override
	public final void onPageScrollStateChanged(int state) { }

	/** Ask the shared policy whether an interstitial should be shown */
	@Override
	protected final boolean shouldShowInterstitial() {
		// The policy object is static, so its decision state is shared by every instance of this
		// screen.
		return interstitialPolicy.shouldShow(this, "none");
	}

	/** Ads are allowed on this screen */
	@Override
	protected final boolean shouldShowAds() {
		return true;
	}

	/** Classes of activities supported for navigation */
	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/** Screen name for the log line written on create */
	@Override
	protected final String getScreenName() {
		return "Photo";
	}

	/** Activity title */
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery177036_activity_title);
	}

	/** Set the content */
	@Override
	protected final void setLayout() {
		setContentView(R.layout.photo_main);
	}

	/** Swap the unpinned detail themes for their pinned variants */
	@Override
	public final int getThemeResId() {

		int theme = super.getThemeResId();

		// Only the two unpinned detail themes are swapped for their pinned variants; any other
		// theme from the base class is returned unchanged.
		if(theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if(theme == R.style.DetailOverrides_UnpinnedNoImage) {
			theme = R.style.DetailOverrides_PinnedNoImage;
		}
		return theme;
	}

	/**
	 * Copy the asset to the desired file
	 */
	private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			// The asset is copied in 8 KB chunks until read returns -1; on failure the stack trace
			// is printed and the same exception is rethrown, so callers still see it.
			final byte[] buf = new byte[8192];
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			int len;
			while((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		} catch(IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if(in != null)
				{
					in.close();
				}
				if(out != null)
				{
					out.close();
				}
			} catch(IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/** Get a unique filename for saving in the specified directory */
	private static String uniqueFileUri(String dir, String filePrefix, String fileSuffix) {
		int idx = 0;
		String fileName = filePrefix + fileSuffix;
		File targetFile = new File(dir, fileName);
		while (targetFile.exists())
		{
			idx++;
			fileName = filePrefix + idx + fileSuffix;
			targetFile = new File(dir, fileName);
		}
		return "file://" + dir + File.separator + fileName;
	}

	/** Look up the MediaStore uri of the file, inserting it when it is not indexed yet */
	private static Uri findMediaStoreUri(Context context, File mediaFile) {
		String path = mediaFile.getAbsolutePath();
		// Looks for an indexed image whose DATA column equals the file's absolute path.
		Cursor cur = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{path}, null);
		if (cur != null && cur.moveToFirst())
		{
			int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
			cur.close();
			// The content uri is built by appending the row id; for example, id 42 gives
			// EXTERNAL_CONTENT_URI/42.
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else if (mediaFile.exists())
		{
			if(cur != null)
				cur.close();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, path);
			// A file that exists but is not indexed yet gets a new row holding only its path, and
			// the uri of that row is returned.
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		else
		{
			if(cur != null)
				cur.close();
			// When the file is neither indexed nor on disk, null is returned and launchSetAsIntent
			// skips the chooser.
			return null;
		}
	}

	/**
	 * Copy the photo asset into the public Pictures folder under a unique name and request a media scan
	 * @return the file uri of the copy, or null if the index has no photo
	 */
	private Uri exportPhotoToPictures(int index, boolean asWallpaper)
	{
		Uri result = null;
		String assetPath = getPhotoPath(index);
		// An empty path from getPhotoPath means the index has no photo, and the method then
		// returns null.
		if(assetPath != "") {
			Uri fullFileUri = Uri.parse(assetPath);
			if(fullFileUri != null)
			{
				String fileName = fullFileUri.getLastPathSegment();
				String fileExt = fileName.substring(fileName.lastIndexOf("."));
				// In wallpaper mode the base name becomes "wallpaper" and the asset's extension is
				// kept, so an asset sky.png exports as wallpaper.png, then wallpaper1.png, and so
				// on.
				if(asWallpaper)
				{
					if(fileName != null && !"".equals(fileName))
					{
						fileExt = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						fileExt = ".jpg";
					}
				} else if(fileName == null || "".equals(fileName)) {
					// Outside wallpaper mode, a blank file name falls back to image.jpg.
					fileName = "image";
					fileExt = ".jpg";
				}
				File outputFile = null;
				File exportDir = null;
				// API 8 and later use the platform's public Pictures directory; older versions
				// build the same Pictures path under external storage by hand.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Abstract Wallpaper");
				} else {
					exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Abstract Wallpaper");
				}
				if(!exportDir.exists())
				{
					exportDir.mkdirs();
				}
				String localPath = exportDir.getAbsolutePath();
				if(localPath != null)
				{
					// Each export picks the next free name, so an earlier export in the folder is
					// never overwritten.
					String targetUriStr = uniqueFileUri(localPath, fileName, fileExt);
					if(targetUriStr != null)
					{
						Uri targetUri = Uri.parse(targetUriStr);
						if(targetUri != null)
						{
							outputFile = new File(targetUri.getPath());
						}
						// The uri is returned whether or not the copy below succeeds; after a
						// failed copy it names no file.
						result = targetUri;
					}
				}
				// outputFile stays null when no target uri could be parsed, and then nothing is
				// copied.
				if(outputFile != null)
				{
					try {
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(afd, outputFile);
						// The media scanner is asked to index the file only after the copy
						// completes, so gallery apps can list it.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
						sendBroadcast(mediaScanIntent);
					} catch (IOException ex) {
						ex.printStackTrace();
						// No partial copy is left to be registered, and the user is told.
						outputFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return result;
	}

	/** Shows a confirmation when the wallpaper change arrives after setting it directly */
	final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if(wallpaperSetPending)
			{
				// Shown only after a direct stream write raised the flag; the flag is lowered here
				// so that the next change gives no second toast.
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Displays a permissions dialog of the given message
	 */
	private void showPermissionDialog(String message, final DialogInterface.OnClickListener listener)
	{
		// OK and Cancel share one listener, which tells them apart by the button id passed to
		// onClick.
		android.support.v7.app.AlertDialog.Builder promptDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
		promptDialogBuilder
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener);
		promptDialogBuilder.create().show();
	}

	/**
	 * Build an intent for sharing a private copy of the photo through the FileProvider
	 */
	private Intent buildShareIntent(int index) {
		Intent shareIntent = null;
		if(canShare)
		{
			// When there is no photo, or when any step of the copy fails, this returns null, and
			// createShareChooser then returns null as well.
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			String assetPath = getPhotoPath(index);
			if(assetPath != "")
			{
				String fileExt = assetPath.substring(assetPath.lastIndexOf("."));
				// The private copy is named with the current time in milliseconds plus the asset's
				// extension; for example, a .jpg asset becomes <millis>.jpg in getFilesDir().
				String fileName = System.currentTimeMillis() + fileExt;
				File destFile = new File(getFilesDir(), fileName);
				InputStream is = null;
				FileOutputStream os = null;
				try {
					is = getAssets().open(assetPath);
					byte[] buffer = new byte[1024];
					os = new FileOutputStream(destFile);
					int read;
					// Copies until read returns 0 or -1, and closes both streams before the uri is
					// built.
					while ((read = is.read(buffer, 0, 1024)) > 0)
					{
						os.write(buffer, 0, read);
					}
					os.close();
					is.close();
					// The copy is exposed through the FileProvider whose authority is the package
					// name plus ".provider", and the read grant lets the receiving app open it.
					Uri shareUri = android.support.v4.content.FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", destFile);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
				} catch (Exception e) {
					// Any exception discards the whole intent, and the streams are then closed
					// with close errors ignored.
					shareIntent = null;
					try {
						if(is != null)
							is.close();
						if(os != null)
							os.close();
					} catch (IOException ex) {
					}
				}
			} else {
				shareIntent = null;
			}
		}
		return shareIntent;
	}


	/**
	 * Wraps the share intent in a chooser
	 */
	private Intent createShareChooser(int index)
	{
		Intent shareChooser = null;
		if(canShare)
		{
			Intent shareIntent = buildShareIntent(index);
			if(shareIntent != null)
			{
				// Both callers check for null before they call startActivity with the chooser.
				shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return shareChooser;
	}

	/**
	 * Return the asset path for the index, or an empty string if there is no photo at that index
	 */
	private String getPhotoPath(int index)
	{
		String result = "";
		String[] photoFiles =
				getResources().getStringArray(R.array.Gallery177036_photo_files);
		// An index outside the array, including -1, and a blank entry both give the empty string,
		// which each caller reads as no photo.
		if(index >= 0 && index < photoFiles.length)
		{
			if(!photoFiles[index].isEmpty())
			{
				result = "Gallery177036/gallery_1/" + photoFiles[index];
			}
		}
		return result;
	}

	/**
	 * Set the current photo as the wallpaper
	 */
	private void setWallpaper(int index)
	{
		if(canSetWallpaper)
		{
			// The asset is streamed straight into WallpaperManager only before API 9 and only when
			// WallpaperPrompt is not required; in every other case the exported-file 'set as'
			// chooser is used.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperPrompt.isRequired())
			{
				String assetPath = getPhotoPath(index);
				if(assetPath != "")
				{
					try {
						// The flag is raised before setStream, so the ACTION_WALLPAPER_CHANGED
						// broadcast that follows finds it set and shows the success toast.
						wallpaperSetPending = true;
						InputStream in = getResources().getAssets().open(assetPath);
						WallpaperManager wm = WallpaperManager.getInstance(this);
						wm.setStream(in);
						in.close();
					} catch (IOException ex) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				launchSetAsIntent(index);
			}
		}
	}

	private void launchSetAsIntent(int index) {
		if (canSetWallpaper)
		{
			String assetPath = getPhotoPath(index);
			if(assetPath != "") {
				// canSetWallpaper is true at this point, so the export is named "wallpaper" with
				// the asset's extension.
				Uri exportUri = exportPhotoToPictures(index, canSetWallpaper);
				File exportFile = new File(exportUri.getPath());
				// The chooser gets a MediaStore content uri rather than the file uri, so the
				// exported file is first looked up, or inserted when it is not indexed.
				Uri mediaUri = findMediaStoreUri(this, exportFile);
				if(mediaUri != null)
				{
					Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					wallpaperIntent.setDataAndType(mediaUri, "image/*");
					wallpaperIntent.putExtra("mimeType", "image/*");
					wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent setAsChooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));

					// NEW_TASK is added to the chooser before it is started.
					setAsChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(setAsChooser);
					} catch(ActivityNotFoundException anf )
					{
						/**
						 * No 'set as' handler was found, so fall back to setting the
						 * wallpaper stream directly
						 */
						if (WallpaperPrompt.isSupported()) {
							WallpaperPrompt.show(this);
						} else {
							try {
								if (assetPath != "") {
									try {
										wallpaperSetPending = true;
										InputStream in = getResources().getAssets().open(assetPath);
										WallpaperManager wm = WallpaperManager.getInstance(this);
										wm.setStream(in);
										in.close();
									} catch (IOException ex) {
										wallpaperSetPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
							}
						}
					}
				}
			}
		}
	}

	private void requestStoragePermission() {
		// Request code 2 is stored in permissionRequestCode and matched in
		// onRequestPermissionsResult, which resumes the wallpaper flow once the permission is
		// granted.
		final int WRITE_EXTERNAL_STORAGE_RESULT = 2;
		permissionRequestCode = WRITE_EXTERNAL_STORAGE_RESULT;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			// After an earlier refusal the explanation dialog comes first, and only OK sends the
			// request; Cancel ends the flow.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery177036_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							default:
								break;
						}
					}
				});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_RESULT);
			}
		} else {
			// When the permission is already granted, the wallpaper is set at once for the page
			// now showing.
			setWallpaper(viewPager.getCurrentItem());
		}
	}

	/** Listen for permission request results */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only code 2 is handled here; every other code goes to the base class.
		if(requestCode == 2)
		{
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// The wallpaper uses the page that is showing when the result arrives.
				setWallpaper(viewPager.getCurrentItem());
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Manipulate the captions for the fragments
	 */
	private void updatePhotoFragment(int index, boolean showCaptions, boolean forceNotification)
	{
		// Bounds are checked against the adapter count, so callers may pass position + 1 past the
		// last page; instantiateItem returns the attached fragment and records it in the
		// weak-reference map.
		if(index >= 0 && index < pagerAdapter.getCount())
		{
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
			if(frag != null)
			{
				// forceNotification is true only from the caption toggle, for the page that is
				// visible.
				frag.setCaptionsVisible(showCaptions, forceNotification);
			}
		}
	}

	/** Create the view pager */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initLayout();

		// The caption state is restored before the adapter is attached, because getItem passes
		// captionsVisible to each new page; a saved bundle without the key restores captions as
		// visible.
		captionsVisible = (savedInstanceState != null ? savedInstanceState.getBoolean(KEY_CAPTION_VISIBLE, true) : captionsEnabled);
		adManager = AdManager.getInstance(this);
		IntentFilter requestFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so wallpaper changes are heard for the
		// whole life of the activity.
		registerReceiver(wallpaperChangeReceiver, requestFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.pager);

		// 16 dp is converted to pixels for the current display; for example, density 2.0 gives 32
		// px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				16,
				getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		if(restoreIndexFromExtras)
		{
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			int navigateToIndex = -1;
			if(extras != null)
			{
				// -1 stands for no index extra, and the pager then keeps its current page.
				navigateToIndex = extras.getInt("index_position", -1);
			}
			if(navigateToIndex != -1)
			{
				// false jumps to the page without the scroll animation.
				viewPager.setCurrentItem(navigateToIndex, false);
			}
		}
		AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	/** Create the context menu */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if(canSetWallpaper)
		{
			// Items are added only for enabled features; onContextItemSelected tells them apart by
			// group id.
			menu.add(MENU_GROUP_WALLPAPER, CONTEXT_MENU_ACTION_WALLPAPER, 0, R.string.photo_context_menu_wallpaper);
		}
		if(canShare)
		{
			menu.add(MENU_GROUP_SHARE, CONTEXT_MENU_ACTION_SHARE, 0, R.string.photo_context_menu_share);
		}
	}

	/* Context menu item ids and groups */
	private static final int CONTEXT_MENU_ACTION_WALLPAPER = 0;
	private static final int CONTEXT_MENU_ACTION_SHARE = 0;

	private static final int MENU_GROUP_WALLPAPER = 1;
	private static final int MENU_GROUP_COPY = 2;
	private static final int MENU_GROUP_SHARE = 3;

	/** Apply the context menu action */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// This local holds the pager's current page and hides the currentIndex field.
		int currentIndex = viewPager.getCurrentItem();
		if(currentIndex != -1)
		{
			boolean handled = true;
			switch (item.getGroupId()) {
				case MENU_GROUP_WALLPAPER:
					if(canSetWallpaper)
					{
						// The wallpaper action goes through the storage permission check, which
						// calls setWallpaper itself once access is granted.
						requestStoragePermission();
					}
					break;
				case MENU_GROUP_COPY:
					break;
				case MENU_GROUP_SHARE:
					if(canShare)
					{
						Intent shareChooser = createShareChooser(currentIndex);
						if(shareChooser != null)
						{
							startActivity(shareChooser);
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
			return handled;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if(menu != null)
		{
			// Inflated items for disabled features are removed, so the menu shows only the actions
			// this screen can perform.
			if(!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}
			if(!canSetWallpaper)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if(canShare)
		{
			// The share item is added in code rather than inflated, and is kept on the action bar
			// with a share icon.
			MenuItem shareImage = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if(shareImage != null)
			{
				shareImage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareImage != null)
				{
					shareImage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareImage.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()) {
			case R.id.set_as_wallpaper:
				requestStoragePermission();
				break;
			case R.id.share:
				Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
				if(shareChooser != null)
				{
					startActivity(shareChooser);
				}
				break;
			case R.id.captions:
				// The shared flag is flipped first, so pages that getItem creates later also get
				// the new state.
				captionsVisible = !captionsVisible;
				int currentIndex = viewPager.getCurrentItem();
				// The visible page is updated with a forced notification, while the other pages in
				// the weak-reference map are updated quietly; cleared references give null and are
				// skipped.
				updatePhotoFragment(currentIndex, captionsVisible, true);
				/** Update the caption state of all other pages, to avoid stale caption visibility state */
				for(int i = 0; i < pagerAdapter.getCount(); i++)
				{
					Fragment fragment = null;
					WeakReference<Fragment> fragRef = pagerAdapter.fragments.get(i);
					if(fragRef != null)
					{
						fragment = fragRef.get();
					}
					PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
					if(i != currentIndex && frag != null)
					{
						frag.setCaptionsVisible(captionsVisible, false);
					}
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Save/restore the caption state
	*/

	/** Restore the caption state */
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		if(state != null)
		{
			// A bundle without the key restores captions as visible.
			captionsVisible = state.getBoolean(KEY_CAPTION_VISIBLE, true);
		}
		super.onRestoreInstanceState(state);
	}

	/** Persist the caption state */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(outState != null)
		{
			// The flag is written after the base class has saved its state; onCreate and
			// onRestoreInstanceState read it back under KEY_CAPTION_VISIBLE.
			outState.putBoolean(KEY_CAPTION_VISIBLE, captionsVisible);
		}
	}

	/** Refresh ads */
	@Override
	public final void loadAds() {
		super.loadAds();
		LinearLayout contentAd = findViewById(R.id.contentAdLayout);
		// The content banner is loaded again into the same layout that onCreate filled.
		AdHelper.loadBanner(this, contentAd, AdConfig.Placement.CONTENT);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/** Stop listening for wallpaper changes */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so no wallpaper-change callbacks reach
		// the activity once it is destroyed.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	 @Override
	 public void onBackPressed(){ super.onBackPressed(); }
}
