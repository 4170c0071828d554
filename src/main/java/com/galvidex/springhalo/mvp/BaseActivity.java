/*
 * Base for MVP screens built on Mosby. Every lifecycle callback is forwarded to one lazily created
 * ActivityMvpDelegate, which builds the presenter that subclasses supply through createPresenter
 * and attaches it. onCreate fixes the startup order: inflate the layout from createView, apply
 * setStatusBar, let the delegate set up the presenter, then run initView and initData. Because of
 * that order, subclass setup can already use the presenter. The class also offers a non-cancelable
 * loading dialog and snack bars anchored to the top, tracks whether the activity is paused, and is
 * registered for network status changes from onCreate until onDestroy; the listener callbacks
 * themselves are left to subclasses.
 */
package com.galvidex.springhalo.mvp;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.common.utils.StringUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.hannesdorfmann.mosby3.mvp.delegate.ActivityMvpDelegate;
import com.hannesdorfmann.mosby3.mvp.delegate.ActivityMvpDelegateImpl;
import com.hannesdorfmann.mosby3.mvp.delegate.MvpDelegateCallback;
import com.galvidex.springhalo.R;

import de.mateware.snacky.Snacky;

public abstract class BaseActivity<V extends MvpView, P extends MvpPresenter<V>> extends
        AppCompatActivity implements NetworkUtils.OnNetworkStatusChangedListener, MvpView, MvpDelegateCallback<V, P> {

    /**
     * Holds only the dialog built by the latest showLoadingDialog call, and stays null until the
     * first call.
     */
    public AlertDialog loadingDialog;

    /**
     * Built on first use by getMvpDelegate rather than at construction, so every lifecycle forward
     * goes to the same instance.
     */
    public ActivityMvpDelegate mvpDelegate;

    @NonNull
    public P presenter;

    public boolean retainInstance;
    /**
     * Set when an indefinite picture snack bar is requested and cleared by hideSnackBar, so the
     * image callback can tell whether the request was cancelled while the picture was still
     * loading.
     */
    public boolean snackBarSticky = false;

    public Snackbar snackBar;
    /**
     * True between onPause and the next onResume, and read through isPaused.
     */
    public boolean paused = false;

    public Handler handler = new Handler();

    /**
     * Does nothing when no dialog was ever built or it is already hidden, so showLoadingDialog and
     * onDestroy can call it without checks.
     */
    public void dismissLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @NonNull
    public ActivityMvpDelegate<V, P> getMvpDelegate() {
        if (mvpDelegate == null) {
            // The true flag asks Mosby to keep the presenter instance across configuration
            // changes.
            mvpDelegate = new ActivityMvpDelegateImpl<>(this, this, true);
        }
        return mvpDelegate;
    }

    @NonNull
    @Override
    public P getPresenter() {
        // Returns null until the delegate's onCreate has passed a presenter to setPresenter.
        return presenter;
    }

    public void hideSnackBar() {
        // Clearing the flag before dismissing also stops an indefinite picture bar whose image has
        // not finished loading from showing later.
        snackBarSticky = false;
        if (null != snackBar) {
            snackBar.dismiss();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        getMvpDelegate().onContentChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createView returns a layout resource id, so the content exists before initView looks up
        // views.
        setContentView(createView());
        setStatusBar();
        // The delegate calls createPresenter and attaches getMvpView here, so this must come
        // before initView and initData.
        getMvpDelegate().onCreate(savedInstanceState);
        initView();
        initData();
        NetworkUtils.registerNetworkStatusChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
        // The dialog is dismissed as the activity goes away so it does not outlive its window.
        dismissLoadingDialog();
        getMvpDelegate().onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        getMvpDelegate().onPause();
        paused = true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getMvpDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        getMvpDelegate().onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        getMvpDelegate().onResume();
        paused = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getMvpDelegate().onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getMvpDelegate().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        getMvpDelegate().onStop();
    }

    @Override
    public void setPresenter(@NonNull P presenter) {
        this.presenter = presenter;
    }

    public void showLoadingDialog() {
        // Each call builds a new dialog and overwrites this field, so any earlier dialog is
        // dismissed first.
        dismissLoadingDialog();
        loadingDialog = new AlertDialog.Builder(this).create();
        final Window window = loadingDialog.getWindow();
        if (window != null) {
            // A ColorDrawable built with no color is transparent, so only the loading layout
            // shows, without the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable());
        }
        loadingDialog.setCancelable(false);
        // Swallow the search and back keys while loading
        loadingDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_BACK))) {
                return true;
            }
            // Every other key keeps the dialog's normal handling.
            return false;
        });
        loadingDialog.show();
        // The layout is set after show() because the alert controller installs its own content
        // when the dialog is first created, which would replace a layout set earlier.
        loadingDialog.setContentView(R.layout.loading_alert);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    public void showSnackBarError(String errorMsg) {
        // A null or empty message shows nothing and leaves any current bar as it is.
        if (StringUtils.isEmpty(errorMsg)) {
            return;
        }
        snackBar = Snacky.builder()
                .setTextColor(getColor(R.color.app_white))
                .centerText()
                .setActivity(this)
                .setDuration(Snackbar.LENGTH_LONG)
                .setText(errorMsg)
                .error();
        final View view = snackBar.getView();
        // The cast relies on the snack bar's parent using FrameLayout params; setting TOP gravity
        // moves the bar from the bottom edge to the top.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.gravity = Gravity.TOP;
        view.setLayoutParams(layoutParams);

        if (!snackBar.isShown()) {
            snackBar.show();
        }
    }

    /**
     * Shows a snack bar at the top with the loaded picture as icon.
     *
     * @param messagePicUrl  url of the icon picture
     * @param defaultMessage text shown in the snack bar
     * @param duration       snack bar duration
     */
    public void showSnackBarWithCustomPic(String messagePicUrl, String defaultMessage, int duration) {
        // Marks a sticky request so the image callback can detect a hideSnackBar call made during
        // the load.
        if (duration == Snackbar.LENGTH_INDEFINITE) {
            snackBarSticky = true;
        }
        Glide.with(this).load(messagePicUrl)
                .apply(new RequestOptions().centerCrop().override(100, 100)).into(new Target<Drawable>() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {

            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Example: an indefinite request starts loading, hideSnackBar then clears the
                // flag, and the picture arrives; this check drops the bar. Timed requests skip the
                // check.
                if (duration == Snackbar.LENGTH_INDEFINITE && !snackBarSticky) {
                    return;
                }
                snackBar = Snacky.builder()
                        .setBackgroundColor(getColor(R.color.app_white))
                        .setTextColor(getColor(R.color.tab_indicator_color))
                        .setActivity(BaseActivity.this)
                        .setIcon(resource)
                        .setDuration(duration)
                        .setText(defaultMessage)
                        .info();
                final View view = snackBar.getView();
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.gravity = Gravity.TOP;
                view.setLayoutParams(layoutParams);
                if (!snackBar.isShown()) {
                    snackBar.show();
                    // The flag only guards the load window; once the bar is visible it is cleared,
                    // and the bar is then removed through hideSnackBar.
                    if (duration == Snackbar.LENGTH_INDEFINITE) {
                        snackBarSticky = false;
                    }
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void getSize(@NonNull SizeReadyCallback cb) {

            }

            @Override
            public void removeCallback(@NonNull SizeReadyCallback cb) {

            }

            @Override
            public void setRequest(@Nullable Request request) {

            }

            @Nullable
            @Override
            public Request getRequest() {
                return null;
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }
        });
    }

    /**
     * Uses LENGTH_LONG, so bars from this overload are never sticky.
     */
    public void showSnackBarWithCustomPic(String messagePicUrl, String defaultMessage) {
        showSnackBarWithCustomPic(messagePicUrl, defaultMessage, Snackbar.LENGTH_LONG);
    }

    /**
     * @return 在setContentView()中使用的布局资源id
     */
    public abstract int createView();

    /**
     * Called by the delegate during onCreate, and by Mosby only when no kept presenter is
     * available.
     */
    @NonNull
    @Override
    public abstract P createPresenter();

    @NonNull
    @Override
    public V getMvpView() {
        // The unchecked cast needs each subclass to implement its own view interface V, since the
        // activity itself is handed to the presenter as its view.
        return (V) this;
    }

    /**
     * Runs after initView, once the presenter is attached.
     */
    public abstract void initData();

    public abstract void initView();

    /**
     * Hook with no behavior here, run after the content is set and before the presenter exists.
     */
    public void setStatusBar() {
    }
}
