package org.obveria.activity;

public class ShowPostsOnMapActivity extends BaseActivity {
}
