/*
 * Base screen for shop pages whose title bar shows a cart badge. It picks a server-synced cart for
 * a logged-in user and a local one otherwise, keeps the badge count in step with that cart through
 * two broadcasts, and opens the selected-courses screen from the title bar's right button. A login
 * broadcast swaps the cart and then calls onCartLoaded so subclasses can reload.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.shopping.cart.CartBase;
import com.obdera.chinaacc.phone.shopping.cart.LocalCart;
import com.obdera.chinaacc.phone.shopping.cart.ServerSyncCart;

/**
 * 购物车基础界面
 */
public class BaseShoppingCartTitleActivity extends BaseTitleActivity {

    /**
     * 购物车数据
     */
    protected  CartBase cartStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the parent's onCreate finds titleBar, which the button setup below uses.
        super.onCreate(savedInstanceState);
        if (UserSession.isLoggedIn()) {
            cartStore = new ServerSyncCart(getApplicationContext(), UserSession.getUid());
        } else {
            cartStore = new LocalCart(getApplicationContext());
        }

        // 监听购物车变化
        IntentFilter addfilter = new IntentFilter();
        addfilter.addAction("shopping_cart_change");
        // Same action that ShoppingNavigator.notifyCourseUpdate sends. The receivers are field
        // initializers, so they already exist here, and they stay registered until onDestroy.
        registerReceiver(cartChangeReceiver, addfilter);
        //监听登陆广播
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("com.obdera.chinaacc.phone.Login");
        registerReceiver(loginReceiver, loginFilter);
        // 购物车按钮：查看已选课程
        titleBar.setRightBtnText(R.string.shop_cart);
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseShoppingCartTitleActivity.this, HasSelectedActivity.class));
            }
        });
    }

    /**
     * Empty hook, called after a login broadcast has replaced cartStore and refreshed the badge.
     */
    protected void onCartLoaded() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cartStore != null) {
            // Re-reads the item count each time the screen comes back to the front, on top of the
            // broadcast updates.
            updateCartCount(cartStore.getItems().size());
        }
    }

    protected void updateCartCount(int count) {
        this.titleBar.setNum(count);
    }

    @Override
    protected void onDestroy() {
        if (cartChangeReceiver != null) {
            unregisterReceiver(cartChangeReceiver);
        }
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver cartChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (cartStore != null) {
                updateCartCount(cartStore.getItems().size());
            }
        }
    };


    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the cart from the current login state rather than assuming a login
            // happened, so either state gets the matching cart.
            if (UserSession.isLoggedIn()) {
                cartStore = new ServerSyncCart(getApplicationContext(), UserSession.getUid());
            } else {
                cartStore = new LocalCart(getApplicationContext());
            }
            if (cartStore != null) {
                updateCartCount(cartStore.getItems().size());
            }
            onCartLoaded();
        }
    };
}
