package org.obveria.activity;

public class WebViewActivity extends BaseActivity {
}
