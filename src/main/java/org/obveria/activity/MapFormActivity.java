package org.obveria.activity;

public class MapFormActivity extends BaseActivity {
}
