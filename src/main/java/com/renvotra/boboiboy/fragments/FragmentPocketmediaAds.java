/*
 * Shows one native ad card at a time and flips it to the next ad every few seconds. The ad list is
 * downloaded once and stored on the application; the activity keeps a random subset of it and a
 * cursor, selectedIndex. bindAdContent() takes the ad at the cursor and advances it.
 * startRotationAnimation() calls bindAdContent() in the middle of each flip and then starts itself
 * again, and isAnimating records whether such a chain is running. onViewCreated() must bind the
 * views before onResume() or any ad callback touches them.
 */
package com.renvotra.boboiboy.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.subs.BaseActivity;
import com.renvotra.boboiboy.subs.SubApplication;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import mobi.pocketmedia.nativeadslib.NativeAdRequest;
import mobi.pocketmedia.nativeadslib.NativeAdUnit;
import mobi.pocketmedia.nativeadslib.NativeAdsRequestListener;

public class FragmentPocketmediaAds extends Fragment {
    /**
     * Start delay in milliseconds before each flip begins, so one ad stays on screen for 5 seconds
     * before the next flip starts.
     */
    int adDelay = 5000;
    /**
     * Guards against starting a second flip chain. It is set when a chain starts, and cleared by
     * onPause() or when w() is false at the end of a cycle.
     */
    private AtomicBoolean isAnimating;
    /**
     * Set by bindAdContent(); the click listener reads it at click time, so after a flip a click
     * opens the ad that is now shown.
     */
    private NativeAdUnit currentAd;

    private ImageView adThumb;
    private TextView adTitle;
    private TextView adDescription;
    private LinearLayout clickableLayout;
    private FrameLayout adContainer;
    private ImageButton closeButton;

    /**
     * Needs getView() to be non-null, so it only works after onCreateView() has returned;
     * onViewCreated() calls it first.
     */
    private void bindViews(){

        adThumb = (ImageView) getView().findViewById(R.id.ivAdThumb);
        adTitle = (TextView) getView().findViewById(R.id.tvAdTitle);
        adDescription = (TextView) getView().findViewById(R.id.tvAdDescription);
        clickableLayout = (LinearLayout) getView().findViewById(R.id.llClickable);
        adContainer = (FrameLayout) getView().findViewById(R.id.flFragment);
        closeButton = (ImageButton) getView().findViewById(R.id.ibClose);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created with each new view, so a recreated view starts with no flip chain recorded.
        isAnimating = new AtomicBoolean(false);
        return inflater.inflate(R.layout.fragment_pocketmedia_ads, container, false);

    }

    @Override
    public void onResume() {
        super.onResume();

        System.out.println("Rahim, Ad fragment onResume.");

        // A missing application-wide list means no download has succeeded yet, so the frame stays
        // hidden until loadAds() succeeds.
        if(((SubApplication)getActivity().getApplication()).nativeAds == null){
            adContainer.setVisibility(View.GONE);
        } else{
            adContainer.setVisibility(View.VISIBLE);
            // Restores full size, which undoes the zero scale from onViewCreated() or from the
            // close animation, so a closed card reappears on the next resume.
            adContainer.setScaleY(1.0f);
            adContainer.setScaleX(1.0f);

            if(!isAnimating.get()){
                startRotationAnimation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag lets the next onResume() start a chain again.
        isAnimating.set(false);
    }


    @Override
    public void f() {
        super.f();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();

        System.out.println("Rahim, Ad fragment onViewCreated.");
        // The frame starts collapsed and grows only when an image is ready in onResourceReady() or
        // when onResume() finds ads already loaded.
        adContainer.setScaleY(0);
        adContainer.setScaleX(0);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCloseAnimation();
            }
        });

