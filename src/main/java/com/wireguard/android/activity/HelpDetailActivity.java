/*
 * Shows a help topic whose title and body come from the "title" and "content" intent extras,
 * rendering the body in a WebView with fixed styling over a transparent background. The loading
 * indicator is shown before the page loads, and LoadingChromeClient hides it when progress reaches
 * 100. The send button opens FeedbackActivity.
 */
package com.wireguard.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import co.hotspot.vpn.R;

import com.wireguard.android.util.FontUtils;

public class HelpDetailActivity extends BaseActivity {
  public WebView webView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.help_detail);
    updateLayout();

    findViewById(R.id.back_btn).setOnClickListener(view -> finish());
    FontUtils.setCMTFonts(this, findViewById(R.id.title), 2);
    FontUtils.setCMTFonts(this, findViewById(R.id.sendBtn), 2);

    webView = findViewById(R.id.webview);
    webView.setBackgroundColor(Color.TRANSPARENT);

    Intent i = getIntent();
    String cont = i.getStringExtra("content");
    // Without content nothing is loaded and the indicator is never shown, so there is nothing to
    // hide.
    if (cont != null) {
        showIndicator();
        // The chrome client must be set before loadData so that this load's progress reaches it.
        webView.setWebChromeClient(new LoadingChromeClient(this));
        // Content is inserted as raw HTML inside the div, with newlines turned into line breaks,
        // so "Step 1\nStep 2" becomes "Step 1<br>Step 2"; any tags in the content are rendered.
        String html = String.format("<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n<meta charset=\"UTF-8\"><style>body {color:white;opacity:0.8;font-size:12px;font-family:Helvetica; letter-spacing: 0.5px;line-height:16px;padding:15px} a:link {color:lightseagreen} a:visited {color:lightseagreen} a:active {color:lightseagreen}</style></head>\n<body>\n<div>%s</div>\n</body></html>"
                , cont.replace("\n", "<br>"));
        webView.loadData(html, "text/html; charset=UTF-8", null);
    }

    String title = i.getStringExtra("title");
    ((TextView)findViewById(R.id.title)).setText(title);

    findViewById(R.id.sendBtn).setOnClickListener(new SendClickListener(this));
  }

  public static class LoadingChromeClient extends WebChromeClient {
    public final HelpDetailActivity activity;

    public LoadingChromeClient(HelpDetailActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
      if (progress == 100) activity.hideIndicator();
    }
  }

  public static class SendClickListener implements View.OnClickListener {
    public final HelpDetailActivity activity;

    public SendClickListener(HelpDetailActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View view) {
      activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }
  }
}
