package org.obveria.activity;

public class RegistrationActivity extends BaseActivity {
}