        if(((SubApplication)getActivity().getApplication()).nativeAds == null){
            loadAds();
        } else{
            showAd();
        }
    }

    private void startCloseAnimation() {
        // Cancelling drops the pending end action of a flip or grow, so no further flip starts
        // after the card is closed.
        adContainer.animate().cancel();
        // A zero start delay is set because the animator keeps the 5000 ms delay from the last
        // flip, which would otherwise postpone the close.
        adContainer.animate().setStartDelay(0).scaleY(0).scaleX(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                adContainer.setVisibility(View.GONE);

            }
        });

    }

    private void loadAds() {
        try {
            Log.d(getClass().getSimpleName(), "Starting Ads download");

            NativeAdRequest adRequest = new NativeAdRequest(getActivity().getApplicationContext(), 10, AppSettings.POCKETMEDIA_TOKEN, false);

            // The result arrives later in the listener; onViewCreated() continues without waiting
            // for it.
            adRequest.initAdRequest(new NativeAdsRequestListener() {
                @Override
                public void onAdRequestStarted(NativeAdRequest adRequest) {
                    Log.i("Rahim", "onAdRequestStarted");
                }

                @Override
                public void onAdRequestSuccess(NativeAdRequest adRequest, List<NativeAdUnit> nativeAdUnits) {
                    Log.i("Rahim", "onAdRequestSuccess");
                    // The result is stored only while getActivity() is non-null. Otherwise it is dropped and
                    // a later view requests again.
                    if(getActivity() != null){
                        ((SubApplication)getActivity().getApplication()).nativeAds  = nativeAdUnits;
                        showAd();

                    }
                }

                @Override
                public void onAdRequestError(NativeAdRequest adRequest, Exception ex) {
                    // Nothing is stored on error, so the frame stays hidden and the next
                    // onViewCreated() requests again.
                    Log.i("Rahim", "onAdRequestError: " + ex);

                }
            });

        } catch (Exception ex) {
            // Setup failures are printed and swallowed; the fragment then shows no ad.
            ex.printStackTrace();
        }
    }

    /**
     * Binds the first ad, then installs one click listener that keeps working across later flips
     * because it reads currentAd on each click.
     */
    private void showAd() {

        bindAdContent();

        clickableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(currentAd.getClickURL()));

                try {
                    // A chooser lets the user pick the app. If no app can open the URL, the
                    // exception is caught and printed.
                    startActivity(Intent.createChooser(intent, "Buka dengan..."));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    private void startRotationAnimation() {
        // The flag is set before the animation is queued, so onResume() and onResourceReady() see
        // it and do not start a second chain.
        isAnimating.set(true);

        /* flip away, swap in the next ad, then flip back */
        adContainer.animate().setStartDelay(adDelay).rotationX(-90).withEndAction(new Runnable() {
            @Override
            public void run() {

                // At the end of the first half rotationX is -90; adding 180 makes it 90, so the
                // second half turns from 90 to 0 and the new ad swings in from the opposite edge
                // instead of turning back.
                adContainer.setRotationX(adContainer.getRotationX() + 180);

                /* now show ad */
                bindAdContent();

                // The start delay is reset to 0 because the animator keeps the 5000 ms from the
                // first half; the new ad turns into view at once.
                adContainer.animate().setStartDelay(0).rotationX(0).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The chain continues only while w() is true. Clearing the flag otherwise
                        // lets onResume() restart it later.
                        if(w()){
                            startRotationAnimation();
                        } else{
                            isAnimating.set(false);
                        }

                    }
                });
            }

        });
    }

    private void bindAdContent() {

        // Callbacks can arrive after the fragment has left its activity; with no activity there is
        // nothing to bind to.
        if (getActivity() == null){
            return;
        }

        adContainer.setVisibility(View.VISIBLE);


        // The activity draws its subset from the application list once, through getRandomAds();
        // later binds reuse it, so each activity keeps its own order.
        if(((BaseActivity)getActivity()).nativeAds == null){

            if(((SubApplication)getActivity().getApplication()).nativeAds != null &&
                    ((SubApplication)getActivity().getApplication()).nativeAds.size() > 0 ) {
                ((BaseActivity) getActivity()).nativeAds = ((SubApplication) getActivity().getApplication()).getRandomAds();
            }
        }

        if(((BaseActivity)getActivity()).nativeAds != null){
            // Example: with a subset of 3 and selectedIndex 2, item 2 is shown and the index
            // becomes (2+1)%3 = 0, wrapping to the first. The cursor lives on the activity, so a
            // new fragment in the same activity continues from there.
            currentAd = ((BaseActivity)getActivity()).nativeAds.get(((BaseActivity)getActivity()).selectedIndex);
            ((BaseActivity)getActivity()).selectedIndex = (((BaseActivity)getActivity()).selectedIndex + 1) % ((BaseActivity)getActivity()).nativeAds.size();

            // As a framework fragment, so that Glide binds to this fragment without the support library.
            Glide.with((android.app.Fragment) this)
                    .load(currentAd.getImageUrl())
                    .listener(new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's default handling; the
                            // card keeps its current state.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            /* image has been downloaded
                             * and is ready to be shown
                             */

                            adContainer.setVisibility(View.VISIBLE);
                            // An image loaded while no flip chain runs grows the frame to full
                            // size and then begins one; a running chain flips on by itself.
                            if (!isAnimating.get()) {
                                adContainer.animate().scaleX(1).scaleY(1).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        startRotationAnimation();
                                    }
                                });
                            }

                            // Returning false lets Glide still place the image into adThumb.
                            return false;
                        }
                    })
                    .into(adThumb);

            // The text is set at once, before the image finishes loading.
            adTitle.setText(currentAd.campaignName);
            adDescription.setText(currentAd.campaignDescription);
        }

    }


}
