package org.obveria.activity;

public class LoginActivity extends BaseActivity {
}
