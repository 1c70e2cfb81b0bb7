package com.telravio.directcontrol.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture comes from a URL or base64 data URI through the shared WebImageManager.
 * setData stores the key and requests it. A non-null bitmap replaces the image and a failed load
 * keeps the current one. Each call adds its own listener, so when loads overlap, the last bitmap
 * to arrive is shown.
 */
public class WebImageView extends ImageView {
	private String mData;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setData(String data) {
		mData = data;
		WebImageManager.getInstance().load(mData, new WebImageManager.OnLoadListener() {
			
			@Override
			public void onLoaded(Bitmap bitmap) {
				if (bitmap != null) {
					setImageBitmap(bitmap);
				}
			}
		});
	}
}
