/*
 * Hosts four collection tabs (news, video, goods and posts) in one container and switches between
 * them through a radio group. Each init method creates its fragment on first selection and adds it
 * to the container. It then hides every fragment created so far and shows the chosen one, all in
 * one transaction. Fragments are therefore kept and only hidden, so a tab keeps its state when the
 * user switches back to it. The news tab is shown at start, and the static instance lives from
 * onCreate to onDestroy.
 */
package com.bravavan.machine_master.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseFragmentActivity;

public class CollectionActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Points at the live activity between onCreate and onDestroy, and is null otherwise.
     */
    public static CollectionActivity instance;
    private NewsCollectionFragment newsCollectionFragment;
    private VideoCollectionFragment videoCollectionFragment;
    private GoodsCollectionFragment goodsCollectionFragment;
    private PostCollectionFragment postCollectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_collection);
        initView();
    }

    private void initView() {
        setTitles("我的收藏");
        // News is shown directly before the listener is registered, so the first tab appears
        // without waiting for a checked-change event.
        initNewsFragment();
        ((RadioGroup) findViewById(R.id.rg_collection)).setOnCheckedChangeListener(this);
    }

    // Instance state is deliberately not saved
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private void initNewsFragment() {
        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();
        // Created and added only on first selection; later selections reuse the same fragment, so
        // it is added to the container at most once.
        if (newsCollectionFragment == null) {
            newsCollectionFragment = new NewsCollectionFragment();
            beginTransaction.add(R.id.fl_collection_content, newsCollectionFragment);
        }
        // hideFragment also hides the fragment about to be shown; the show call that follows in
        // the same transaction makes it visible again.
        hideFragment(beginTransaction);

        beginTransaction.show(newsCollectionFragment);
        // Hide and show are committed together, so the swap happens as a single change.
        beginTransaction.commit();
    }

    private void initVideoFragment() {
        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();
        if (videoCollectionFragment == null) {
            videoCollectionFragment = new VideoCollectionFragment();
            beginTransaction.add(R.id.fl_collection_content, videoCollectionFragment);
        }
        hideFragment(beginTransaction);

        beginTransaction.show(videoCollectionFragment);
        beginTransaction.commit();
    }

    private void initGoodsFragment() {
        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();
        if (goodsCollectionFragment == null) {
            goodsCollectionFragment = new GoodsCollectionFragment();
            beginTransaction.add(R.id.fl_collection_content, goodsCollectionFragment);
        }
        hideFragment(beginTransaction);

        beginTransaction.show(goodsCollectionFragment);
        beginTransaction.commit();
    }

    private void initPostFragment() {
        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();
        if (postCollectionFragment == null) {
            postCollectionFragment = new PostCollectionFragment();
            beginTransaction.add(R.id.fl_collection_content, postCollectionFragment);
        }
        hideFragment(beginTransaction);

        beginTransaction.show(postCollectionFragment);
        beginTransaction.commit();
    }

    /**
     * The null checks skip tabs that have never been opened, because their fragments do not exist
     * yet.
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        if (newsCollectionFragment != null) {
            fragmentTransaction.hide(newsCollectionFragment);
        }
        if (videoCollectionFragment != null) {
            fragmentTransaction.hide(videoCollectionFragment);
        }
        if (goodsCollectionFragment != null) {
            fragmentTransaction.hide(goodsCollectionFragment);
        }
        if (postCollectionFragment != null) {
            fragmentTransaction.hide(postCollectionFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // An id that matches none of the four buttons leaves the current tab showing.
        switch (checkedId) {
            case R.id.rb_collection_news:
                initNewsFragment();
                break;
            case R.id.rb_collection_video:
                initVideoFragment();
                break;
            case R.id.rb_collection_goods:
                initGoodsFragment();
                break;
            case R.id.rb_collection_post:
                initPostFragment();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops it from keeping a destroyed activity.
        instance = null;
    }
}
