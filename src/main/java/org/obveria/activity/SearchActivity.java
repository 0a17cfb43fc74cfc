package org.obveria.activity;

public class SearchActivity extends BaseActivity {
}
