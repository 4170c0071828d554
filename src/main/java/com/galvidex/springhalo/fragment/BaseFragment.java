package com.galvidex.springhalo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Base of the app's page fragments: inflates {@link #getLayoutId()}, then runs {@link #initView()} and
 * {@link #initData()} once the view exists. {@code userTag} names the user whose content the page shows.
 */
public abstract class BaseFragment extends Fragment {

    private String userTag = "";

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    /** The network came back. */
    public abstract void onNetConnected();

    /** The network went away. */
    public abstract void onNetDisconnected();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    public void refreshData() {
        refreshData(null);
    }

    /** Reloads the page; {@code refreshLayout} is the pull-to-refresh view that asked, if any. */
    public void refreshData(@Nullable RefreshLayout refreshLayout) {
    }

    /** Loads the next page; {@code refreshLayout} is the view that asked, if any. */
    public void loadMoreData(@Nullable RefreshLayout refreshLayout) {
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }
}
