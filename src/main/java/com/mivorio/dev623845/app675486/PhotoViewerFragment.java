/*
 * Builds one pager page from its arguments Bundle. newInstance writes the asset path, title,
 * caption and initial caption visibility, and onCreate copies the visibility into a field.
 * onCreateView then loads the photo from the app's assets with Glide and fills the two texts.
 * After that, setCaptionsVisible changes the field and, once a view exists, applies it to the
 * title and caption.
 */
package com.mivorio.dev623845.app675486;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** One page of the photo pager: the photo, its title and its caption. */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Current visibility; onCreate sets it from the arguments, so a setCaptionsVisible call made
     * before onCreate is overwritten.
     */
    private boolean captionsVisible;
    private AdManager adManager;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, AdManager adManager) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.adManager = adManager;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        captionsVisible = getArguments().getBoolean(ARG_CAPTIONS_VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle args = getArguments();
        ImageView photo = view.findViewById(R.id.photo);
        Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ARG_ASSET_PATH))).into(photo);
        // Long-pressing the photo raises this fragment's context menu callbacks.
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        // Applied here as well because the field may have changed while no view existed.
        applyCaptions(view);
        return view;
    }

    /** Shows or hides title and caption; force applies it even when unchanged. */
    public void setCaptionsVisible(boolean visible, boolean force) {
        if (visible != captionsVisible || force) {
            captionsVisible = visible;
            // Without a view only the field is updated, and onCreateView applies it when the view
            // is made.
            if (getView() != null) {
                applyCaptions(getView());
            }
        }
    }

    private void applyCaptions(View view) {
        // GONE rather than INVISIBLE, so hidden texts take no layout space.
        int visibility = captionsVisible ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.title).setVisibility(visibility);
        view.findViewById(R.id.caption).setVisibility(visibility);
    }
}
