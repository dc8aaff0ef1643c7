/*
 * Abstract cart contract: add, remove and list CourseItem entries, test membership by course id,
 * save one item on a background thread, and push the cart through a CartSyncCallback.
 */
package com.obdera.chinaacc.phone.shopping.cart;

import java.util.List;

/**
 * 购物车接口
 * 
 */
public abstract class CartBase {

    public abstract void addItem(CourseItem item);

    public abstract void removeItem(CourseItem item);

    public abstract List<CourseItem> getItems();

    public abstract boolean containsId(String courseId);

    public abstract void saveItemAsync(CourseItem item);

    public abstract void setListener(CartSyncCallback listener);

    public abstract void syncToServer();

}
