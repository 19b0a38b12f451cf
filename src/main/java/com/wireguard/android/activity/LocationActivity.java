/*
 * Lets the caller pick one country code. onCreate turns the intent extras into adapter rows, a row
 * tap ends the activity with its code as the result, and finish plays the drop-down exit animation
 * on every path that closes the screen.
 */
package com.wireguard.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import co.hotspot.vpn.R;

import com.wireguard.android.util.CountryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Lists the "servers" extra with flags and country names; a tap returns the code as "current". */
public class LocationActivity extends BaseActivity {

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition follows super.finish so that it applies to this exit. Both the
        // close button and a row tap pass through here.
        overridePendingTransition(R.anim.dropdown, R.anim.pushdown);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        updateLayout();
        findViewById(R.id.closebtn).setOnClickListener(view -> finish());

        // servers must be present, because a missing extra gives null and the loop throws. current
        // may be null, in which case no row is marked.
        List<String> servers = getIntent().getStringArrayListExtra("servers");
        String current = getIntent().getStringExtra("current");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String code : servers) {
            Map<String, Object> row = new HashMap<>();
            // The display name comes from the parallel CountryList lists by index. For example,
            // "DE" is index 4 and gives "Germany"; an unknown code gets -1 and shows the code
            // itself.
            int pos = CountryList._country_shortnames.indexOf(code);
            // The flag is found by the lowercased code, for example "DE" looks up drawable "de".
            // getIdentifier returns 0 when no such drawable exists.
            row.put("flag", getResources().getIdentifier(code.toLowerCase(Locale.ROOT), "drawable", getPackageName()));
            row.put("name", pos >= 0 ? CountryList._countries.get(pos) : code);
            row.put("mark", code.equals(current) ? "\u2713" : "");
            rows.add(row);
        }
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.location_item,
                new String[] {"flag", "name", "mark"}, new int[] {R.id.flagView, R.id.textView, R.id.markView}));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes servers directly because the rows were built in the same order.
            setResult(RESULT_OK, new Intent().putExtra("current", servers.get(position)));
            finish();
        });
    }
}
