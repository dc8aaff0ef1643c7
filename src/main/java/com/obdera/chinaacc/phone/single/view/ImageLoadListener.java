package com.obdera.chinaacc.phone.single.view;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 图片加载的监听，默认什么都不做，需要时覆盖其中的回调
 */
public class ImageLoadListener extends SimpleImageLoadingListener {
}
