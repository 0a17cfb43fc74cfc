package org.obveria.activity;

public class DynamicFormActivity extends BaseActivity {
}
