package com.wireguard.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.Map;

public class AboutItemClickListener implements AdapterView.OnItemClickListener {
    public final AboutActivity activity;
    public final List listItems;

    public AboutItemClickListener(AboutActivity activity, List list) {
        this.activity = activity;
        listItems = list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes listItems, which must be the list the adapter was built from.
        Map map = (Map) listItems.get(position);

        // Opens the bundled asset page for the selected entry
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", "file:///android_asset/" + map.get("file") + "." + map.get("ext"));
        intent.putExtra("title", (String)map.get("title"));
        activity.startActivity(intent);
    }
}
