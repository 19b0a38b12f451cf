/*
 * Shows a back button and a list of three bundled pages. Each row is a map whose "title" fills the
 * row's text view. AboutItemClickListener reads "file" and "ext" from the same map to open that
 * asset page in WebViewActivity.
 */
package com.wireguard.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import co.hotspot.vpn.R;

import com.wireguard.android.util.FontUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        updateLayout();

        findViewById(R.id.back_btn).setOnClickListener(new BackClickListener(this));
        FontUtils.setCMTFonts(this, findViewById(R.id.title), 2);

        ListView listView = findViewById(R.id.listView);

        ArrayList<Map<String, Object>> listItems = new ArrayList<>();

		HashMap<String, Object> subscription = new HashMap<>();
		subscription.put("title", "Subscription Info");
        subscription.put("file", "Subscription");
        subscription.put("ext", "htm");
		listItems.add(subscription);

		HashMap<String, Object> terms = new HashMap<>();
		terms.put("title", "Terms & Conditions");
        terms.put("file", "Terms");
        terms.put("ext", "htm");
		listItems.add(terms);
		
		HashMap<String, Object> privacy = new HashMap<>();
		privacy.put("title", "Privacy Policy");
        privacy.put("file", "Privacy");
        privacy.put("ext", "htm");
		listItems.add(privacy);

		// Only the "title" key is bound to a view; "file" and "ext" are read only by the click
		// listener.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItems,
				R.layout.about_item,
				new String[] {"title"},
				new int[] {R.id.textView}
			);

		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(new AboutItemClickListener(this, listItems));
	}

	public static class BackClickListener implements View.OnClickListener {
		public final AboutActivity activity;

		public BackClickListener(AboutActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			activity.finish();
		}
	}
}
