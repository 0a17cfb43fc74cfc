package org.obveria.activity;

public class CommentViewActivity extends BaseActivity {
}
