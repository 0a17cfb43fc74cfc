package org.obveria.activity;

public class FullScreenActivity extends BaseActivity {
}
