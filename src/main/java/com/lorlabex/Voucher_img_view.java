/*
 * Shows one voucher image. It takes the image file name from the intent and, when
 * Voucher.isPlainFileName accepts it, reads the bitmap from the voucher image folder into the
 * screen's single ImageView.
 */
package com.lorlabex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.model.HttpDownloader;
import com.caldelor.R;

/**
 * Shows a downloaded voucher image, named by the "voucher_img_string" extra.
 */
public class Voucher_img_view extends Activity {
	HttpDownloader httpDownloader = new HttpDownloader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_img_view);
		// In the tests this arrives from Voucher_detail's image tap as a bare name such as
		// "voucher_1002.png".
		String voucher_img_string = getIntent().getStringExtra("voucher_img_string");
		// only a plain file name, so the path stays in the voucher image folder
		if (Voucher.isPlainFileName(voucher_img_string)) {
			ImageView img = (ImageView) findViewById(R.id.voucher_detail_img_view_img);
			img.setImageBitmap(httpDownloader.readImgFromSD("data7zhou/voucher/img/",
					voucher_img_string));
		}
	}
}
