package org.obveria.activity;

public class ShowAllTemplateActivity extends BaseActivity {
}
