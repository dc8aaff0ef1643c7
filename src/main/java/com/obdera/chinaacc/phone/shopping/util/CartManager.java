/*
 * Answers cart and purchase questions for one course id and adds courses to or removes them from
 * the cart. The cart is the server-synced one when a user id is given and the local one when it is
 * empty. Course details come from the local shopping database through ShoppingSyncHelper, and
 * loadCartItem turns them into a CourseItem before any cart change.
 */
package com.obdera.chinaacc.phone.shopping.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.shopping.cart.CartBase;
import com.obdera.chinaacc.phone.shopping.cart.CourseItem;
import com.obdera.chinaacc.phone.shopping.cart.LocalCart;
import com.obdera.chinaacc.phone.shopping.cart.ServerSyncCart;
import com.obdera.chinaacc.phone.shopping.db.ShoppingSyncHelper;

public class CartManager {
    public CartManager(Context context, String uid) {
        this.uid = uid;
        this.cartDao = new ShoppingSyncHelper(context);
        if (TextUtils.isEmpty(uid)) {
            cartStore = new LocalCart(context);
        } else {
            cartStore = new ServerSyncCart(context, uid);
        }
    }

    private CartBase cartStore;
    private ShoppingSyncHelper cartDao;
    private String uid;

    public boolean isBought(String courseID, String uid) {
        // Checks the uid passed in, not the one given to the constructor.
        return cartDao.hasUserCourse(uid, courseID);
    }

    public String getCourseStatus(String courseID) {
        // Returns "Y" when bought, "N" when in the cart but not bought, and "" otherwise; with no
        // uid the purchase check is skipped, so only "N" or "" can come back. courseID must not be
        // null, since it is trimmed.
        boolean isPay = false;
        if (!TextUtils.isEmpty(uid)) {
            isPay = isBought(courseID.trim(), uid);
        }
        String flag = "";
        if (isPay) {
            flag = "Y";
        } else if (cartStore.containsId(courseID.trim())) {
            flag = "N";
        } else {
            flag = "";
        }
        return flag;
    }

    public void addToCart(String courseId) {
        CourseItem course = loadCartItem(courseId);
        // A course missing from the local database is ignored without notice, both here and in
        // removeFromCart.
        if (course != null) {
            cartStore.addItem(course);
        }
    }
    public void removeFromCart(String courseId) {
        CourseItem course = loadCartItem(courseId);
        if (course != null) {
            cartStore.removeItem(course);
        }
    }

    public CourseItem loadCartItem(String courseid) {
        // Returns null for an empty id, a missing course row or a missing subject row.
        if (!TextUtils.isEmpty(courseid)) {
            Cursor cursor = cartDao.queryCourseById(courseid);
            if (cursor != null && cursor.moveToFirst()) {
                int subjectId = cursor.getInt(cursor
                        .getColumnIndex("subject_id"));
                String courseName = cursor.getString(cursor
                        .getColumnIndex("course_name"));
                double coursePrice = cursor.getDouble(cursor
                        .getColumnIndex("price"));
                cursor.close();
                // 查询课程所属的专业分类名称
                Cursor subjectCursor = cartDao.querySubjectById(subjectId);
                if (subjectCursor != null && subjectCursor.moveToFirst()) {
                    String subjectName = subjectCursor.getString(subjectCursor
                            .getColumnIndex("subject_name"));
                    subjectCursor.close();
                    // The subject name also fills the category name, and state starts at -1.
                    CourseItem item = new CourseItem();
                    item.setRemark("");
                    item.setCourseId(String.valueOf(courseid).trim());
                    item.setState(-1);
                    item.setFreeFlag("");
                    item.setPrice(coursePrice);
                    item.setSubjectName(subjectName);
                    item.setSubjectId(subjectId);
                    item.setCategoryName(subjectName);
                    item.setTitle(courseName);
                    return item;
                }
            }
        }
        return null;
    }
}
