/*
 * Shows the device file system in one list and lets the user act on files and folders. The list
 * has four modes: the current folder, favorites, the selection, and search results. All of them
 * fill one shared adapter that holds Title rows, File rows and null parent rows. Long-pressing an
 * item stores it in currentFile and opens a right drawer of single-item actions. A left drawer
 * offers batch actions on the selection set. Dialogs report back through the FilesCallback
 * methods, which show a toast and rebuild the list. The last folder and the favorites are saved in
 * onDestroy, and a bound billing service decides whether the ad banner is shown.
 */
package com.cyvirix.explorer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyvirix.explorer.dialog.ChecksumDialog;
import com.cyvirix.explorer.dialog.CopyDialog;
import com.cyvirix.explorer.dialog.CreateArchiveDialog;
import com.cyvirix.explorer.dialog.CreateFileDialog;
import com.cyvirix.explorer.dialog.CreateFolderDialog;
import com.cyvirix.explorer.dialog.DeleteDialog;
import com.cyvirix.explorer.dialog.DownloadDialog;
import com.cyvirix.explorer.dialog.ExtractDialog;
import com.cyvirix.explorer.dialog.FolderChooserDialog;
import com.cyvirix.explorer.dialog.MoveDialog;
import com.cyvirix.explorer.dialog.RenameDialog;
import com.cyvirix.explorer.dialog.SearchDialog;
import com.cyvirix.explorer.dialog.SortDialog;
import com.cyvirix.explorer.dialog.UploadDialog;
import com.cyvirix.explorer.util.BitmapCache;
import com.cyvirix.explorer.util.FileComparator;
import com.cyvirix.explorer.util.FileUtils;
import com.cyvirix.explorer.util.SearchComparator;
import com.cyvirix.explorer.util.UIUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FilesActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, FilesCallback, DrawerLayout.DrawerListener {

    private static final String TAG = FilesActivity.class.getName();
    /**
     * These values are stored in context. They pick which list the adapter shows and how back,
     * sort and toggle actions refresh it. The field starts at 0, which is CONTEXT_FILES.
     */
    private static final int CONTEXT_FILES = 0;
    private static final int CONTEXT_FAVORITES = 1;
    private static final int CONTEXT_SELECTION = 2;
    private static final int CONTEXT_SEARCH = 3;

    /**
     * This product id is compared with the owned items in ads() and with the purchased productId
     * in onActivityResult. It is also passed when asking for the buy intent.
     */
    private static final String SKU_REMOVE_ADS = "remove_ads";

    private DrawerLayout drawerLayout;
    private TextView batchInfo;
    private Button batchCopy;
    private Button batchMove;
    private Button batchDelete;
    private Button batchArchive;
    private Button batchClear;
    private ImageView preview;
    private TextView folder;
    private TextView name;
    private TextView size;
    private TextView lastModified;
    private TextView type;
    private TextView permissions;
    private Button openWith;
    private Button favorite;
    private Button select;
    private Button checksum;
    private Button download;
    private Button rename;
    private Button send;
    private Button copy;
    private Button move;
    private Button delete;
    private Button archive;
    private Button extract;

    /**
     * The handler is built during field initialisation on the thread that creates the activity.
     * Runnables posted to it therefore run on that looper, and every list rebuild goes through it.
     */
    private Handler handler = new Handler();
    /**
     * The adapter holds three kinds of entry: Title headers, File rows, and null, which stands for
     * the row leading to the parent folder. FileAdapter.getView tells them apart by instanceof
     * checks.
     */
    private ArrayAdapter<Object> adapter;
    private ListView listView;

    private SharedPreferences prefs;

    /**
     * Favorites are loaded in onCreate and written back in onDestroy. FileAdapter reads them to
     * tint each row's favorite marker.
     */
    private Set<File> favorites;
    /**
     * The selection lives in memory only. onFilesMoved and onFilesDeleted replace it with the
     * error set, so this reference can change.
     */
    private Set<File> selection;
    /**
     * The folder shown in CONTEXT_FILES. It is also the starting folder for search, create, upload
     * and folder-chooser dialogs.
     */
    private File currentFolder;
    /**
     * The item last long-pressed. Right-drawer actions and action codes 0 to 3 in
     * onFolderChosenForAction act on it. It stays set after the drawer closes.
     */
    private File currentFile;

    /**
     * Only the latest search task is kept. files(), favorites(), selection() and search() each
     * cancel it before changing the list.
     */
    private SearchAsyncTask searchTask;
    /**
     * One comparator orders folders, files, favorites and the selection. onSortChanged replaces
     * it, and search results use a SearchComparator derived from it.
     */
    private FileComparator comparator = new FileComparator();

    TextView usageDescription;
    ProgressBar usageProgress;

    private int context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.files_activity);

        // main activity with list of items
        listView = (ListView) findViewById(R.id.tasks);
        // The adapter must exist before files() is called below, because the posted rebuild writes
        // into it.
        adapter = new FileAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // left panel with batch actions
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The activity listens to both drawers. onDrawerOpened fills each panel from the current
        // state every time it opens.
        drawerLayout.setDrawerListener(this);
        this.batchInfo = (TextView) drawerLayout.findViewById(R.id.batch_info);
        this.batchCopy = (Button) drawerLayout.findViewById(R.id.batch_copy);
        // onClick compares v.getTag() with these strings to find the action. A new button needs
        // both a tag here and a matching branch there.
        batchCopy.setTag("batch_copy");
        batchCopy.setOnClickListener(this);
        this.batchMove = (Button) drawerLayout.findViewById(R.id.batch_move);
        batchMove.setTag("batch_move");
        batchMove.setOnClickListener(this);
        this.batchDelete = (Button) drawerLayout.findViewById(R.id.batch_delete);
        batchDelete.setTag("batch_delete");
        batchDelete.setOnClickListener(this);
        this.batchArchive = (Button) drawerLayout.findViewById(R.id.batch_archive);
        batchArchive.setTag("batch_archive");
        batchArchive.setOnClickListener(this);
        this.batchClear = (Button) drawerLayout.findViewById(R.id.batch_clear);
        batchClear.setTag("batch_clear");
        batchClear.setOnClickListener(this);

        // right panel with actions
        this.preview = (ImageView) drawerLayout.findViewById(R.id.drawer_preview);
        this.folder = (TextView) drawerLayout.findViewById(R.id.drawer_folder);
        this.name = (TextView) drawerLayout.findViewById(R.id.drawer_name);
        this.size = (TextView) drawerLayout.findViewById(R.id.drawer_size);
        this.lastModified = (TextView) drawerLayout.findViewById(R.id.drawer_last_modified);
        this.type = (TextView) drawerLayout.findViewById(R.id.drawer_type);
        this.permissions = (TextView) drawerLayout.findViewById(R.id.drawer_permissions);
        this.openWith = (Button) drawerLayout.findViewById(R.id.drawer_open_with);
        openWith.setTag("open_with");
        openWith.setOnClickListener(this);
        this.favorite = (Button) drawerLayout.findViewById(R.id.drawer_favorite);
        favorite.setTag("favorite");
        favorite.setOnClickListener(this);
        this.select = (Button) drawerLayout.findViewById(R.id.drawer_select);
        select.setTag("select");
        select.setOnClickListener(this);
        this.checksum = (Button) drawerLayout.findViewById(R.id.drawer_checksum);
        checksum.setTag("checksum");
        checksum.setOnClickListener(this);
        this.download = (Button) drawerLayout.findViewById(R.id.drawer_download);
        download.setTag("download");
        download.setOnClickListener(this);
        this.rename = (Button) drawerLayout.findViewById(R.id.drawer_rename);
        rename.setTag("rename");
        rename.setOnClickListener(this);
        this.send = (Button) drawerLayout.findViewById(R.id.drawer_send);
        send.setTag("send");
        send.setOnClickListener(this);
        this.copy = (Button) drawerLayout.findViewById(R.id.drawer_copy);
        copy.setTag("copy");
        copy.setOnClickListener(this);
        this.move = (Button) drawerLayout.findViewById(R.id.drawer_move);
        move.setTag("move");
        move.setOnClickListener(this);
        this.delete = (Button) drawerLayout.findViewById(R.id.drawer_delete);
        delete.setTag("delete");
        delete.setOnClickListener(this);
        this.archive = (Button) drawerLayout.findViewById(R.id.drawer_archive);
        archive.setTag("archive");
        archive.setOnClickListener(this);
        this.extract = (Button) drawerLayout.findViewById(R.id.drawer_extract);
        extract.setTag("extract");
        extract.setOnClickListener(this);

        // used space
        usageDescription = (TextView) findViewById(R.id.usage_description);
        usageProgress = (ProgressBar) findViewById(R.id.usage_progress);

        // load preferences
        prefs = getSharedPreferences("Explorer", MODE_PRIVATE);

        // load selection, from now on it is kept in memory
        selection = new HashSet<File>();

        // load favorites, from now on it is kept in memory
        try {
            // If loading fails, an empty set replaces the favorites, so later contains, add and
            // save calls have a set to work on.
            favorites = FileUtils.loadFavorites(this);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            favorites = new HashSet<File>();
        }

        // folder
        String lastFolder = prefs.getString("LastFolder", null);
        if (lastFolder == null) {
            Log.d(TAG, "no last folder found, using default");
            currentFolder = Environment.getExternalStorageDirectory();
        }
        else {
            Log.d(TAG, "last folder = " + lastFolder);
            File folder = new File(lastFolder);
            // The saved path is reused only if it still exists, is a directory and is readable.
            // Otherwise the external storage root is used, as on first launch.
            if (folder != null && folder.exists() && folder.isDirectory() && folder.canRead()) {
                Log.d(TAG, "using last folder");
                currentFolder = folder;
            }
            else {
                Log.w(TAG, "last folder not usable, using default");
                currentFolder = Environment.getExternalStorageDirectory();
            }
        }

        // The list is built before the billing binding starts, so files show whether or not the
        // service ever connects.
        files();

        // The ad decision waits for the connection, because ads() queries billingService. Posting
        // to the handler runs it as its own message on the activity's looper.
        serviceConnection = new ServiceConnection() {

            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected");
                // Once billingService is null, a call to ads() throws inside its try block, and
                // the catch leaves ads at true.
                billingService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected");
                billingService = IInAppBillingService.Stub.asInterface(service);
                handler.post(new Runnable() {
                    public void run() {
                        // adView is looked up here rather than in onCreate. It is only needed once
                        // billing state is known, and requestNewBanner relies on it being set.
                        adView = (AdView) findViewById(R.id.ad_view);
                        if (ads()) {
                            Log.d(TAG, "loading ads");
                            adView.setVisibility(View.VISIBLE);
                            requestNewBanner();
                        }
                        else {
                            Log.d(TAG, "disabling ads");
                            adView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        // The intent names both the billing bind action and the store package, as explicit binding
        // for the in-app billing service requires. BIND_AUTO_CREATE starts the service if needed.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Returns true unless the owned in-app items contain SKU_REMOVE_ADS. Any exception, including
     * a null billingService or missing lists, ends in the catch with ads still true, so ads are
     * shown by default.
     */
    private boolean ads() {
        Log.d(TAG, "ads");
        boolean ads = true;
        try {
            // API version 3 with type "inapp" and a null continuation token asks for the first
            // page of owned one-time products.
            Bundle bundle = billingService.getPurchases(3, getPackageName(), "inapp", null);
            int responseCode = bundle.getInt("RESPONSE_CODE");
            // A response code of 0 means success in the billing API. Any other code skips the scan
            // and keeps ads on.
            if (responseCode == 0) {
                ArrayList<String> prices = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> data = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");
                // The three lists are read by the same index i. The entry from the list stored in
                // prices is the one compared with the SKU, and the first match stops the loop.
                for (int i = 0; i < data.size(); i++) {
                    String purchase = data.get(i);
                    String signature = signatures.get(i);
                    String price = prices.get(i);
                    if (SKU_REMOVE_ADS.equals(price)) {
                        Log.d(TAG, "found purchase to remove ads");
                        ads = false;
                        break;
                    }
                }
            }
            if (ads) {
                Log.d(TAG, "did not find purchase to remove ads");
            }
        } catch (Exception e) {
            Log.e(TAG, "error checking for purchase to remove ads: " + e.getMessage());
            e.printStackTrace(System.err);
        }
        return ads;
    }

    private AdView adView;

    /**
     * The request registers the emulator and the listed device ids as test devices, then loads
     * into adView. adView must already be set, which the posted runnable in onServiceConnected
     * does first.
     */
    private void requestNewBanner() {
        Log.d(TAG, "requestNewBanner");
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("FF80F6DE1601DBDDD687EDE2ED3CAE2D").addTestDevice("0F80E18BD0D6DA822E3231F3AC2F6420").addTestDevice("CB2001C4A6F3A82C7CD083CA4CC8A140").build();
        adView.loadAd(adRequest);
    }

    /**
     * This stays null until onServiceConnected runs, and is reset by onServiceDisconnected. Both
     * ads() and the remove_ads menu action go through it.
     */
    IInAppBillingService billingService;

    /**
     * onDestroy unbinds only when this is non-null. It is assigned in onCreate just before
     * bindService.
     */
    ServiceConnection serviceConnection;

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");

        super.onStart();

        // using Google Analytics APP tracker
        Tracker tracker = ((ExplorerApplication) getApplication()).getTracker(ExplorerApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(getClass().getName());
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        // The folder and the favorites are saved in separate try blocks, so a failure in one does
        // not skip the other.
        try {
            // save main folder for when back on main activity
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LastFolder", currentFolder.getAbsolutePath());
            editor.commit();
            Log.d(TAG, "saved last folder: " + currentFolder.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        try {
            // save favorites
            FileUtils.saveFavorites(this, favorites);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        // Unbinding releases the billing connection made in onCreate before the activity is
        // destroyed.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");

        // Only the folder listing climbs the tree. The favorites, selection and search views
        // return to the listing of currentFolder, which those views never change.
        switch (context) {
            case CONTEXT_FILES:
                // A folder with no parent is the file system root. There the default back handling
                // runs, which finishes the activity.
                if (currentFolder.getParentFile() == null) {
                    super.onBackPressed();
                }
                else {
                    currentFolder = currentFolder.getParentFile();
                    files();
                }
                break;
            case CONTEXT_FAVORITES:
                files();
                break;
            case CONTEXT_SELECTION:
                files();
                break;
            case CONTEXT_SEARCH:
                files();
                break;
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        Log.d(TAG, "onDrawerOpened");
        switch (drawerView.getId()) {

            case R.id.drawer_left: {
                handler.post(new Runnable() {
                    public void run() {
                        // The label gets the selection size, for example "(3)". All five batch
                        // buttons are enabled together when the size is above 0 and disabled when
                        // it is 0.
                        batchInfo.setText(getResources().getString(R.string.selected_items) + " (" + selection.size() + ")");
                        if (selection.size() == 0) {
                            batchCopy.setEnabled(false);
                            batchMove.setEnabled(false);
                            batchDelete.setEnabled(false);
                            batchArchive.setEnabled(false);
                            batchClear.setEnabled(false);
                        }
                        else {
                            batchCopy.setEnabled(true);
                            batchMove.setEnabled(true);
                            batchDelete.setEnabled(true);
                            batchArchive.setEnabled(true);
                            batchClear.setEnabled(true);
                        }
                    }
                });
                break;
            }

            case R.id.drawer_right: {
                handler.post(new Runnable() {
                    public void run() {
                        // With no item long-pressed yet, each field shows "-" and every action is
                        // disabled.
                        if (currentFile == null) {
                            preview.setVisibility(View.GONE);
                            name.setText(Html.fromHtml("<html><font color='#6666ee'>" + getResources().getString(R.string.name) + "</font> -</html>"));
                            folder.setText(Html.fromHtml("<html><font color='#6666ee'>" + getResources().getString(R.string.folder) + "</font>  -</html>"));
                            size.setText(Html.fromHtml("<html><font color='#6666ee'>" + getResources().getString(R.string.size) + "</font> -</html>"));
                            lastModified.setText(Html.fromHtml("<html><font color='#6666ee'>" + getResources().getString(R.string.modified) + "</font> -</html>"));
                            type.setText(Html.fromHtml("<html><font color='#6666ee'>" + getResources().getString(R.string.type) + "</font> -</html>"));
                            permissions.setText(Html.fromHtml("<html><font color='#6666ee'>" + getResources().getString(R.string.permissions) + "</font> -</html>"));

                            openWith.setEnabled(false);
                            favorite.setEnabled(false);
                            select.setEnabled(false);
                            checksum.setEnabled(false);
                            download.setEnabled(false);
                            send.setEnabled(false);

                            rename.setEnabled(false);
                            copy.setEnabled(false);
                            move.setEnabled(false);
                            delete.setEnabled(false);
                            archive.setEnabled(false);
                            extract.setEnabled(false);
                        }
                        else {
                            if (currentFile.isDirectory()) {
                                preview.setVisibility(View.GONE);
                            }
                            else {
                                // 320 density-independent pixels are turned into pixels as
                                // densityDpi divided by 160. For example, 320 dpi gives 320 * 2 =
                                // 640 px a side.
                                int size = (int) (320 * (getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
                                if (FileUtils.isImage(currentFile)) {
                                    // The preview thumbnail is built right here on the looper
                                    // thread, unlike the list icons, which ImageAsyncTask loads in
                                    // the background.
                                    preview.setImageBitmap(UIUtils.createImageThumbnail(currentFile, size, size, false));
                                    preview.setVisibility(View.VISIBLE);
                                }
                                else if (FileUtils.isVideo(currentFile)) {
                                    preview.setImageBitmap(UIUtils.createVideoThumbnail(currentFile, size, size, false));
                                    preview.setVisibility(View.VISIBLE);
                                }
                                else {
                                    preview.setVisibility(View.GONE);
                                }
                            }
                            name.setText(Html.fromHtml("<html><font color='#6666ee'>" + getResources().getString(R.string.name) + "</font> " + currentFile.getName() + "</html>"));
                            folder.setText(Html.fromHtml("<html><font color='#6666ee'>" + getResources().getString(R.string.folder) + "</font>  " + currentFile.getParent() + "</html>"));
                            size.setText(Html.fromHtml("<html><font color='#6666ee'>" + getResources().getString(R.string.size) + "</font> " + FileUtils.formatSize(currentFile.length()) + " (" + currentFile.length() + ")</html>"));
                            lastModified.setText(Html.fromHtml("<html><font color='#6666ee'>" + getResources().getString(R.string.modified) + "</font> " + FileUtils.formatDateTime(currentFile.lastModified()) + "</html>"));
                            type.setText(Html.fromHtml("<html><font color='#6666ee'>" + getResources().getString(R.string.type) + "</font> " + (currentFile.isDirectory() ? getResources().getString(R.string.folder) : getResources().getString(R.string.file)) + "</html>"));
                            permissions.setText(Html.fromHtml("<html><font color='#6666ee'>" + getResources().getString(R.string.permissions) + "</font> " + FileUtils.getPermissions(currentFile) + "</html>"));

                            // Open-with, checksum, download and send apply only to files.
                            // Favorite, select, rename, copy, move, delete and archive also apply
                            // to folders.
                            openWith.setEnabled(!currentFile.isDirectory());
                            favorite.setEnabled(true);
                            select.setEnabled(true);
                            checksum.setEnabled(!currentFile.isDirectory());
                            download.setEnabled(!currentFile.isDirectory());
                            send.setEnabled(!currentFile.isDirectory());

                            rename.setEnabled(true);
                            copy.setEnabled(true);
                            move.setEnabled(true);
                            delete.setEnabled(true);
                            archive.setEnabled(true);
                            // Extract is enabled only for a non-directory whose lower-cased name
                            // ends in ".zip", so "Photos.ZIP" qualifies and "notes.txt" does not.
                            extract.setEnabled(!currentFile.isDirectory() && currentFile.getName().toLowerCase().endsWith(".zip"));
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        Log.d(TAG, "onDrawerClosed");
        switch (drawerView.getId()) {
            case R.id.drawer_left: {
                break;
            }
            case R.id.drawer_right: {
                // Hiding the preview on close keeps the last thumbnail from flashing before the
                // next file's details are filled in.
                preview.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick");
        Object object = adapter.getItem(position);
        // A null item is the parent row that files() adds. Title rows match neither branch, so
        // tapping a header does nothing.
        if (object == null) {
            currentFolder = new File(currentFolder.getParent());
            files();
        }
        else if (object instanceof File) {
            File file = (File) object;
            if (file.isDirectory()) {
                currentFolder = file;
                files();
            }
            else {
                // Folders are entered in place. Files are handed to FileUtils.open, and the list
                // stays as it is.
                FileUtils.open(this, file);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.files_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case R.id.search: {
                SearchDialog dialog = new SearchDialog(this, currentFolder, this);
                dialog.show();
                break;
            }
            case R.id.sort: {
                SortDialog dialog = new SortDialog(this, this, comparator);
                dialog.show();
                break;
            }
            case R.id.favorites: {
                favorites();
                break;
            }
            case R.id.selection: {
                selection();
                // The left drawer is opened only when there is something to act on. An empty
                // selection still switches the list to the empty selection view.
                if (selection.size() > 0) { // show left panel with batch actions
                    openLeft();
                }
                break;
            }
            case R.id.files: {
                files();
                break;
            }
            case R.id.home: {
                currentFolder = Environment.getExternalStorageDirectory();
                files();
                break;
            }
            case R.id.upload: {
                UploadDialog dialog = new UploadDialog(this, currentFolder, this);
                dialog.show();
                break;
            }
            case R.id.new_folder: {
                CreateFolderDialog dialog = new CreateFolderDialog(this, currentFolder, this);
                dialog.show();
                break;
            }
            case R.id.new_file: {
                CreateFileDialog dialog = new CreateFileDialog(this, currentFolder, this);
                dialog.show();
                break;
            }
            case R.id.clear_favorites: {
                // The count is taken before clearing so the toast can report how many favorites
                // were removed.
                int count = favorites.size();
                favorites.clear();
                // When favorites are on screen, the list is rebuilt so they disappear. In other
                // views a redraw is enough to turn the markers grey.
                if (context == CONTEXT_FAVORITES) {
                    favorites();
                }
                else {
                    adapter.notifyDataSetChanged();
                }
                UIUtils.toast(this, getResources().getString(R.string.cleared_favorites, count));
                break;
            }
            case R.id.clear_selection: {
                int count = selection.size();
                selection.clear();
                if (context == CONTEXT_SELECTION) {
                    selection();
                }
                else {
                    adapter.notifyDataSetChanged();
                }
                UIUtils.toast(this, getResources().getString(R.string.cleared_selection, count));
                break;
            }
            case R.id.remove_ads: {
                try {
                    // The purchase flow returns to onActivityResult with request code 1001. Any
                    // failure to get or start the buy intent is swallowed, and the menu simply
                    // does nothing.
                    Bundle bundle = billingService.getBuyIntent(3, getPackageName(), SKU_REMOVE_ADS, "inapp", null);
                    PendingIntent pendingInter = bundle.getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingInter.getIntentSender(), 1001, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
                } catch (Exception e) {
                    // purchase could not be started, ignored
                }
                break;
            }
            case R.id.exit: {
                finish();
                break;
            }
            case R.id.storage: {
                // The system folder picker returns to onActivityResult with request code 1002.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, 1002);
                break;
            }
        }
        // Every menu item, known or not, is reported as handled.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        Log.d(TAG, "request code = " + requestCode);
        Log.d(TAG, "result code = " + resultCode);
        // Only a successful purchase result is processed. The purchased productId is read from the
        // purchase JSON, and only a match with SKU_REMOVE_ADS hides the banner.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            Log.d(TAG, "response code = " + responseCode);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            Log.d(TAG, "purchase data = " + purchaseData);
            String signatureData = data.getStringExtra("INAPP_DATA_SIGNATURE");
            Log.d(TAG, "signature data = " + signatureData);
            try {
                String sku = new JSONObject(purchaseData).getString("productId");
                if (SKU_REMOVE_ADS.equals(sku)) {
                    UIUtils.toast(this, getResources().getString(R.string.purchase_ok));
                    Log.d(TAG, "purchase completed for sku " + sku);
                    // adView is null if billing never connected, in which case no banner was ever
                    // shown.
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                UIUtils.toast(this, getResources().getString(R.string.purchase_error));
                Log.d(TAG, "error complet,ing purchase: " + e.getMessage());
                e.printStackTrace(System.err);
            }
        }
        // For the folder picker, read and write access to the tree is kept across restarts before
        // the URI is mapped to a path.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                String path = FileUtils.getFolderFromUri(this, uri);
                // When the URI cannot be mapped to a path, currentFolder and the list stay
                // unchanged.
                if (path != null) {
                    currentFolder = new File(path);
                    files();
                }
            }
        }
    }

    /**
     * The parent row (null) and Title headers are ignored. Returning true consumes the long press
     * so onItemClick does not also fire.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemLongClick");
        Object object = adapter.getItem(position);
        if (object == null) {
            // do nothing
        }
        else if (object instanceof File) {
            File file = (File) object;
            // currentFile must be set before openRight, because onDrawerOpened fills the right
            // panel from it.
            currentFile = file;
            openRight();
        }
        return true;
    }

    public void onClick(View v) {
        Log.d(TAG, "onClick");
        // The branches are independent ifs, but each button has one distinct tag, so one click
        // runs at most one branch. Single-item branches also do nothing when currentFile is null.
        if ("open_with".equals(v.getTag())) {
            if (currentFile != null) {
                closeRight();
                FileUtils.openWith(this, currentFile);
            }
        }
        if ("favorite".equals(v.getTag())) {
            if (currentFile != null) {
                closeRight();
                // The button toggles: a file already in favorites is removed, otherwise it is
                // added. Removing while favorites are shown rebuilds the list so the row
                // disappears.
                if (favorites.contains(currentFile)) {
                    favorites.remove(currentFile);
                    if (context == CONTEXT_FAVORITES) {
                        favorites();
                    }
                    else {
                        adapter.notifyDataSetChanged();
                    }
                    UIUtils.toast(this, getResources().getString(R.string.removed_favorites, currentFile.getName()));
                }
                else {
                    favorites.add(currentFile);
                    // Link kind 1 lets the toast jump straight to the favorites list.
                    toast(getResources().getString(R.string.added_favorites, currentFile.getName()), null, 1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        if ("select".equals(v.getTag())) {
            if (currentFile != null) {
                closeRight();
                if (selection.contains(currentFile)) {
                    selection.remove(currentFile);
                    if (context == CONTEXT_SELECTION) {
                        selection();
                    }
                    else {
                        adapter.notifyDataSetChanged();
                    }
                    UIUtils.toast(this, getResources().getString(R.string.removed_selection, currentFile.getName()));
                }
                else {
                    selection.add(currentFile);
                    // Link kind 2 lets the toast jump to the selection and open the batch drawer.
                    toast(getResources().getString(R.string.added_selection, currentFile.getName()), null, 2);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        if ("send".equals(v.getTag())) {
            if (currentFile != null) {
                closeRight();
                FileUtils.send(this, currentFile);
            }
        }
        if ("checksum".equals(v.getTag())) {
            if (currentFile != null) {
                closeRight();
                ChecksumDialog dialog = new ChecksumDialog(this, currentFile);
                dialog.show();
            }
        }
        if ("download".equals(v.getTag())) {
            if (currentFile != null) {
                closeRight();
                DownloadDialog dialog = new DownloadDialog(this, currentFile);
                dialog.show();
            }
        }
        if ("rename".equals(v.getTag())) {
            if (currentFile != null) {
                closeRight();
                RenameDialog dialog = new RenameDialog(this, currentFile, this);
                dialog.show();
            }
        }
        if ("copy".equals(v.getTag())) {
            if (currentFile != null) {
                closeRight();
                // Copy, move, archive and extract open a chooser starting at currentFolder. The
                // chooser passes codes 0 to 3 back to onFolderChosenForAction, which decides what
                // to do with the chosen folder.
                FolderChooserDialog dialog = new FolderChooserDialog(this, this, currentFolder, 0);
                dialog.show();
            }
        }
        if ("move".equals(v.getTag())) {
            if (currentFile != null) {
                closeRight();
                FolderChooserDialog dialog = new FolderChooserDialog(this, this, currentFolder, 1);
                dialog.show();
            }
        }
        if ("delete".equals(v.getTag())) {
            if (currentFile != null) {
                closeRight();
                // A single delete wraps currentFile in a new one-element set, so DeleteDialog gets
                // the same set-based input as a batch delete.
                Set<File> files = new HashSet<File>();
                files.add(currentFile);
                DeleteDialog dialog = new DeleteDialog(this, this, files);
                dialog.show();
            }
        }
        if ("archive".equals(v.getTag())) {
            if (currentFile != null) {
                closeRight();
                FolderChooserDialog dialog = new FolderChooserDialog(this, this, currentFolder, 2);
                dialog.show();
            }
        }
        if ("extract".equals(v.getTag())) {
            if (currentFile != null) {
                closeRight();
                FolderChooserDialog dialog = new FolderChooserDialog(this, this, currentFolder, 3);
                dialog.show();
            }
        }
        if ("batch_copy".equals(v.getTag())) {
            if (selection.size() > 0) {
                closeRight();
                // Batch codes 10 to 12 tell onFolderChosenForAction to act on the whole selection
                // instead of currentFile.
                FolderChooserDialog dialog = new FolderChooserDialog(this, this, currentFolder, 10);
                dialog.show();
            }
        }
        if ("batch_move".equals(v.getTag())) {
            if (selection.size() > 0) {
                closeRight();
                FolderChooserDialog dialog = new FolderChooserDialog(this, this, currentFolder, 11);
                dialog.show();
            }
        }
        if ("batch_delete".equals(v.getTag())) {
            if (selection.size() > 0) {
                closeLeft();
                // The selection set itself is passed, so the dialog receives exactly the items
                // shown in the batch panel.
                DeleteDialog dialog = new DeleteDialog(this, this, selection);
                dialog.show();
            }
        }
        if ("batch_archive".equals(v.getTag())) {
            if (selection.size() > 0) {
                closeLeft();
                FolderChooserDialog dialog = new FolderChooserDialog(this, this, currentFolder, 12);
                dialog.show();
            }
        }
        if ("batch_clear".equals(v.getTag())) {
            if (selection.size() > 0) {
                closeLeft();
                selection.clear();
                if (context == CONTEXT_SELECTION) {
                    selection();
                }
                else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The list moves to the folder that now holds the renamed item, which keeps it in view.
     */
    public void onFileRenamed(File oldFile, File newFile) {
        Log.d(TAG, "onFileRenamed");
        UIUtils.toast(this, getResources().getString(R.string.renamed, oldFile.getName(), newFile.getName()));
        currentFolder = new File(newFile.getParent());
        files();
    }

    public void onFileCreated(File file) {
        Log.d(TAG, "onFileCreated");
        // A new folder gets a link toast (kind 0) that opens it. A new file gets a plain toast.
        // Both cases refresh the current listing.
        if (file.isDirectory()) {
            toast(getResources().getString(R.string.created, file.getName()), file, 0);
        }
        else {
            UIUtils.toast(this, getResources().getString(R.string.created, file.getName()));
        }
        files();
    }

    public void onSearch(Search search, File folder) {
        Log.d(TAG, "onSearch");
        search(search, folder);
    }

    public void onFilesCopied(Set<File> success, Set<File> error, File destination) {
        Log.d(TAG, "onFilesCopied");
        // On full success the toast links to the destination folder. Otherwise it reports the
        // failure count. The selection is left as it was in both cases.
        if (error.size() == 0) {
            toast(getResources().getString(R.string.copied_ok, success.size(), destination.getName()), destination, 0);
        }
        else {
            UIUtils.toast(this, getResources().getString(R.string.copied_err, error.size(), destination.getName()));
        }
        files();
    }

    public void onFilesMoved(Set<File> success, Set<File> error, File destination) {
        Log.d(TAG, "onFilesMoved");
        if (error.size() == 0) {
            toast(getResources().getString(R.string.moved_ok, success.size(), destination.getName()), destination, 0);
            // A fully successful move clears the selection, because the selected paths no longer
            // exist in their old place.
            selection.clear();
        }
        else {
            UIUtils.toast(this, getResources().getString(R.string.moved_err, error.size(), destination.getName()));
            // After a partial failure only the failed items stay selected. For example, moving 5
            // items with 2 failures leaves those 2 in the selection.
            selection = error;
        }
        files();
    }

    public void onFilesDeleted(Set<File> success, Set<File> error) {
        Log.d(TAG, "onFilesDeleted");
        if (error.size() == 0) {
            UIUtils.toast(this, getResources().getString(R.string.deleted_ok, success.size()));
            selection.clear();
        }
        else {
            UIUtils.toast(this, getResources().getString(R.string.deleted_err, error.size()));
            // As with moves, a fully successful delete clears the selection, and a partial failure
            // keeps only the items that could not be deleted.
            selection = error;
        }
        files();
    }

    public void onFilesArchived(Set<File> success, Set<File> error, File archive) {
        Log.d(TAG, "onFilesArchived");
        if (error.size() == 0) {
            // The link opens the folder that contains the new archive, not the archive itself.
            toast(getResources().getString(R.string.archived_ok, success.size(), archive.getName()), archive.getParentFile(), 0);
        }
        else {
            UIUtils.toast(this, getResources().getString(R.string.archived_err, error.size(), archive.getName()));
        }
        files();
    }

    public void onFilesExtracted(Set<File> success, Set<File> error, File archive, File destination) {
        Log.d(TAG, "onFilesExtracted");
        // The success toast is shown whatever the success and error sets contain.
        toast(getResources().getString(R.string.extracted_ok, archive.getName(), destination.getName()), destination, 0);
        files();
    }

    public void onUploadsCompleted(File destination) {
        Log.d(TAG, "onUploadsCompleted");
        // The refresh happens only while a folder listing is shown, so an upload does not replace
        // a favorites, selection or search view.
        if (context == CONTEXT_FILES) {
            files();
        }
    }

    public void onSortChanged(FileComparator c) {
        Log.d(TAG, "onSortChanged");
        comparator = c;
        switch (context) {
            case CONTEXT_FILES:
                files();
                break;
            case CONTEXT_FAVORITES:
                favorites();
                break;
            case CONTEXT_SELECTION:
                selection();
                break;
            case CONTEXT_SEARCH:
                // Search results cannot be rebuilt without searching again, so the existing
                // adapter entries are re-sorted with the new order.
                adapter.sort(SearchComparator.fromFileComparator(c));
                break;
        }
    }

    public void onFolderChosenForAction(File destination, int action) {
        Log.d(TAG, "onFolderChosenForAction");
        // Codes 0 to 3 act on currentFile and codes 10 to 12 act on the selection, matching the
        // codes set in onClick. Any other code does nothing.
        switch (action) {
            case 0: {
                Set<File> files = new HashSet<File>();
                files.add(currentFile);
                CopyDialog dialog = new CopyDialog(this, this, files, destination);
                dialog.show();
                break;
            }
            case 1: {
                Set<File> files = new HashSet<File>();
                files.add(currentFile);
                MoveDialog dialog = new MoveDialog(this, this, files, destination);
                dialog.show();
                break;
            }
            case 2: {
                Set<File> files = new HashSet<File>();
                files.add(currentFile);
                CreateArchiveDialog dialog = new CreateArchiveDialog(this, this, files, destination);
                dialog.show();
                break;
            }
            case 3: {
                // Extract takes the single archive file itself rather than a set.
                ExtractDialog dialog = new ExtractDialog(this, this, currentFile, destination);
                dialog.show();
                break;
            }
            case 10: {
                closeLeft();
                CopyDialog dialog = new CopyDialog(this, this, selection, destination);
                dialog.show();
                break;
            }
            case 11: {
                closeLeft();
                MoveDialog dialog = new MoveDialog(this, this, selection, destination);
                dialog.show();
                break;
            }
            case 12: {
                closeLeft();
                CreateArchiveDialog dialog = new CreateArchiveDialog(this, this, selection, destination);
                dialog.show();
                break;
            }
        }
    }

    private void favorites() {
        Log.d(TAG, "favorites");

        // The storage usage bar belongs to a real folder, so it is hidden for favorites.
        hideFolderUsage();
        // cancel any pending search
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        // context is set at once, while the list rebuild is posted. Callbacks that check context
        // before the rebuild runs already see CONTEXT_FAVORITES.
        context = CONTEXT_FAVORITES;
        handler.post(new Runnable() {
            public void run() {
                getActionBar().setSubtitle(R.string.favorites);
                adapter.clear();
                // add title
                adapter.add(new Title(getResources().getString(R.string.favorites), 3));
                // and the favorites
                adapter.addAll(UIUtils.asSortedList(favorites, comparator));
            }
        });
    }

    private void selection() {
        Log.d(TAG, "Selection");

        hideFolderUsage();
        // cancel any pending search
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        context = CONTEXT_SELECTION;
        handler.post(new Runnable() {
            public void run() {
                getActionBar().setSubtitle(R.string.selection);
                adapter.clear();
                // add title
                adapter.add(new Title(getResources().getString(R.string.selection), 4));
                // and the selection
                adapter.addAll(UIUtils.asSortedList(selection, comparator));
            }
        });
    }

    private void search(Search search, File folder) {
        Log.d(TAG, "search");

        hideFolderUsage();

        context = CONTEXT_SEARCH;

        // show generic searching
        getActionBar().setSubtitle(getResources().getString(R.string.searching, search.getQuery()));
        adapter.clear();
        // Title type 2 marks the search results header. This header is why onPostExecute subtracts
        // 1 from the count.
        adapter.add(new Title(getResources().getString(R.string.search_results), 2));

        // cancel previous search
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        // and start now the new one
        searchTask = new SearchAsyncTask(folder);
        searchTask.execute(search);
    }

    private class SearchAsyncTask extends AsyncTask<Search, File, Void> {

        private File folder;

        public SearchAsyncTask(File folder) {
            this.folder = folder;
        }

        @Override
        protected Void doInBackground(Search... params) {
            // The search runs in the background, starting at the folder given to the constructor.
            // Results reach the list only through publishProgress.
            addResults(params[0], folder);
            return null;
        }

        @Override
        protected void onProgressUpdate(File... values) {
            // Each match is added and then the whole adapter is re-sorted, so results always
            // appear in order while the search is still running.
            adapter.add(values[0]);
            adapter.sort(SearchComparator.fromFileComparator(comparator));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The subtitle gets the count only if the user is still in the search view. The count
            // excludes the header row, so 6 adapter entries give 5 results.
            if (context == CONTEXT_SEARCH) {
                getActionBar().setSubtitle(getResources().getString(R.string.search_results_sub, (adapter.getCount() - 1)));
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onCancelled(Void aVoid) {
        }

        /**
         * The walk is depth-first. Folders are searched before their own name is tested, so a
         * matching folder is published after its matching contents.
         */
        private void addResults(Search search, File folder) {
            File[] files = folder.listFiles();
            // listFiles returns null for a folder that is missing or cannot be listed. That branch
            // is simply skipped.
            if (files == null) {
                return; // gone or not listable
            }
            for (File file : files) {
                // The task checks for cancellation before each entry, so a cancelled search stops
                // within one entry at each level of the recursion.
                if (isCancelled()) {
                    break;
                }
                if (file.isDirectory() && file.canRead()) {
                    addResults(search, file); // folders are not browsable if not readable
                }
                // Without match case, both name and query are lower-cased, so "Report" matches
                // "rep". An empty query is contained in every name, so every entry matches.
                if ((search.isMatchCase() ? file.getName().contains(search.getQuery()) : file.getName().toLowerCase().contains(search.getQuery().toLowerCase()))) {
                    // A bound of -1 means no limit. With min 1024 and max -1, a 500-byte file is
                    // rejected and a 2048-byte file is accepted. Directories are checked with
                    // their length() too.
                    if (search.getMinSize() == -1 || file.length() >= search.getMinSize()) {
                        if (search.getMaxSize() == -1 || file.length() <= search.getMaxSize()) {
                            publishProgress(file);
                        }
                    }
                }
            }
        }
    }

    private void hideFolderUsage() {
        this.usageDescription.setVisibility(View.GONE);
        this.usageProgress.setVisibility(View.GONE);
    }

    /**
     * This runs synchronously on the calling thread, before files() posts its rebuild.
     */
    private void updateAndShowFolderUsage() {
        long used = FileUtils.getFolderUsed(currentFolder);
        long total = FileUtils.getFolderTotal(currentFolder);
        // The percentage is truncated to an int. For example, 3.5 GB used of 16 GB gives 21.875,
        // shown as 21. With a total of 0, the double division gives NaN or infinity, which the int
        // cast turns into 0 or Integer.MAX_VALUE.
        int progress = (int) ((used * 1d) / (total * 1d) * 100);
        String description = FileUtils.formatSize(used) + " used of " + FileUtils.formatSize(total) + " (" + progress + " %)";
        this.usageDescription.setText(description);
        this.usageProgress.setProgress(progress);
        this.usageDescription.setVisibility(View.VISIBLE);
        this.usageProgress.setVisibility(View.VISIBLE);
    }

    private void files() {
        Log.d(TAG, "files");

        // cancel any pending search
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        updateAndShowFolderUsage();

        // add the parent folder and the list of files
        context = CONTEXT_FILES;
        handler.post(new Runnable() {
            public void run() {
                getActionBar().setSubtitle(currentFolder.getAbsolutePath());
                adapter.clear();
                adapter.add(new Title(getResources().getString(R.string.folders), 0));
                // The parent row is added only when a parent exists, so the root shows no way up.
                if (currentFolder.getParent() != null) {
                    adapter.add(null); // null means parent folder
                }
                // For an unreadable folder, listFiles returns null and the for-each in getFolders
                // throws. The catch leaves that section empty but keeps the headers.
                try {
                    adapter.addAll(getFolders()); // sub folders
                } catch (Exception e) {
                    // we suspect access error
                }
                // Title type 1 is the files header. Its add button opens CreateFileDialog, while
                // the folders header (type 0) opens CreateFolderDialog.
                adapter.add(new Title(getResources().getString(R.string.files), 1));
                try {
                    adapter.addAll(getFiles()); // files
                } catch (Exception e) {
                    // we suspect access error
                }
            }
        });
    }

    private List<File> getFolders() {
        List<File> folders = new ArrayList<File>();
        // This folder filter is the complement of the one in getFiles, so each entry of
        // currentFolder lands in exactly one of the two sections.
        for (File folder : currentFolder.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
        })) {
            folders.add(folder);
        }
        // Both sections are sorted with the same comparator, but separately, so folders always
        // come before files.
        Collections.sort(folders, comparator);
        return folders;
    }

    private List<File> getFiles() {
        List<File> files = new ArrayList<File>();
        for (File file : currentFolder.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return !file.isDirectory();
            }
        })) {
            files.add(file);
        }
        Collections.sort(files, comparator);
        return files;
    }

    private void openLeft() {
        // START is the batch drawer and END is the details drawer. The isDrawerOpen guards skip
        // opening an already open drawer or closing a closed one.
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    private void closeLeft() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    private void openRight() {
        if (!drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    private void closeRight() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    /**
     * The method shows the inline bar with a message and one action link. Link 0 opens the given
     * folder, 1 shows favorites, and 2 shows the selection and opens the batch drawer. Other
     * values leave the link's earlier text and listener in place.
     */
    private void toast(String message, final File folder, int link) {
        final LinearLayout ll = (LinearLayout) findViewById(R.id.toast_with_link);
        ll.setVisibility(View.VISIBLE);
        TextView m = (TextView) ll.findViewById(R.id.message);
        m.setText(message);
        TextView l = (TextView) ll.findViewById(R.id.link);
        switch (link) {
            case 0:
                l.setText(R.string.open_folder);
                l.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        currentFolder = folder;
                        files();
                    }
                });
                break;
            case 1:
                l.setText(R.string.open_favorites);
                l.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        favorites();
                    }
                });
                break;
            case 2:
                l.setText(R.string.open_selection);
                l.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The list switches to the selection only when it has items, but the batch
                        // drawer opens either way, showing its disabled state when the selection
                        // is empty.
                        if (selection.size() > 0) {
                            selection();
                        }
                        openLeft();
                    }
                });
                break;
        }
        // The bar is hidden after 7 * 500 = 3500 ms.
        handler.postDelayed(new Runnable() {
            public void run() {
                ll.setVisibility(View.GONE);
            }
        }, 7 * 500l);
    }

    private class FileAdapter extends ArrayAdapter<Object> {

        public FileAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own layouts and never uses the
            // default text view.
            super(context, 0);
            Log.d(TAG, "init");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused. Each row's
            // listeners, visibility and tint therefore start from the layout defaults.
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            final Object object = getItem(position);
            if (object instanceof Title) { // this is a title
                view = li.inflate(R.layout.title_item, parent, false);
                final Title title = (Title) object;
                TextView name = (TextView) view.findViewById(R.id.name);
                name.setText(title.getName());
                ImageButton add = (ImageButton) view.findViewById(R.id.add);
                // Only the folders (0) and files (1) headers offer an add button. The search (2),
                // favorites (3) and selection (4) headers hide it.
                if (title.getType() != 2 && title.getType() != 3 && title.getType() != 4) {
                    add.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            switch (title.getType()) {
                                case 0:
                                    CreateFolderDialog dialog = new CreateFolderDialog(FilesActivity.this, currentFolder, FilesActivity.this);
                                    dialog.show();
                                    break;
                                case 1:
                                    CreateFileDialog dialog2 = new CreateFileDialog(FilesActivity.this, currentFolder, FilesActivity.this);
                                    dialog2.show();
                                    break;
                            }
                        }
                    });
                }
                else {
                    add.setVisibility(View.GONE);
                }
            }
            else if (object instanceof File) { // this is a file
                view = li.inflate(R.layout.file_item, parent, false);
                File file = (File) object;
                ImageView type = (ImageView) view.findViewById(R.id.icon);
                if (file.isDirectory()) {
                    type.setImageResource(R.drawable.folder);
                }
                else {
                    // A custom icon is any value other than -1 and is shown at once. All other
                    // files get their icon from ImageAsyncTask.
                    int custom = FileUtils.getCustomIcon(file);
                    if (custom != -1) { // we have a custom icon
                        type.setColorFilter(new ColorFilter());
                        type.setImageResource(custom);
                    }
                    else { // thumbnail or default icon, loaded in background
                        new ImageAsyncTask(type).execute(file);
                    }
                }
                TextView name = (TextView) view.findViewById(R.id.name);
                name.setText(file.getName());
                TextView lastModified = (TextView) view.findViewById(R.id.last_modified);
                lastModified.setText(FileUtils.formatDateTimeShort(file.lastModified()));
                TextView size = (TextView) view.findViewById(R.id.size);
                // A folder's length() does not give its content size, so the size field is hidden
                // for folders.
                if (file.isDirectory()) { // folder sizw is hard to calculate
                    size.setVisibility(View.GONE);
                }
                else {
                    size.setText(FileUtils.formatSize(file.length()));
                }
                ImageView favorite = (ImageView) view.findViewById(R.id.favorite);
                // Green marks membership in favorites or the selection, and light grey marks
                // absence. This is why changing either set needs notifyDataSetChanged.
                if (favorites.contains(file)) {
                    favorite.setColorFilter(Color.rgb(0x66, 0xee, 0x66));
                }
                else {
                    favorite.setColorFilter(Color.rgb(0xdd, 0xdd, 0xdd));
                }
                ImageView select = (ImageView) view.findViewById(R.id.select);
                if (selection.contains(file)) {
                    select.setColorFilter(Color.rgb(0x66, 0xee, 0x66));
                }
                else {
                    select.setColorFilter(Color.rgb(0xdd, 0xdd, 0xdd));
                }
            }
            else { // parent folder
                view = li.inflate(R.layout.file_item, parent, false);
                ImageView type = (ImageView) view.findViewById(R.id.icon);
                type.setImageResource(R.drawable.parent);
                TextView name = (TextView) view.findViewById(R.id.name);
                // The null entry shows the path of the folder that tapping it leads to, for
                // example "back to /storage".
                name.setText(getResources().getString(R.string.back_to) + " " + currentFolder.getParent());
                TextView lastModified = (TextView) view.findViewById(R.id.last_modified);
                lastModified.setVisibility(View.GONE);
                TextView size = (TextView) view.findViewById(R.id.size);
                size.setVisibility(View.GONE);
                ImageView favorite = (ImageView) view.findViewById(R.id.favorite);
                favorite.setVisibility(View.GONE);
                ImageView select = (ImageView) view.findViewById(R.id.select);
                select.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Loads list-row thumbnails off the UI thread and applies them in onPostExecute. Results are
     * cached by absolute path in BitmapCache.
     */
    private class ImageAsyncTask extends AsyncTask<File, Void, Bitmap> {
        /**
         * A weak reference is held so a row view dropped by the list is not kept alive by a
         * running task.
         */
        private WeakReference<ImageView> imageViewReference;

        public ImageAsyncTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(File... params) {
            // Icons are 48 density-independent pixels. At 480 dpi this gives 48 * 3 = 144 px a
            // side.
            int size = (int) (48 * (getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
            File file = params[0];
            Bitmap thumbnail = null;
            // Video is checked before image. A file that is neither returns null, and
            // onPostExecute then shows the generic file icon.
            if (FileUtils.isVideo(file)) {
                thumbnail = BitmapCache.getInstance().get(file.getAbsolutePath());
                if (thumbnail == null) {
                    thumbnail = UIUtils.createVideoThumbnail(file, size, size, true);
                    BitmapCache.getInstance().put(file.getAbsolutePath(), thumbnail);
                }
            }
            else if (FileUtils.isImage(file)) {
                thumbnail = BitmapCache.getInstance().get(file.getAbsolutePath());
                if (thumbnail == null) {
                    thumbnail = UIUtils.createImageThumbnail(file, size, size, true);
                    BitmapCache.getInstance().put(file.getAbsolutePath(), thumbnail);
                }
            }
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            if (imageViewReference != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    // A null bitmap means there is no thumbnail for this file. Otherwise the color
                    // filter is replaced before the bitmap is shown.
                    if (bmp == null) {
                        imageView.setImageResource(R.drawable.file);
                    }
                    else {
                        imageView.setColorFilter(new ColorFilter());
                        imageView.setImageBitmap(bmp);
                    }
                }
                else {
                    Log.w(TAG, "image view is null");
                }
            }
            else {
                Log.w(TAG, "image view reference is null");
            }
        }

    }

}
