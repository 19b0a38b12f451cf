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

        ListView listView = (ListView)findViewById(R.id.listView);

        ArrayList<Map<String, Object>> listItems = new ArrayList<>();

		// Each map is one row: "title" is shown in the list, while "file" and "ext" are kept for
		// AboutItemClickListener to build the asset path.
		HashMap<String, Object> map20 = new HashMap<>();
		map20.put("title", "Subscription Info");
        map20.put("file", "Subscription");
        map20.put("ext", "htm");
		listItems.add(map20);

		HashMap<String, Object> map3 = new HashMap<>();
		map3.put("title", "Terms & Conditions");
        map3.put("file", "Terms");
        map3.put("ext", "htm");
		listItems.add(map3);
		
		HashMap<String, Object> map4 = new HashMap<>();
		map4.put("title", "Privacy Policy");
        map4.put("file", "Privacy");
        map4.put("ext", "htm");
		listItems.add(map4);

		// Only "title" is bound to R.id.textView in about_item; the other keys stay in the maps
		// for the click handler.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItems,
				R.layout.about_item,
				new String[] {"title"},
				new int[] {R.id.textView}
			);

		listView.setAdapter(listItemAdapter);
		// The listener gets the same list the adapter uses, so row positions index straight into
		// it; the two must stay in the same order.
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
