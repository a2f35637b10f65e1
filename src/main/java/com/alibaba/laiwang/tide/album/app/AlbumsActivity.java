/*
 * Hosts the album grid and the single-image pager in one container and swaps between them, with
 * back leading from the pager to the grid. Intent extras configure the shared ImageSelector and
 * the selection limit. An AlbumLoader runs on a thread pool and both fragments observe it. The
 * activity ends in one of two ways: completeSelection hands the chosen paths on, either to a
 * caller-supplied intent or as the result, or finishWithUri returns a single URI. finishWithUri is
 * used for a single tapped image and for the URI prepared before a request-code-1 activity result.
 * Selection changes reported by ImageSelector enable the complete button and update its label.
 */
package com.alibaba.laiwang.tide.album.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.laiwang.tide.album.app.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AlbumLoader;
import unnamed.ImageActionListener;
import unnamed.ImageSelector;
import unnamed.ResourceIds2;
import unnamed.Utils;

public class AlbumsActivity extends FragmentActivity implements View.OnClickListener,
        ImageSelector.SelectionListener{
    private TextView titleView;
    private Button completeButton;
    private ImageView backButton;

    private AlbumLoader imageLoader;
    private ExecutorService executor;


    private Intent fromIntent;
    private int chosenNumber;
    private boolean showOrigin;
    private int maxCount = 9;
    private boolean singleMode;
    private boolean directSend;
    private boolean noGif;
    private boolean showNeverBurn;

    private FragmentManager fragmentManager;
    private AlbumNewFragment albumFragment;
    private AlbumPictureFragment pictureFragment;

    private Fragment currentFragment;

    /**
     * The grid calls this with a list and a start index. The pager is switched in first and then
     * fed. The switch commit is not applied at once, so the pager's setters must work before its
     * views exist. When isDataCopy is true, the pager gets its own list, so later changes to the
     * caller's list do not reach it.
     */
    private ImageListCallback dataCallback = new ImageListCallback() {
        @Override
        public void onImagesSelected(List<ImageItem> images, int currentPosition, boolean isDataCopy) {
            switchFragment(pictureFragment);
            if (isDataCopy) {
                List<ImageItem> copyList = new ArrayList<>();
                copyList.addAll(images);
                pictureFragment.setImages(copyList);
            } else {
                pictureFragment.setImages(images);
            }
            pictureFragment.setCurrentPage(currentPosition);
        }
    };
    private ImageActionListener albumCallback = new ImageActionListener() {
        @Override
        public void onDataChanged() {
            // request code 1 is handled in onActivityResult
            resultUri = Utils.getUri(AlbumsActivity.this, 1);
        }

        @Override
        public void onImageSelected(ImageItem imageItem) {
            // Wraps the image's file path as a file URI and ends the activity with it as the
            // result.
            Uri uri = Uri.fromFile(new File(imageItem.getImagePath()));
            finishWithUri(uri);
        }
    };

    /**
     * Each starter writes only some extras; readIntentExtras gives the others defaults of false, 0
     * or null. For example, this one leaves single mode off and never-burn hidden.
     */
    public static void startForResult(Activity mActivity, Intent fromIntent, boolean directSend, int choosedNumber, boolean showOrigin, int requestCode) {
        Intent intent = new Intent(mActivity, AlbumsActivity.class);
        intent.putExtra("key_album_from_intent", fromIntent);
        intent.putExtra("key_album_directed", directSend);
        intent.putExtra("key_album_choosed_number", choosedNumber);
        intent.putExtra("key_album_show_origin", showOrigin);
        mActivity.startActivityForResult(intent, requestCode);

    }

    public static void startWithOptions(Activity mActivity, Intent fromIntent, int choosedNumber,boolean showOrigin,boolean singleMode, boolean showNeverBurn, int requestCode) {
        Intent intent = new Intent(mActivity, AlbumsActivity.class);
        intent.putExtra("key_album_from_intent", fromIntent);
        intent.putExtra("key_album_choosed_number", choosedNumber);
        intent.putExtra("key_album_show_origin", showOrigin);
        intent.putExtra("key_album_single", singleMode);
        intent.putExtra("key_album_show_never_burn",showNeverBurn);
        mActivity.startActivityForResult(intent, requestCode);
    }

    public static void startSingleFromActivity(Activity mActivity, boolean isSingle, int requestCode) {
        Intent intent = new Intent(mActivity, AlbumsActivity.class);
        intent.putExtra("key_album_single",isSingle);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts through the fragment, so the result is delivered to that fragment's onActivityResult.
     */
    public static void startSingleFromFragment(Fragment mActivity, boolean isSingle, int requestCode) {
        Intent intent = new Intent(mActivity.getActivity(), AlbumsActivity.class);
        intent.putExtra("key_album_single",isSingle);
        mActivity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.layout.new_activity_album);

        readIntentExtras();
        bindViews();
        Doraemon.init(this);

        if (singleMode) {
            // The limits passed here, 1 in single mode and 9 otherwise, match the caps maxCount
            // starts from. The following calls reset the shared selector to a clean state for this
            // run.
            ImageSelector.init(this, 1);
        } else {
            ImageSelector.init(this, 9);
        }
        ImageSelector.getInstance().clearSelection();
        ImageSelector.getInstance().setChangeListener(this);
        ImageSelector.getInstance().setSingle(singleMode);
        ImageSelector.getInstance().setOrigin(false);
        ImageSelector.getInstance().setPreselectedCount(chosenNumber);
        ImageSelector.getInstance().setShowNeverBurn(showNeverBurn);

        initLoader();
        initFragments();
        // Started once both fragments observe it, so no batch goes out before they listen.
        executor.execute(imageLoader);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The grid becomes currentFragment, so the first switchFragment hides it and adds the pager.
        transaction.add(ResourceIds2.id.fragment_album, albumFragment).commit();
        currentFragment = albumFragment;
    }

    /**
     * Must run before ImageSelector and the fragments are configured, since they read these
     * fields.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        fromIntent = intent.getParcelableExtra("key_album_from_intent");
        singleMode = intent.getBooleanExtra("key_album_single", false);
        chosenNumber = intent.getIntExtra("key_album_choosed_number", 0);
        showOrigin = intent.getBooleanExtra("key_album_show_origin", false);
        directSend = intent.getBooleanExtra("key_album_directed", false);
        noGif = intent.getBooleanExtra("key_no_gif", false);
        showNeverBurn = intent.getBooleanExtra("key_album_show_never_burn",false);

        ImageSelector.getInstance().setNeverBurn(!showNeverBurn);
        if (singleMode) {
            maxCount = 1;
        } else {
            maxCount = 9;
        }

        // leave room only for the images not chosen yet
        if (maxCount >= chosenNumber) {
            // In multi mode with 3 already chosen, maxCount becomes 9 − 3 = 6. With 12 chosen the
            // test fails and maxCount stays 9.
            maxCount = maxCount - chosenNumber;
        }
    }

    private void bindViews() {
        titleView = (TextView) findViewById(ResourceIds2.id.tv_title);
        completeButton = (Button) findViewById(ResourceIds2.id.btn_complete);
        backButton = (ImageView) findViewById(ResourceIds2.id.imgv_back);
        // Stays disabled until onSelectionChanged sees at least one selected image.
        completeButton.setEnabled(false);

        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    private void initLoader() {
        imageLoader = new AlbumLoader(this);
        imageLoader.setNoGif(noGif);
        // Four threads are created, but only one task, the loader, is submitted.
        executor = Executors.newScheduledThreadPool(4);
    }

    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        albumFragment = new AlbumNewFragment();
        albumFragment.setAlbumLoader(imageLoader);
        albumFragment.setImageActionListener(albumCallback);
        albumFragment.setShowOriginView(showOrigin);
        albumFragment.setShowNeverBurn(showNeverBurn);
        albumFragment.setImageListCallback(dataCallback);
        pictureFragment = new AlbumPictureFragment();
        pictureFragment.setTitleView(titleView);
        pictureFragment.setShowOriginView(showOrigin);

        imageLoader.addObserver(albumFragment);
        imageLoader.addObserver(pictureFragment);
    }

    /**
     * The container starts with the grid. The first switch to the pager hides the grid and adds
     * the pager, and later switches only hide and show, so both keep their state. The plain add
     * runs only when neither fragment is attached. commitAllowingStateLoss lets a switch run even
     * after the activity state has been saved, where commit would throw.
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null && (currentFragment.isAdded() || fragment.isAdded())) {
            if (!fragment.isAdded()) {
                transaction.hide(currentFragment).add(ResourceIds2.id.fragment_album, fragment).commitAllowingStateLoss();
            } else {
                transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
            }
            currentFragment = fragment;
        } else {
            transaction.add(ResourceIds2.id.fragment_album, fragment).commitAllowingStateLoss();
            currentFragment = fragment;
        }
    }


    @Override
    public void onBackPressed() {
        if (currentFragment == pictureFragment) {
            // The grid is refreshed because marks may have changed in the pager. The title is
            // reset because the pager wrote "n/m" into the shared title view.
            switchFragment(albumFragment);
            albumFragment.refresh();
            titleView.setText("图片选择");
        } else {
            super.onBackPressed();
            // Cancels the loader so it stops work once the activity is leaving.
            if (imageLoader != null) {
                imageLoader.setCancelled(true);
            }
            finish();
        }
    }

    @Override
    public void onSelectionChanged() {
        int selectedSize = ImageSelector.getInstance().getSelectedImages().size();
        if (selectedSize == 0) {
            completeButton.setEnabled(false);
        } else {
            completeButton.setEnabled(true);
        }
        boolean isOriginView = ImageSelector.getInstance().isOrigin();
        // With direct send, the send label is used for one or more images when original is on, and
        // for two or more when it is off. Otherwise the confirm label is used, so directSend with
        // original off and 1 selected shows the confirm label with (1/maxCount).
        if (directSend && isOriginView && selectedSize >= 1) {
            completeButton.setText(String.format("发送(%d/%d)", selectedSize, maxCount));
        } else if (directSend && !isOriginView && selectedSize > 1) {
            completeButton.setText(String.format("发送(%d/%d)", selectedSize, maxCount));
        } else {
            completeButton.setText(String.format("确认(%d/%d)", selectedSize, maxCount));
        }
    }


    /**
     * Set by onDataChanged before a request-code-1 activity is started, and returned when that
     * activity reports RESULT_OK. If it is null, finishWithUri returns an intent without data.
     */
    Uri resultUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    finishWithUri(resultUri);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (albumFragment != null) {
            albumFragment.release();
        }
        if (imageLoader != null) {
            imageLoader.setCancelled(true);
        }
        // shutdownNow interrupts the loader thread, in addition to the cancel flag set just
        // before.
        if (executor != null) {
            executor.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * With nothing selected, a toast asks for a pick and the activity stays open. With a
     * forwarding intent, the paths, origin flag and never-burn flag go to that activity and no
     * result is set. Otherwise, only paths and the origin flag return as RESULT_OK.
     */
    private void completeSelection() {
        ArrayList<String> selectPaths = ImageSelector.getInstance().getSelectedPaths();
        if (selectPaths == null || selectPaths.size() == 0) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
        } else {
            if (fromIntent != null) {
                fromIntent.putExtra("album_select_picture_urls", selectPaths);
                fromIntent.putExtra("album_hd_origin_image", ImageSelector.getInstance().isOrigin());
                fromIntent.putExtra("key_album_never_burn", ImageSelector.getInstance().isNeverBurn());
                startActivity(fromIntent);
            } else {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("album_select_picture_urls", selectPaths);
                intent.putExtra("album_hd_origin_image", ImageSelector.getInstance().isOrigin());
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    private void finishWithUri(Uri uri) {
        Intent intent = new Intent();
        if (uri != null) {
            intent.setData(uri);
        }
        intent.putExtra("key_album_never_burn",ImageSelector.getInstance().isNeverBurn());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The title doubles as a back control, so in the pager it leads back to the grid.
        if (vid == ResourceIds2.id.imgv_back || vid == ResourceIds2.id.tv_title) {
            onBackPressed();
        } else if (vid == ResourceIds2.id.btn_complete) {
            completeSelection();
        }
    }

    /**
     * The grid's hand-off to the pager: the list to page through, the index to open on, and
     * whether the pager should get its own copy of the list.
     */
    public interface ImageListCallback {
        void onImagesSelected(List<ImageItem> images, int selectPosition, boolean isDataCopy);
    }

}
